// Stand-in for the ad-mix SDK's AdMixListener (com.google.android.lib.listener, an in-house SDK
// under a Google-looking package that no registry serves). The code calls none of its members.
package com.google.android.lib.listener;

public interface AdMixListener {
}
