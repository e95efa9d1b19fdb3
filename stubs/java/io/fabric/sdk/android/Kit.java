/*
 * Stand-in for Fabric's Kit type (io.fabric.sdk.android:fabric), which no registry serves.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
