// Stand-in for the Cosmic platform's confirm box types (kd.bos).
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
