// Stand-in for the ad-mix SDK's AdMixConfig (com.google.android.lib.config, an in-house SDK under a
// Google-looking package that no registry serves). The code reads none of its members.
package com.google.android.lib.config;

public class AdMixConfig {
}
