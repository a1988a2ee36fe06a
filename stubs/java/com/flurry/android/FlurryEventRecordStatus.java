// Stand-in for Flurry Analytics' FlurryEventRecordStatus (com.flurry.android). Maven Central serves
// Flurry only from 12.1.0, whose FlurryAgent no longer has the static setLogEnabled/init/
// setLogEvents the code calls.
package com.flurry.android;

public enum FlurryEventRecordStatus {
    kFlurryEventFailed,
    kFlurryEventRecorded
}
