// Stand-in for the Cosmic platform's text helper (kd.bos.util), handing on to commons-lang3.
package kd.bos.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return org.apache.commons.lang3.StringUtils.isEmpty(text);
    }
}
