/*
 * Stand-in for Fabric (io.fabric.sdk.android:fabric), which no registry serves.
 * Fabric.with() starts the kits it is given; the kits here are stand-ins that send nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	private static Fabric singleton;

	private Fabric() {
	}

	public static Fabric with(Context context, Kit... kits) {
		if (singleton == null)
			singleton = new Fabric();
		return singleton;
	}
}
