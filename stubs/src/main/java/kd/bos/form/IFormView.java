// Stand-in for the Cosmic platform's form view (kd.bos): keeps what the module shows or sets; see STANDIN.md.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.FieldEdit;

/**
 * This stub is a class that only records notifications, confirms and shown forms in lists that can
 * be read back; in the platform IFormView is an interface whose calls reach the client.
 */
public class IFormView {

    private final IDataModel model;
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> mustInput = new HashMap<>();
    private final Map<String, FieldEdit> controls = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<Object[]> confirms = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public IFormView(IDataModel model) {
        this.model = model;
    }

    public IDataModel getModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> new FieldEdit(this, k));
    }

    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    public void setMustInput(String key, boolean value) {
        mustInput.put(key, value);
    }

    public Boolean getMustInput(String key) {
        return mustInput.get(key);
    }

    public void showTipNotification(String msg) {
        tips.add(msg);
    }

    public void showErrorNotification(String msg) {
        errors.add(msg);
    }

    public List<String> getTipNotifications() {
        return tips;
    }

    public List<String> getErrorNotifications() {
        return errors;
    }

    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type,
        ConfirmCallBackListener listener) {
        confirms.add(new Object[] {msg, detail, options, type, listener});
    }

    /** Each confirm shown: message, detail, options, type, callback listener. */
    public List<Object[]> getConfirms() {
        return confirms;
    }

    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }
}
