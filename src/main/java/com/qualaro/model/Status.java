package com.qualaro.model;

/** An availability answer: active = available, with its message. */
public class Status {

    private boolean active;
    private String message;

    public void setActive(boolean active) { this.active = active; }
    public void setMessage(String message) { this.message = message; }
}
