// Stand-in for Facebook Audience Network 5.1.0. The real SDK is on Maven Central, but its classes
// fail JDK 17 verification under Robolectric (VerifyError: stack-map frames stripped), so it
// cannot run here. Nothing is loaded: every load reports no fill to the listener the code set.
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE, "No Fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
