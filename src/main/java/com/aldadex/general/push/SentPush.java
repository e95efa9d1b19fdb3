package com.aldadex.general.push;

import com.aldadex.general.objects.PlistObject;
import com.aldadex.general.objects.Pushable;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A message sent to the app's users, from push.plist (or push.json for Atlas push). It is shown
 * in the push list when it is a push ("is_push", true unless set false) and in the home news feed
 * when it is a news item ("is_news_feed").
 *
 * Keys: "id", "title", "message", "when" (plist date, or "yyyy-MM-dd HH:mm:ss" text in JSON),
 * "is_push", "is_news_feed", and "info_list" and "info_id" for the info item it points to.
 */
public class SentPush extends PlistObject {

	private int id;
	private String title;
	private String message;
	private Date when;
	private boolean push;
	private boolean newsFeed;
	private String infoList;
	private int infoId;

	public SentPush(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		title = getStringFromDic("title", dic);
		message = getStringFromDic("message", dic);
		NSObject date = dic.objectForKey("when");
		if (date instanceof NSDate)
			when = ((NSDate) date).getDate();
		else
			when = parseDate(getStringFromDic("when", dic));
		push = getBooleanFromDicWithTrueAsDefault("is_push", dic);
		newsFeed = getBooleanFromDic("is_news_feed", dic);
		infoList = getStringFromDic("info_list", dic);
		infoId = getIntegerFromDic("info_id", dic);
	}

	public SentPush(JSONObject json) {
		id = json.optInt("id", -1);
		title = json.optString("title", "");
		message = json.optString("message", "");
		when = parseDate(json.optString("when", ""));
		push = json.optBoolean("is_push", true);
		newsFeed = json.optBoolean("is_news_feed", false);
		infoList = json.optString("info_list", "");
		infoId = json.optInt("info_id", -1);
	}

	private static Date parseDate(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * When it was sent; null if the data has no readable date.
	 */
	public Date getWhen() {
		return when;
	}

	public boolean isPush() {
		return push;
	}

	public boolean isNewsFeed() {
		return newsFeed;
	}

	/**
	 * What a tap on the message opens: the info item info_id of the list info_list (as the home
	 * screen opens a notification's), or null when it points to nothing.
	 */
	public Pushable getPushable() {
		return infoList.length() > 0 && infoId >= 0 ? new Pushable(title, "INFO_INNER", infoList, "" + infoId) : null;
	}

	@Override
	public String toString() {
		return title;
	}
}
