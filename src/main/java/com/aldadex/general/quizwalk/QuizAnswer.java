package com.aldadex.general.quizwalk;

import java.io.Serializable;

/**
 * One answer of the quiz walk: the id of the question (or one of the ids of the user's name and
 * email), the answer and the label shown in front of it. Stored as a serialized list by Global;
 * answers are the same answer when their ids are equal.
 */
public class QuizAnswer implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String FIRST_NAME_ID = "first_name";
	public static final String LAST_NAME_ID = "last_name";
	public static final String EMAIL_ID = "email";

	private String id;
	private String answer;
	private String label;
	private boolean required;

	public QuizAnswer(String id, String answer, String label) {
		this.id = id;
		this.answer = answer;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getLabel() {
		return label;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof QuizAnswer))
			return false;

		return id.equals(((QuizAnswer) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
