package com.aldadex.general.callBack;

/**
 * Result listener for background work. Each caller reports through the variant that fits its
 * result: a success flag, a text, or several texts (for example user name and password).
 */
public interface Callback {

	public void onUpdate(boolean success);

	public void onUpdate(String result);

	public void onUpdate(String[] results);
}
