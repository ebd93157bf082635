/*
 * Holds one text message, which starts from a preset default.
 */
package com.yh.infogo.app;

public class Event {
    private String message = "EventBus message";


    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
