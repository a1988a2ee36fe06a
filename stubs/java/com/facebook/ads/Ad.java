// Stand-in for Facebook Audience Network 5.1.0. The real SDK is on Maven Central, but its classes
// fail JDK 17 verification under Robolectric (VerifyError: stack-map frames stripped), so it
// cannot run here. Nothing is loaded: every load reports no fill to the listener the code set.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
