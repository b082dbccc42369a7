// Stand-in for the Cosmic platform's field kind DateTimeProp (kd.bos); see STANDIN.md section 1.
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {
}
