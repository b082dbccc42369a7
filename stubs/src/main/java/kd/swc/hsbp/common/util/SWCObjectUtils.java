// Stand-in for the salary base platform's object helper (kd.swc.hsbp): null, or an empty collection, is empty.
package kd.swc.hsbp.common.util;

import java.util.Collection;

public class SWCObjectUtils {

    public static boolean isEmpty(Object object) {
        return object == null || object instanceof Collection && ((Collection<?>) object).isEmpty();
    }
}
