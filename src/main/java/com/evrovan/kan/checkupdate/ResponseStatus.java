/*
 * Holds the code and message read from a response's status object; only the code has a getter.
 */
package com.evrovan.kan.checkupdate;

public class ResponseStatus {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
