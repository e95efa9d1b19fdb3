package com.aldadex.general.objects;

import com.aldadex.general.json.JSONHelper;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One entry of downloadable_files (plist or JSON): a file of the project on the server, when it
 * last changed there, its checksums and whether it lives on the Atlas store. Global.downloadFiles
 * queues a download for each entry that is newer than the local copy.
 *
 * Keys: "filepath", "lastModified" (plist date, or "yyyy-MM-dd HH:mm:ss" text), "sha256", "md5"
 * (empty when not given) and "fromAtlas".
 */
public class DownloadableFile extends PlistObject {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private String filepath;
	private Date lastModified;
	private String sha256Checksum;
	private String md5Checksum;
	private boolean fromAtlas;

	public DownloadableFile(NSDictionary dic) {
		filepath = getStringFromDic("filepath", dic);
		NSObject date = dic.objectForKey("lastModified");
		if (date instanceof NSDate)
			lastModified = ((NSDate) date).getDate();
		else
			lastModified = parseDate(getStringFromDic("lastModified", dic));
		sha256Checksum = getStringFromDic("sha256", dic);
		md5Checksum = getStringFromDic("md5", dic);
		fromAtlas = getBooleanFromDic("fromAtlas", dic);
	}

	/**
	 * The JSON list comes from the Atlas store, so its files are on the Atlas store unless
	 * "fromAtlas" says otherwise.
	 */
	public DownloadableFile(JSONObject json) {
		filepath = JSONHelper.getString("filepath", json);
		lastModified = parseDate(JSONHelper.getString("lastModified", json));
		sha256Checksum = JSONHelper.getString("sha256", json);
		md5Checksum = JSONHelper.getString("md5", json);
		fromAtlas = json.optBoolean("fromAtlas", true);
	}

	/**
	 * A missing or unreadable date counts as the epoch, so the entry never looks newer than a
	 * local copy.
	 */
	private static Date parseDate(String text) {
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
		} catch (ParseException e) {
			return new Date(0);
		}
	}

	public String getFilepath() {
		return filepath;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public String getSha256Checksum() {
		return sha256Checksum;
	}

	public String getMd5Checksum() {
		return md5Checksum;
	}

	public boolean isFromAtlas() {
		return fromAtlas;
	}

	@Override
	public String toString() {
		return filepath + " " + lastModified;
	}
}
