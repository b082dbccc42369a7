// Stand-in for the Cosmic platform's batch entry values (kd.bos): field keys and rows of values in that order.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

public class TableValueSetter {

    final List<String> fields = new ArrayList<>();
    final List<Object[]> rows = new ArrayList<>();

    public void addField(String key) {
        fields.add(key);
    }

    public void addRow(Object... values) {
        rows.add(values);
    }
}
