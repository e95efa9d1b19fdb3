package com.aldadex.general.formView.formObjects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * One question of a form. Read from a plist dictionary with the keys "type", "formId",
 * "questionId", "title" and "required". The answer is not part of the plist; it is filled in
 * when the form is sent or saved.
 */
public class FormObject extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String type;
	protected String formId;
	protected String questionId;
	protected String title;
	protected boolean required;
	protected String answer;

	public FormObject(NSDictionary dic) {
		type = getStringFromDic("type", dic);
		formId = getStringFromDic("formId", dic);
		questionId = getStringFromDic("questionId", dic);
		title = getStringFromDic("title", dic);
		required = getBooleanFromDic("required", dic);
		answer = "";
	}

	/**
	 * Picks the subclass the form screens cast to for the dictionary's "type". "Rating",
	 * "MultipleChoice"/"Select"/"RadioButton", "UITextField", "Image" and "Submit" have their own
	 * class; every other type, "UITextFieldEmail" included, is a personal text field.
	 */
	public static FormObject createFromDictionary(NSDictionary dic) {
		String type = dic.objectForKey("type") != null ? dic.objectForKey("type").toString() : "";

		if (type.equals("Rating"))
			return new FormObjectRating(dic);
		else if (type.equals("MultipleChoice") || type.equals("Select") || type.equals("RadioButton"))
			return new FormObjectMultiple(dic);
		else if (type.equals("UITextField"))
			return new FormObjectTextField(dic);
		else if (type.equals("Image"))
			return new FormObjectImage(dic);
		else if (type.equals("Submit"))
			return new FormObjectSubmit(dic);
		else
			return new FormObjectPersonal(dic);
	}

	public String getType() {
		return type;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isRequired() {
		return required;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	/**
	 * Questions are the same question when their question ids are equal, so a question read back
	 * from disk matches the one parsed from the plist.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FormObject))
			return false;

		return questionId.equals(((FormObject) o).questionId);
	}

	@Override
	public int hashCode() {
		return questionId.hashCode();
	}
}
