// Stand-in for the Cosmic platform's field kind BigIntProp (kd.bos); see STANDIN.md section 1.
package kd.bos.entity.property;

public class BigIntProp extends DecimalProp {
}
