// Stand-in for the Cosmic platform's object helper (kd.bos): null is empty.
package kd.bos.entity.plugin.support.util;

public class ObjectUtils {

    public static boolean isEmpty(Object object) {
        return object == null;
    }
}
