package com.aldadex.general.cme.objects;

/**
 * One self test the user has answered. Filled by Gson from the server's answer list and stored
 * the same way, so the field is named as the JSON key.
 */
public class CMESelfTestAnswer {

	private int selfTestId;

	public CMESelfTestAnswer(int selfTestId) {
		this.selfTestId = selfTestId;
	}

	public int getSelfTestId() {
		return selfTestId;
	}
}
