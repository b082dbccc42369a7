// Stand-in for the Cosmic platform's compare operators (kd.bos); see STANDIN.md section 3.
package kd.bos.orm.query;

/**
 * Only three of the platform's compare operators are defined here; the store also accepts others,
 * such as like, written as text.
 */
public class QCP {

    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
}
