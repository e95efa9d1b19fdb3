/*
 * Checks runtime permissions and collects the ones still worth requesting. A permission is
 * requested only when it is not granted and the shared preference stored under its own name is not
 * false; a missing entry counts as true. requestPermissions asks the system for the list with
 * request code 200.
 */
package com.aldadex.general.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.aldadex.general.global.Global;

import java.util.ArrayList;

public class PermissionHandler {

	public static boolean canMakeSmores() {
		// Runtime permissions exist only above API 22. Below that, hasPermission reports every
		// permission as granted.
		return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	public static boolean hasPermission(String permission, Activity activity) {
		if (canMakeSmores()) {
			return !(activity.checkSelfPermission(permission) !=
					PackageManager.PERMISSION_GRANTED);
		}
		return true;
	}

	private static boolean shouldWeAsk(String permission) {
		return (Global.getAppState().getSharedPreferences().getBoolean(permission, true));
	}

	public static void requestPermissions(String[] permissionsToRequest, Activity activity) {
		activity.requestPermissions(permissionsToRequest, 200);
	}

	public static ArrayList<String> checkIfShouldRequestPermissions(String[] permissions, Activity activity) {
		ArrayList<String> permissionsToRequest = new ArrayList<>();
		for (String permission : permissions) {
			if (!hasPermission(permission, activity) && shouldWeAsk(permission)) {
				permissionsToRequest.add(permission);
			}
		}
		return permissionsToRequest;
	}

}
