package com.aldadex.general.formView;

import com.aldadex.general.formView.formObjects.FormObject;
import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One section of a form: a title and its questions in order. Read from a plist dictionary with
 * the keys "title" and "questions" (an array of question dictionaries, see FormObject).
 * Serializable, because whole form lists are written to disk by Global.writeFormsToDisk.
 */
public class FormSectionObject extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private ArrayList<FormObject> forms;

	public FormSectionObject(String title, ArrayList<FormObject> forms) {
		this.title = title;
		this.forms = forms;
	}

	/**
	 * Each question becomes the FormObject subclass that its "type" asks for.
	 */
	public FormSectionObject(NSDictionary dic) {
		title = getStringFromDic("title", dic);
		forms = new ArrayList<FormObject>();

		NSArray questions = (NSArray) dic.objectForKey("questions");
		if (questions != null) {
			for (int i = 0; i < questions.count(); i++) {
				forms.add(FormObject.createFromDictionary((NSDictionary) questions.objectAtIndex(i)));
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<FormObject> getForms() {
		return forms;
	}

	public int getNbrOfQuestions() {
		return forms.size();
	}
}
