// Part of the EasySwipe stand-in (vendor SDK, no registry serves it): the app's settings for the
// panel, under the SDK's own obfuscated name.
package com.quick.easyswipe.b;

public interface e {
    boolean a();

    boolean b();

    boolean c();

    boolean d();

    long e();

    boolean f();

    boolean g();

    boolean h();

    boolean i();

    int j();
}
