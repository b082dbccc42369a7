// Stand-in for the Cosmic platform's page operation status (kd.bos).
package kd.bos.bill;

public enum OperationStatus {
    EDIT
}
