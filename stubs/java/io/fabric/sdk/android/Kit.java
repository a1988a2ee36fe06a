// Stand-in for Fabric's Kit (io.fabric.sdk.android.Kit), which no registry here serves.
package io.fabric.sdk.android;

public abstract class Kit {
}
