// Stand-in for the Cosmic platform's message box buttons (kd.bos).
package kd.bos.form;

public enum MessageBoxOptions {
    OKCancel
}
