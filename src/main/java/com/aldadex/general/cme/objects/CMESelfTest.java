package com.aldadex.general.cme.objects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A CME self test of one session, read from a "cme_self_tests_<projectId>.plist". Keys: "id",
 * "sessionId" (the id of the program event it belongs to), "title", "keyword1" to "keyword3",
 * "learning" (the learning goals), "presenterId", "starts" and "ends" (dates), "grade1" and
 * "grade2" (average grades), "youtubeViews" and "youtube" (link to the recorded talk).
 */
public class CMESelfTest extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int sessionId;
	private String title;
	private String keyword1;
	private String keyword2;
	private String keyword3;
	private String learning;
	private int presenterId;
	private Date starts;
	private Date ends;
	private double grade1;
	private double grade2;
	private int youtubeViews;
	private String youtube;

	public CMESelfTest(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		sessionId = getIntegerFromDic("sessionId", dic);
		title = getStringFromDic("title", dic);
		keyword1 = getStringFromDic("keyword1", dic);
		keyword2 = getStringFromDic("keyword2", dic);
		keyword3 = getStringFromDic("keyword3", dic);
		learning = getStringFromDic("learning", dic);
		presenterId = getIntegerFromDic("presenterId", dic);
		// The list sorts by start, so a missing start counts as the earliest possible one.
		starts = getDateFromDic("starts", dic);
		if (starts == null)
			starts = new Date(0);
		ends = getDateFromDic("ends", dic);
		grade1 = getDoubleFromDic("grade1", dic, 0);
		grade2 = getDoubleFromDic("grade2", dic, 0);
		youtubeViews = getIntegerFromDic("youtubeViews", dic);
		youtube = getStringFromDic("youtube", dic);
	}

	public int getId() {
		return id;
	}

	public int getSessionId() {
		return sessionId;
	}

	public String getTitle() {
		return title;
	}

	public String getKeyword1() {
		return keyword1;
	}

	public String getKeyword2() {
		return keyword2;
	}

	public String getKeyword3() {
		return keyword3;
	}

	public String getLearning() {
		return learning;
	}

	public int getPresenterId() {
		return presenterId;
	}

	public Date getStarts() {
		return starts;
	}

	public Date getEnds() {
		return ends;
	}

	public double getGrade1() {
		return grade1;
	}

	public double getGrade2() {
		return grade2;
	}

	public int getYoutubeViews() {
		return youtubeViews;
	}

	public String getYoutube() {
		return youtube;
	}

	/**
	 * For example "2018-05-14 09:00 - 10:30", or only the start when there is no end. Empty when
	 * the plist has no start.
	 */
	public String getDateSpan() {
		if (starts.getTime() == 0)
			return "";

		String span = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(starts);
		if (ends != null)
			span += " - " + new SimpleDateFormat("HH:mm").format(ends);

		return span;
	}
}
