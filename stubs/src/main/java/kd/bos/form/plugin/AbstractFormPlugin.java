// Stand-in for the Cosmic platform's form plugin (kd.bos): the plugin of one form view; see STANDIN.md.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public abstract class AbstractFormPlugin {

    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public <T> T getControl(String key) {
        return view.getControl(key);
    }
}
