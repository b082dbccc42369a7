// Stand-in for the Cosmic platform's field kind PictureProp (kd.bos); see STANDIN.md section 1.
package kd.bos.entity.property;

public class PictureProp extends FieldProp {
}
