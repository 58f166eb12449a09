/*
 * Carries the status and data of a parsed update-server envelope from the parser to its callers.
 */
package com.evrovan.kan.checkupdate;

/**
 * The parsed envelope: its status, and its data as text when the status code is 1.
 */
public class ResponseEntity {
    private ResponseStatus status;
    private Object data;

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
