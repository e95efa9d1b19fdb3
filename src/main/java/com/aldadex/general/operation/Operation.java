/*
 * Describes a reminder rule read from a plist dictionary: offsets in days, months and years from
 * an operation date, plus optional daily time windows. addRemindersFromOperationDate turns the
 * rule into concrete times and passes each one to PatientHelper.addReminder with the config and
 * global it received. With advanced settings a reminder falls every repeatEvery hours from
 * startHour to endHour on each of nbrOfDays days; otherwise one reminder falls at nine in the
 * morning on the shifted date, unless that time has already passed.
 */
package com.aldadex.general.operation;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.helper.PatientHelper;
import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

import org.joda.time.DateTime;

public class Operation extends PlistObject implements Serializable {

	private final String TAG = "Operation";
	private boolean DEBUG = false;

	private int id;
	private String title;
	private int dayPlus;
	private int monthPlus;
	private int yearPlus;
	private int infoId;
	
	private boolean useAdvancedSettings;
	
	private int repeatEachXSecond;
	private int startHour;
	private int endHour;
	
	private int startMinute;
	private int endMinute;
	
	private int nbrOfDays;
	
	private String subTitle;

	private long localId;
	
	/**
	 * Missing or unparsable integer keys read as -1; later only positive offsets are applied and
	 * the day loop does not run, so -1 acts like 0 there.
	 */
	public Operation(NSDictionary dic){
		id = getIntegerFromDic("id", dic);
		dayPlus = getIntegerFromDic("dayPlus", dic);
		monthPlus = getIntegerFromDic("monthPlus", dic);
		yearPlus = getIntegerFromDic("yearPlus", dic);
		infoId = getIntegerFromDic("infoID", dic);
		title = getStringFromDic("title", dic);
		
		localId = getLongFromDic("localId", -1, dic);
		
		// Advanced setting variables
		useAdvancedSettings = getBooleanFromDic("useAdvancedSettings", dic);
		startHour = getIntegerFromDic("startHour", dic);
		// Minutes are not read from the dictionary; only the setters change them.
		startMinute = 0;
		endHour = getIntegerFromDic("endHour", dic);
		endMinute = 0;
		nbrOfDays = getIntegerFromDic("nbrOfDays", dic);
		// Without repeatEvery the interval keeps its default of 0, which limits each day to one
		// reminder; repeatEvery 4 gives 14400 seconds.
		if(dic.containsKey("repeatEvery")){
			// "repeatEvery" is given in hours
			repeatEachXSecond = getIntegerFromDic("repeatEvery", dic) * 60 * 60;
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	// Falls back to the id when no local id is set
	public long getLocalId(){
		// Example: localId -1 (missing) with id 7 returns 7, while localId 12 returns 12.
		if(localId < 0)
			return id;
		
		return localId;
	}

	public void setLocalId(long id){
		localId = id;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getDayPlus() {
		return dayPlus;
	}

	public void setDayPlus(int dayPlus) {
		this.dayPlus = dayPlus;
	}

	public int getMonthPlus() {
		return monthPlus;
	}

	public void setMonthPlus(int monthPlus) {
		this.monthPlus = monthPlus;
	}

	public int getYearPlus() {
		return yearPlus;
	}

	public void setYearPlus(int yearPlus) {
		this.yearPlus = yearPlus;
	}

	public int getInfoId() {
		return infoId;
	}

	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}

	public boolean isUseAdvancedSettings() {
		return useAdvancedSettings;
	}

	public void setUseAdvancedSettings(boolean useAdvancedSettings) {
		this.useAdvancedSettings = useAdvancedSettings;
	}

	public int getRepeatEachXSecond() {
		return repeatEachXSecond;
	}

	public void setRepeatEachXSecond(int repeatEachXSecond) {
		this.repeatEachXSecond = repeatEachXSecond;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getEndHour() {
		return endHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public void setStartMinute(int startMinute) {
		this.startMinute = startMinute;
	}

	public int getEndMinute() {
		return endMinute;
	}

	public void setEndMinute(int endMinute) {
		this.endMinute = endMinute;
	}

	public int getNbrOfDays() {
		return nbrOfDays;
	}

	public void setNbrOfDays(int nbrOfDays) {
		this.nbrOfDays = nbrOfDays;
	}
	
	public void addRemindersFromOperationDate(DateTime operationDate, OperationConfig config, Global global){
		// Serializes concurrent calls on the same Operation.
		synchronized (this) {
			DateTime operationPlusTimeDate = new DateTime(operationDate);
			// Offsets apply day, then month, then year; Joda clamps month overflow, so Jan 30 plus
			// 1 day plus 1 month gives the end of February, not Mar 1.
			if(getDayPlus() > 0){
				operationPlusTimeDate = operationPlusTimeDate.plusDays(getDayPlus());
			}
			if(getMonthPlus() > 0){
				operationPlusTimeDate = operationPlusTimeDate.plusMonths(getMonthPlus());
			}
			if(getYearPlus() > 0){
				operationPlusTimeDate = operationPlusTimeDate.plusYears(getYearPlus());
			}
			LogHelper.debug(TAG, "addRemindersFromOperationDate, isUseAdvancedSettings(): " + this.isUseAdvancedSettings()+", nbrOfDays: " + nbrOfDays + ", startHour: " + startHour + ", endHour: " + endHour);
			if(this.isUseAdvancedSettings()){
				// Each day starts from the shifted date plus the counter, and withHourOfDay keeps
				// the minutes and seconds of the operation date.
				for(int daySkipCounter = 0; daySkipCounter < nbrOfDays; daySkipCounter++){
					DateTime nowTime = new DateTime(operationPlusTimeDate).plusDays(daySkipCounter);
					nowTime = nowTime.withHourOfDay(startHour);
					
					DateTime endTime = new DateTime(operationPlusTimeDate).plusDays(daySkipCounter);
					endTime = endTime.withHourOfDay(endHour);
					
					// Without a positive interval only a single reminder is added per day
					do{
						// The start time always gets a reminder and the end hour is inclusive:
						// startHour 8, endHour 20 and an interval of 14400 give 8, 12, 16 and 20.
						PatientHelper.addReminder(nowTime, config, this, global);
						nowTime = nowTime.plusSeconds(repeatEachXSecond);
					}while(repeatEachXSecond > 0 && (nowTime.isBefore(endTime) || nowTime.isEqual(endTime)));
				}
			}else{
				// Built from date fields only, so the operation's time of day is dropped and the
				// default time zone applies.
				DateTime nineInTheMorning = new DateTime(
						operationPlusTimeDate.getYear()
						, operationPlusTimeDate.getMonthOfYear()
						, operationPlusTimeDate.getDayOfMonth()
						, 9
						, 0);
				
				// In debug mode the offsets are applied as seconds from now
				if(DEBUG){
					// One day counts as one second, a month as 30 and a year as 60, so dayPlus 2
					// with monthPlus 1 fires 32 seconds from now.
					DateTime nowDateTime = new DateTime();
					if(this.getDayPlus() > 0){
						nowDateTime = nowDateTime.plusSeconds(this.getDayPlus());
					}
					if(this.getMonthPlus() > 0){
						nowDateTime = nowDateTime.plusSeconds(this.getMonthPlus() * 30);
					}
					if(this.getYearPlus() > 0){
						nowDateTime = nowDateTime.plusSeconds(this.getYearPlus() * 60);
					}
					
					nineInTheMorning = new DateTime(
							nowDateTime.getYear()
							, nowDateTime.getMonthOfYear()
							, nowDateTime.getDayOfMonth()
							, nowDateTime.getHourOfDay()
							, nowDateTime.getMinuteOfHour()
							, nowDateTime.getSecondOfMinute());
				}
				
				// A time already in the past adds no reminder.
				if(nineInTheMorning.isBeforeNow()){
					LogHelper.debug(TAG, " - was before now: " + nineInTheMorning);
					return;
				}
				PatientHelper.addReminder(nineInTheMorning, config, this, global);
			}
		}
	}
	
}
