package com.aldadex.general.operation;

import android.content.SharedPreferences;

import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * The operation plan of one operation.plist: its id, title, the name of the info list plist and
 * the library of training activities ("operations") the patient can choose from. It travels in
 * intents (Serializable) and is stored as Gson JSON together with the operation date.
 *
 * The chosen activities are not a field: every call of getChoosedOperations reads them from
 * SharedPreferences, so every copy of the config (intent extras, Gson copies) sees the same list.
 */
public class OperationConfig extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String OPERATION_CHOOSED_OPERATIONS_ = "OPERATION_CHOOSED_OPERATIONS_";

	private String id;
	private String title;
	private String infoPlistName;
	private ArrayList<Operation> operations;
	private Date operationDate;

	/**
	 * Keys: "id", "title", "infoPlistName" and "operations" (an array of Operation dictionaries).
	 */
	public OperationConfig(NSDictionary dic) {
		id = getStringFromDic("id", dic);
		title = getStringFromDic("title", dic);
		infoPlistName = getStringFromDic("infoPlistName", dic);

		operations = new ArrayList<Operation>();
		NSArray array = (NSArray) dic.objectForKey("operations");
		if (array != null) {
			for (int i = 0; i < array.count(); i++) {
				operations.add(new Operation((NSDictionary) array.objectAtIndex(i)));
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getInfoPlistName() {
		return infoPlistName;
	}

	/**
	 * The activities the patient can add to the plan.
	 */
	public ArrayList<Operation> getOperations() {
		return operations;
	}

	public Date getOperationDate() {
		return operationDate;
	}

	public void setOperationDate(Date operationDate) {
		this.operationDate = operationDate;
	}

	/**
	 * The activities in the patient's plan, in the order they were added. A new list is returned
	 * on every call; changes are kept only through storeChoosedOperations.
	 */
	public ArrayList<Operation> getChoosedOperations() {
		SharedPreferences sp = Global.getAppState().getSharedPreferences();
		String json = sp.getString(OPERATION_CHOOSED_OPERATIONS_ + id, "");

		ArrayList<Operation> choosedOperations = null;
		if (json.length() > 0)
			choosedOperations = new Gson().fromJson(json, new TypeToken<ArrayList<Operation>>() {}.getType());

		if (choosedOperations == null)
			choosedOperations = new ArrayList<Operation>();

		return choosedOperations;
	}

	public void storeChoosedOperations(ArrayList<Operation> choosedOperations) {
		SharedPreferences.Editor editor = Global.getAppState().getSharedPreferences().edit();
		editor.putString(OPERATION_CHOOSED_OPERATIONS_ + id, new Gson().toJson(choosedOperations, new TypeToken<ArrayList<Operation>>() {}.getType()));
		editor.commit();
	}
}
