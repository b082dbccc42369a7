// Stand-in for the Cosmic platform's ways to show a form (kd.bos).
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage
}
