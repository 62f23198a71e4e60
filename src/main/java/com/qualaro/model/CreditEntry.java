package com.qualaro.model;

/** A line of the reward points history: code = its label, amount = the points as text. */
public class CreditEntry {

    private String code;
    private String amount;

    /**
     * amount is text, not a number; parse it before doing arithmetic.
     */
    public String getCode() { return code; }
    public String getAmount() { return amount; }
}
