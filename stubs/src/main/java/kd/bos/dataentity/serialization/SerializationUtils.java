// Stand-in for the Cosmic platform's serialization helper (kd.bos), handing on to json-lib.
package kd.bos.dataentity.serialization;

import java.util.Map;

import net.sf.json.JSONObject;

public class SerializationUtils {

    public static String toJsonString(Map<String, Object> value) {
        return JSONObject.fromObject(value).toString();
    }
}
