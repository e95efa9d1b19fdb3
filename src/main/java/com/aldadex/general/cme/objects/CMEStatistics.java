package com.aldadex.general.cme.objects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * The votes on one self test, read from cme_statistics.plist: the average grades (1 to 5) for the
 * learning goals and for the presentation, the number of votes and the YouTube views. The map
 * Global keeps is keyed by getSelfTestId().
 */
public class CMEStatistics extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int selfTestId;
	private double grade1;
	private double grade2;
	private int nbrOfVotes;
	private int youtubeViews;

	public CMEStatistics(NSDictionary dic) {
		selfTestId = getIntegerFromDic("selfTestId", dic);
		grade1 = getDoubleFromDic("grade1", dic, 0);
		grade2 = getDoubleFromDic("grade2", dic, 0);
		nbrOfVotes = getIntegerFromDic("nbrOfVotes", dic);
		youtubeViews = getIntegerFromDic("youtubeViews", dic);
	}

	public int getSelfTestId() {
		return selfTestId;
	}

	public double getGrade1() {
		return grade1;
	}

	public double getGrade2() {
		return grade2;
	}

	public int getNbrOfVotes() {
		return nbrOfVotes;
	}

	public int getYoutubeViews() {
		return youtubeViews;
	}
}
