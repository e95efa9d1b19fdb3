/*
 * Holds a presentation's name, file path, id and two flags, filled from a plist dictionary, a JSON
 * object or direct arguments. toDictionary writes only name, file path and id, under the keys
 * name, filename and id.
 */
package com.aldadex.general.objects;

import com.aldadex.general.json.JSONHelper;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

import org.json.JSONObject;

public class Presentation extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String filePath;
	private String id;
	private boolean passwordProtected;
	private boolean printable;
	
	public Presentation(String name, String filename, String id, boolean passwordProtected, boolean printable){
		this.name = name;
		this.filePath = filename;
		this.id = id;
		this.passwordProtected = passwordProtected;
		this.printable = printable;
	}
	
	/**
	 * Missing string keys become empty strings and missing flags become false; dic must be
	 * non-null for the flag reads.
	 */
	public Presentation(NSDictionary dic){
		name = getStringFromDic("title", dic);
		filePath = getStringFromDic("filepath", dic);
		id = getStringFromDic("id", dic);
		passwordProtected = getBooleanFromDic("passwordProtected", dic);
		printable = getBooleanFromDic("printable", dic);
	}
	
	/**
	 * Reads the same keys as the plist constructor, through the JSON helper.
	 */
	public Presentation(JSONObject json){
		name = JSONHelper.getString("title", json);
		filePath = JSONHelper.getString("filepath", json);
		id = JSONHelper.getString("id", json);
		passwordProtected = JSONHelper.getBoolean("passwordProtected", json);
		printable = JSONHelper.getBoolean("printable", json);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the path read from the filepath key.
	 */
	public String getFilename() {
		return filePath;
	}

	public void setFilename(String filename) {
		this.filePath = filename;
	}

	public boolean isPasswordProtected() {
		return passwordProtected;
	}

	public void setPasswordProtected(boolean passwordProtected) {
		this.passwordProtected = passwordProtected;
	}

	public boolean isPrintable() {
		return printable;
	}

	public void setPrintable(boolean printable) {
		this.printable = printable;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public NSDictionary toDictionary(){
		NSDictionary dic = new NSDictionary();
		dic.put("name", name);
		dic.put("filename", filePath);
		dic.put("id", id);
		return dic;
	}
}
