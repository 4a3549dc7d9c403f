// Stand-in for the LansaNia ad SDK's load error.
package com.lansania.mobileads;

public class LansaNiaError {

    private final String reason;

    public LansaNiaError(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
