// Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics), which no registry here
// serves. It reports no crashes anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
