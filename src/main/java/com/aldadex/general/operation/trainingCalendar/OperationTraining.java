package com.aldadex.general.operation.trainingCalendar;

import java.io.Serializable;
import java.util.Date;

/**
 * One day in the training calendar: how many times the patient trained, a comment and the day.
 * The id is the creation time in milliseconds and never changes, also when the record is edited.
 */
public class OperationTraining implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private int trainingActivity;
	private String comment;
	private Date date;

	public OperationTraining(int trainingActivity, String comment, Date date) {
		this.id = System.currentTimeMillis();
		this.trainingActivity = trainingActivity;
		this.comment = comment;
		this.date = date;
	}

	public long getId() {
		return id;
	}

	public int getTrainingActivity() {
		return trainingActivity;
	}

	public void setTrainingActivity(int trainingActivity) {
		this.trainingActivity = trainingActivity;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
