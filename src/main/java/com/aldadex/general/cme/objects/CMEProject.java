package com.aldadex.general.cme.objects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * A CME project (a course or meeting with self tests). Read from cme_projects.plist, and by Gson
 * from the server's list of restricted projects, so the fields are named as the keys. Its self
 * tests are in "cme_self_tests_<id>.plist" in the storage of its client.
 */
public class CMEProject extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String client;

	public CMEProject(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		title = getStringFromDic("title", dic);
		client = getStringFromDic("client", dic);
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getClient() {
		return client;
	}
}
