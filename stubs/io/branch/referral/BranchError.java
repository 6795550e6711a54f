/*
 * Stand-in for Branch's BranchError (not served); the stand-in Branch never reports one.
 */
package io.branch.referral;

public class BranchError {
    private final String message;

    BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
