// Stand-in for the salary base platform's app cache interface (kd.swc.hsbp); see STANDIN.md section 6.
package kd.swc.hsbp.common.cache;

public interface ISWCAppCache {

    void put(String key, Object value);

    <T> T get(String key, Class<T> type);

    void remove(String key);
}
