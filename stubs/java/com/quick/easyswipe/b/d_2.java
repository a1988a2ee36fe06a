// Part of the EasySwipe stand-in (vendor SDK, no registry serves it): the settings listener, under
// the SDK's own obfuscated name. a() opens the app's settings screen.
package com.quick.easyswipe.b;

public interface d_2 {
    void a();

    boolean b();
}
