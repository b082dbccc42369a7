// Stand-in for the Cosmic platform's field editor control (kd.bos): writes must-input and visibility into its view.
package kd.bos.form.field;

import kd.bos.form.IFormView;

public class FieldEdit {

    private final IFormView view;
    private final String key;

    public FieldEdit(IFormView view, String key) {
        this.view = view;
        this.key = key;
    }

    public void setMustInput(boolean mustInput) {
        view.setMustInput(key, mustInput);
    }

    public void setVisible(String key, boolean visible) {
        view.setVisible(visible, key);
    }
}
