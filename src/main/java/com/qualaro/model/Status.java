package com.qualaro.model;

/** An availability answer: active = available, with its message. */
public class Status {

    /**
     * Defaults to false, so an answer never filled in reads as unavailable.
     */
    private boolean active;
    private String message;

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
