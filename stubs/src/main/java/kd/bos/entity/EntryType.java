// Stand-in for the Cosmic platform's entry (row) type of an entity (kd.bos); see STANDIN.md section 1.
package kd.bos.entity;

public class EntryType extends EntityType {

    public EntryType(String name) {
        super(name);
    }
}
