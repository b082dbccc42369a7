// Stand-in for the Cosmic platform's main entity type (kd.bos); see STANDIN.md section 1.
package kd.bos.entity;

public class MainEntityType extends EntityType {

    public MainEntityType(String name) {
        super(name);
    }
}
