// Stand-in for Branch's error (io.branch.referral.BranchError): the message of a failed session.
package io.branch.referral;

public class BranchError {

    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
