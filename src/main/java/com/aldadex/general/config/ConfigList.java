package com.aldadex.general.config;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

/**
 * A project's own extra configuration (<project>_config.plist). Global keeps one and falls back
 * to an empty one when the project has no such file. No screen reads its values yet; the
 * dictionary is kept as parsed.
 */
public class ConfigList extends PlistObject {

	private NSDictionary dictionary;

	public ConfigList() {
		dictionary = new NSDictionary();
	}

	public ConfigList(NSDictionary dictionary) {
		this.dictionary = dictionary;
	}
}
