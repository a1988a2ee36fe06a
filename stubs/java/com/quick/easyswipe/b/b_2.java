// Part of the EasySwipe stand-in (vendor SDK, no registry serves it): the panel's ad listener, under
// the SDK's own obfuscated name (a(FrameLayout) panel shown with its ad frame, a(long) panel closed,
// a() ad hidden).
package com.quick.easyswipe.b;

import android.widget.FrameLayout;

public interface b_2 {
    void a(FrameLayout content);

    void a(long duration);

    void a();
}
