package com.aldadex.general.formView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.formView.formObjects.FormObject;
import com.aldadex.general.formView.formObjects.FormObjectMultiple;
import com.aldadex.general.formView.formObjects.FormObjectPersonal;
import com.aldadex.general.formView.formObjects.FormObjectRating;
import com.aldadex.general.formView.formObjects.FormObjectTextField;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;

import java.util.ArrayList;
import java.util.Arrays;

public class FormTableAdapter extends ArrayAdapter<FormSectionObject>{
	private Global appState;
	private LayoutInflater mInflater;
	private ArrayList<FormSectionObject> formList;
	private ArrayList<FormSectionObject> savedAnswersFormList;
	private int nbrOfQuestions;
	/**
	 * Holds the flat start position of each section, one entry per section.
	 */
	private int[] headerPositions;
	/**
	 * -1 until some field has lost focus.
	 */
	private int focused = -1;

	//Images
	private Bitmap star;
	private Bitmap questionMark;
	private Bitmap starSelected;
	private Bitmap questionMarkSelected;
	
	private String formAnswer = "form_answer_";
	private PdfObject pdf;
	
	public static final String SLIDE_VIEW = "slideView";
	public static final String PDF = "pdf";

	/**
	 * The constructor of the FormTableAdapter
	 * @param context				The context instance to the calling activity
	 * @param resource				The resource ID of the layout used for the items
	 * @param textViewResourceId	The resource ID of the text view the adapter is going to populate
	 * @param formList				The list of forms to be displayed
	 * @param pdf					Optional - may be null
	 * @param formName				Optional - may be null
	 */
	public FormTableAdapter(Context context, int resource, int textViewResourceId, ArrayList<FormSectionObject> formList, PdfObject pdf, String formName) {
		super(context, resource, textViewResourceId, formList);	    
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.formList = formList;
		this.pdf = pdf;
		
		//Getting the instance of the applications state
		appState = (Global) getContext().getApplicationContext();
		
		//Distinct by what is being added to the file-name
		if(pdf != null) {
			// The stored answers go to "form_answer_" plus the pdf id and ".plist". A form name
			// has its slashes removed so it cannot add a directory level. With neither, one shared
			// file name is used.
			formAnswer += pdf.getId()+".plist";
		}else if(formName != null){
			formAnswer += formName.replace("/", "");
		}else {
			formAnswer = "form_answer.plist";
		}
		
		//Tries to read the saved forms
		savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer, formList);

		//If there isn't any forms save, clone the already clean formList
		if(savedAnswersFormList == null) {
			// ArrayList.clone is shallow, so until the first save replaces this list with a fresh
			// read from disk, the sections and form objects here are the same instances as in
			// formList, and answers set on them also show up in formList.
			savedAnswersFormList = (ArrayList<FormSectionObject>) formList.clone();
		}

		//Setting up the headerPosition array
		headerPositions = new int[formList.size()];
		nbrOfQuestions = 0;

		//Creating images
		Resources resources = appState.getResources();
		int colorNo = resources.getColor(R.color.starNormal);
		int colorSelected = resources.getColor(R.color.starSelected);
		// Multiplying by zero and adding the color sets every pixel's RGB to that color while
		// keeping its alpha, so the icon is drawn as a solid tint.
		LightingColorFilter lightingColorNo = new LightingColorFilter(0x000000, colorNo);
		LightingColorFilter lightingColorSelected = new LightingColorFilter(0x000000, colorSelected);

		Drawable dStarNo = appState.drawableWithKeptRatioAndSizeOfScreen(R.drawable.star, 0.055f, 0.055f);
		dStarNo.setColorFilter(lightingColorNo);
		
		// The tinted drawables are rendered once into bitmaps at their intrinsic size, and every
		// star and no-answer button shares these four bitmaps.
		star = Bitmap.createBitmap(dStarNo.getIntrinsicWidth(), dStarNo.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		
		Drawable dQuestionMark = appState.drawableWithKeptRatioAndSizeOfScreen(R.drawable.question_mark_icon, 0.08f, 0.08f);
		dQuestionMark.setColorFilter(lightingColorNo);
		
		questionMark = Bitmap.createBitmap(dQuestionMark.getIntrinsicWidth(), dQuestionMark.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		//The selected star
		Drawable dStar = appState.drawableWithKeptRatioAndSizeOfScreen(R.drawable.star_selected, 0.055f, 0.055f);
		dStar.setColorFilter(lightingColorSelected);
		
		starSelected = Bitmap.createBitmap(dStar.getIntrinsicWidth(), dStar.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		
		//The selected question-mark
		Drawable dStarHalf = appState.drawableWithKeptRatioAndSizeOfScreen(R.drawable.question_mark_icon_selected, 0.08f, 0.08f);
		dStarHalf.setColorFilter(lightingColorSelected);
		
		questionMarkSelected = Bitmap.createBitmap(dStarHalf.getIntrinsicWidth(), dStarHalf.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		//Drawing the bitmaps
		Canvas canvas = new Canvas(star);
		dStarNo.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		dStarNo.draw(canvas);

		canvas = new Canvas(starSelected);
		dStar.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		dStar.draw(canvas);

		canvas = new Canvas(questionMark);
		dQuestionMark.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		dQuestionMark.draw(canvas);

		canvas = new Canvas(questionMarkSelected);
		dStarHalf.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		dStarHalf.draw(canvas);

		//Finding the positions of the headers
		{
			int i = 0;
			for(FormSectionObject formObj : formList) {
				// Each entry is the flat position of a section's first question, and
				// nbrOfQuestions ends as the total row count. Example: sections of 3, 2 and 4
				// questions give {0, 3, 5} and 9. The entries never decrease, which is what the
				// binary searches in getView rely on.
				headerPositions[i] = nbrOfQuestions;
				nbrOfQuestions += formObj.getNbrOfQuestions();
				i++;
			}
		}

	}
	
	/**
	 * This method sets the view for each cell 
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Each type inflates a new view and ignores convertView. Only type 4, which has no case,
		// returns convertView unchanged.
		switch (getType(position)) {
		case 0:	{ //Personal cell
			v = mInflater.inflate(R.layout.form_cell_personal, parent, false);
			final FormPersonalHolder holder = new FormPersonalHolder(); //"Wraps" the different objects of the cell
			holder.title = (TextView) v.findViewById(R.id.form_personal_text);
			holder.input = (EditText) v.findViewById(R.id.form_personal_text_edit);
			// The row position is stored on the field so the focus listener knows which answer to
			// update.
			holder.input.setTag(position); //The position in the form-list is set as a tag for the EditText
			holder.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus) {
						int index = (Integer) v.getTag();
						// This records the row whose field has just lost focus. Only text-field
						// rows request focus again when they are rebuilt.
						focused = index; //This is to ensure that the focus is restored
						String answer = holder.input.getText().toString();
						//Saving the answer
						((FormObjectPersonal)getFormAtIndex(savedAnswersFormList, index)).setAnswer(answer);
						appState.writeFormsToDisk(savedAnswersFormList, formAnswer);
						// After every save the list is replaced by a new read from disk, so
						// references to form objects taken before the save no longer belong to it.
						// The listeners therefore look the object up again by its position tag
						// each time.
						savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer, formList);
					}
				}
			});
			holder.cellHeaderLayout = (LinearLayout) v.findViewById(R.id.cell_header_layout);
			holder.cellHeader = (TextView) v.findViewById(R.id.cell_header);
			v.setTag(holder);
			//Setting the contets of the cell
			FormObjectPersonal obj =  (FormObjectPersonal) getFormAtIndex(formList, position);

			//If the question is required
			if(obj.isRequired()) {
				holder.title.setText(obj.getTitle()+"*"+":");
			}else {
				holder.title.setText(obj.getTitle()+":");
			}
			//Setting the answer of the field
			String answer = getAnswerFromForm((FormObjectPersonal)getFormAtIndex(savedAnswersFormList, position));
			holder.input.setText(answer);

			//Adds the header for the section if its needed
			int p = Arrays.binarySearch(headerPositions, position);

			// A non-negative result means this row opens a section and shows its title.
			if(p >= 0) {
				holder.cellHeaderLayout.setVisibility(View.VISIBLE);
				holder.cellHeader.setText(" "+getFormHeaderForIndex(formList, position));
			}else {
				holder.cellHeaderLayout.setVisibility(View.GONE);
			}
			break;
		}
		case 1: { //Rating cell
			v = mInflater.inflate(R.layout.form_cell_rating, parent, false);
			final FormRatingHolder holder = new FormRatingHolder(); //Wraps the cell objects so they can easily be referenced
			holder.question = (TextView) v.findViewById(R.id.form_rating_question_text);
			holder.lowRating = (TextView) v.findViewById(R.id.form_rating_text_low);
			holder.highRating = (TextView) v.findViewById(R.id.form_rating_text_high);
			holder.noAnswer = (TextView) v.findViewById(R.id.form_rating_text_no_answer);
			holder.noAnswerButton = (ImageButton) v.findViewById(R.id.form_rating_button_no_answer);
			holder.cellHeaderLayout = (LinearLayout) v.findViewById(R.id.cell_header_layout);
			holder.cellHeader = (TextView) v.findViewById(R.id.cell_header);
			holder.starLayout = (LinearLayout)v.findViewById(R.id.form_rating_star_layout);
			v.setTag(holder);
			//Setting the contents of the cell
			FormObjectRating obj = (FormObjectRating) getFormAtIndex(formList, position);


			//If the question is required
			if(obj.isRequired()) {
				holder.question.setText(obj.getTitle()+"*"+":");
			}else {
				holder.question.setText(obj.getTitle()+":");
			}
			holder.lowRating.setText(obj.getRatingLow());
			holder.highRating.setText(obj.getRatingHigh());
			holder.noAnswer.setText(R.string.cant_answer); //Setting the "cant answer" - item

			//Hides the no-answer button unless getShowNoAnswer is set
			if(!obj.getShowNoAnswer()) {
				holder.noAnswer.setVisibility(View.GONE);
				holder.noAnswerButton.setVisibility(View.GONE);
			}else {
				holder.noAnswer.setVisibility(View.VISIBLE);
				holder.noAnswerButton.setVisibility(View.VISIBLE);
			}

			//The star-buttons are created
			holder.starLayout.removeAllViews();
			holder.starButtons = new ImageButton[obj.getNbrOfComponents()];
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 17);
			param.setMargins(5, 0, 5, 0);
			holder.starLayout.setLayoutParams(param);

			String answer = getAnswerFromForm((FormObjectRating)getFormAtIndex(savedAnswersFormList, position));
			int iAnswer;
			// An empty, "-1" or non-numeric saved answer all end as -1, meaning no star is
			// selected.
			try {
				iAnswer = Integer.parseInt(answer);
			}catch (Exception e) {
				iAnswer = -1;
			}

			//Adding the starButtons to the viewGroup
			final ArrayHolder arrayHolder = new ArrayHolder();
			for(int i = 0; i < obj.getNbrOfComponents();i++) {
				ImageButton button = new ImageButton(getContext());
				// Add listener to each start-button
				arrayHolder.buttons = holder.starButtons;
				button.setTag(R.string.starButtons, arrayHolder); //The values of the array are set in the arrayHolder
				button.setTag(R.string.position, i); //The position is set as a tag
				button.setTag(R.string.index, position); //The index is set as a tag
				//Adds the onClickListener
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						starButtonOnClick(v, arrayHolder, holder.noAnswerButton);
					}
				});
				//Setting the background of the selected button
				if(i == iAnswer) {
					button.setImageBitmap(starSelected);
				}else {
					button.setImageBitmap(star);
				}

				// Clears the default button background so only the star bitmap is visible.
				button.setBackgroundDrawable(null);
				//The stars are equally weighted
				LinearLayout.LayoutParams layoutView = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1); 
				button.setLayoutParams(layoutView);
				holder.starButtons[i] = button;
				holder.starLayout.addView(button, i);
			}

			//Selecting the cant answer button if no star is selected
			if(iAnswer == -1 && obj.getShowNoAnswer()) {
				holder.noAnswerButton.setImageBitmap(questionMarkSelected);
			}else {
				holder.noAnswerButton.setImageBitmap(questionMark);
			}

			holder.noAnswerButton.setTag(position);
			holder.noAnswerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					noAnswerButtonOnClick(v, arrayHolder, holder.noAnswerButton);
				}
			});


			int p = Arrays.binarySearch(headerPositions, position);

			if(p >= 0) {

				holder.cellHeaderLayout.setVisibility(View.VISIBLE);
				holder.cellHeader.setText(" "+getFormHeaderForIndex(formList, position));
			}else {
				holder.cellHeaderLayout.setVisibility(View.GONE);
			}
			break;

		}
		case 2: { //MultipleChoice cell
			v = mInflater.inflate(R.layout.form_cell_multiple, parent, false);
			final FormMultipleHolder holder = new FormMultipleHolder(); //Wraps the different objects of the cell - used in innerClass
			holder.question = (TextView) v.findViewById(R.id.form_multiple_questiont_text);
			holder.cellHeaderLayout = (LinearLayout) v.findViewById(R.id.cell_header_layout);
			holder.cellHeader = (TextView) v.findViewById(R.id.cell_header);
			holder.spinner = (Spinner) v.findViewById(R.id.form_multiple_spinner);
			v.setTag(holder); //Saves the holder as a tag


			//Setting the contents of the cell
			//Setting the questionText
			FormObjectMultiple obj = (FormObjectMultiple) getFormAtIndex(formList, position);
			if(obj.isRequired()) {
				holder.question.setText(obj.getTitle()+"*"+":");
			}else {
				holder.question.setText(obj.getTitle()+":");
			}

			//Setting the text of the spinner
			holder.spinner.setTag(position);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_layout, new ArrayList<String>(obj.getChoices()));
			holder.spinner.setAdapter(adapter);

			//Answer changed in spinner
			holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// The position parameter here is the spinner item, not the row; the row index is
				// read from the spinner's tag instead.
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					//The spinner changed
					//Saves changed value
					int index = (Integer) holder.spinner.getTag();
					//The new Value									
					String answer = holder.spinner.getSelectedItem().toString();
					//Saving the answer; the fake-"Answer"-answer is not one
					if(!answer.equals(Global.getContext().getString(R.string.answer))) {
						((FormObjectMultiple)getFormAtIndex(savedAnswersFormList, index)).setAnswer(answer);
						appState.writeFormsToDisk(savedAnswersFormList, formAnswer);
						savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer, formList);
					}
				}
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

			//Setting the correct answer stored to the correct value
			String answer = getAnswerFromForm((FormObjectMultiple) getFormAtIndex(savedAnswersFormList, position));
			// -1 when the saved answer is not one of the choices.
			int index = obj.getChoices().indexOf(answer);
			if(index == -1) {

				// No saved choice matched, for example an empty answer, so a placeholder is
				// inserted at 0 and selected. The insert goes into this adapter's copy of the choices.
				adapter.insert(Global.getContext().getString(R.string.answer), 0);	//Adds the fake-"Answer"-answer
				index = 0;
			}
			holder.spinner.setSelection(index);

			//OnTouch-listener that removes the answer if the user has chosen a new answer
			holder.spinner.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Spinner view = (Spinner) v;
					// On the first touch the placeholder is removed and the adapter is set again.
					// Returning false lets the spinner still handle the touch and open its list.
					if(view.getItemAtPosition(0).equals(Global.getContext().getString(R.string.answer))) { //Removes the fake-"Answer"-answer
						adapter.remove(Global.getContext().getString(R.string.answer));
						view.setAdapter(adapter);
					}
					return false;
				}
			});


			//Adds the header for the section if its needed
			int p = Arrays.binarySearch(headerPositions, position);

			if(p >= 0) {
				holder.cellHeaderLayout.setVisibility(View.VISIBLE);
				holder.cellHeader.setText(" "+getFormHeaderForIndex(formList, position));
			}else {
				holder.cellHeaderLayout.setVisibility(View.GONE);
			}

			break;
		}
		case 3: {	//UITextField cell
			v = mInflater.inflate(R.layout.form_cell_text_field, parent, false);
			final FormTextFieldHolder holder = new FormTextFieldHolder(); //Wraps the different objects of the cell
			holder.question = (TextView) v.findViewById(R.id.form_textfield_question);
			holder.cellHeaderLayout = (LinearLayout) v.findViewById(R.id.cell_header_layout);
			holder.cellHeader = (TextView) v.findViewById(R.id.cell_header);
			holder.input = (EditText) v.findViewById(R.id.form_textfield_input);
			holder.input.setTag(position); //Setting the tag to the position
			holder.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus) {
						int index = (Integer) v.getTag();
						focused = index;
						String answer = holder.input.getText().toString();
						//Saving the answer
						((FormObjectTextField)getFormAtIndex(savedAnswersFormList, index)).setAnswer(answer);
						appState.writeFormsToDisk(savedAnswersFormList, formAnswer);
						savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer, formList);
					}
				}
			});
			v.setTag(holder);
			//Setting the question
			FormObjectTextField obj = (FormObjectTextField) getFormAtIndex(formList, position);
			if(obj.isRequired()) {
				holder.question.setText(obj.getTitle()+"*"+":");
			}else {
				holder.question.setText(obj.getTitle()+":");
			}

			String answer = getAnswerFromForm((FormObjectTextField) getFormAtIndex(savedAnswersFormList, position));
			holder.input.setText(answer);


			//Adds the header for the section if its needed
			int p = Arrays.binarySearch(headerPositions, position);

			if(p >= 0) {
				holder.cellHeaderLayout.setVisibility(View.VISIBLE);
				holder.cellHeader.setText(" "+getFormHeaderForIndex(formList, position));
			}else {
				holder.cellHeaderLayout.setVisibility(View.GONE);
			}

			//If the cell is the focused one, the focus is restored
			if(position == focused) {
				holder.input.requestFocus();
			}

			break;
		}
		}
		
		return v;
	}

	/**
	 * This method is called when the cant-answer button in the rating-cell is clicked
	 * @param v				The button clicked
	 * @param arrayHolder	The holder of all the star-buttons
	 * @param button		The noAnswer button
	 */
	private void noAnswerButtonOnClick(View v, ArrayHolder arrayHolder, ImageButton button) {
		//The index of the cell is read from the tag
		int index = (Integer) v.getTag();

		//A temporary view carries the tags expected by starButtonOnClick
		View tempView = new View(getContext());
		// A position of -1 matches no star, so starButtonOnClick deselects them all.
		tempView.setTag(R.string.position, -1);
		tempView.setTag(R.string.index, index);
		// This call must come first: it ends by setting the plain question mark and saving "-1",
		// and both are then overridden or repeated below.
		starButtonOnClick(tempView, arrayHolder, button);
		//Setting all the stars in the rating deselected
		button.setImageBitmap(questionMarkSelected);
		//Saving the no-answer
		((FormObjectRating)getFormAtIndex(savedAnswersFormList, index)).setAnswer("-1");
		appState.writeFormsToDisk(savedAnswersFormList, formAnswer);
		savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer, formList);
	}

	/**
	 * This method is called when the user clicks one of the star-buttons in the rating-cell. 
	 * The method selects the clicked button and deselects all the rest
	 * @param v				The button clicked
	 * @param arrayHolder	The holder of all the star-buttons
	 * @param button		The noAnswer-button
	 */
	private void starButtonOnClick(View v, ArrayHolder arrayHolder, ImageButton button) {
		ImageButton[] buttons = arrayHolder.buttons;
		int buttonIndex = (Integer) v.getTag(R.string.position);
		int index = (Integer) v.getTag(R.string.index);

		//Iterating through all buttons and setting the correct one to selected the rest to empty
		for(int i = 0; i < buttons.length; i++) {
			if(i == buttonIndex) {
				buttons[i].setImageBitmap(starSelected);
			}else {
				buttons[i].setImageBitmap(star);
			}

		}
		//Saving change and changing the cant-answer-option
		((FormObjectRating)getFormAtIndex(savedAnswersFormList, index)).setAnswer(""+buttonIndex);
		appState.writeFormsToDisk(savedAnswersFormList, formAnswer);
		savedAnswersFormList = appState.readSavedFormsFromDisk(formAnswer, formList);
		button.setImageBitmap(questionMark);
	}


	static class FormPersonalHolder {
		TextView title;
		EditText input;
		LinearLayout cellHeaderLayout;
		TextView cellHeader; 	    
	}

	static class FormRatingHolder {
		TextView question;
		TextView lowRating;
		TextView highRating;
		TextView noAnswer;
		ImageButton noAnswerButton;
		ImageButton[] starButtons;
		LinearLayout starLayout;
		LinearLayout cellHeaderLayout;
		TextView cellHeader;
	}

	static class FormMultipleHolder {
		TextView question;
		LinearLayout cellHeaderLayout;
		TextView cellHeader;
		Spinner spinner;
	}

	static class FormTextFieldHolder {
		TextView question;
		LinearLayout cellHeaderLayout;
		TextView cellHeader;
		EditText input;
	}

	static class ArrayHolder {
		ImageButton[] buttons;
	}


	@Override
	public int getCount() {
		// Each row is one question, so the count is the total over all sections, not the number of
		// sections.
		return nbrOfQuestions;
	}

	/**
	 * Gets the type of the cell at given position
	 * @param position The position of the cell
	 * @return An integer representing the type of the cell (0: personal, 1: rating, 2: multiple, 3: textfield, 4: none)
	 */
	public int getType(int position) {
		int nbrCount = 0;
		for(int i = 0; i < formList.size(); i++) {
			FormSectionObject section = formList.get(i);
			// Walks the sections while adding up their sizes until the position falls inside one.
			// With sizes {3, 2, 4}, position 4 is question 1 of the second section. Any type
			// string not listed below counts as a personal cell.
			if(position < nbrCount+section.getNbrOfQuestions()) {
				String type = ((FormObject) section.getForms().get(position-nbrCount)).getType();
				if(type.equals("Rating")) {
					return 1;
				}else if(type.equals("MultipleChoice")) {
					return 2;
				}else if(type.equals("UITextField")) {
					return 3;
				}else {
					return 0;
				}
			}else {
				nbrCount += section.getNbrOfQuestions();
			}
		}
		// Reached only when the position is at or past the total number of questions.
		return 4;
	}

	/**
	 * Gets the FormObject at given position
	 * @param formList	The formlist, in which the form is stored
	 * @param position	The position of the form-obejct
	 * @return			The form at the position, or null if there is none
	 */
	private FormObject getFormAtIndex(ArrayList<FormSectionObject> formList, int position) {
		int nbrCount = 0;
		for(int i = 0; i < formList.size() ;i++) {
			FormSectionObject section = formList.get(i);
			// sectionSize is the exclusive end of this section in flat positions.
			int sectionSize = section.getNbrOfQuestions()+nbrCount;
			// Only a position within [nbrCount, sectionSize) returns this section's form.
			if(nbrCount <= position && position < sectionSize) {
				return (FormObject)formList.get(i).getForms().get(position-nbrCount);
			}else {
				nbrCount += section.getNbrOfQuestions();
			}
		}
		// Null when no section holds the position; the callers in getView cast and dereference the
		// result without a check.
		return null;
	}

	/**
	 * Gets the header/string-title for a given position
	 * @param formList  The formList with the forms
	 * @param position	The position of the form interested in
	 * @return			The title of the section
	 */
	private String getFormHeaderForIndex(ArrayList<FormSectionObject> formList, int position) {
		int nbrCount = 0;
		for(int i = 0; i < formList.size() ;i++) {
			FormSectionObject section = formList.get(i);
			int sectionSize = section.getNbrOfQuestions()+nbrCount;
			if(nbrCount <= position && position < sectionSize) {
				return formList.get(i).getTitle();
			}else {
				nbrCount += section.getNbrOfQuestions();
			}
		}
		return null;
	}

	/**
	 * Gets the answer from an inputted formObj (by searching therough the formlist)
	 * @param formObj	The form from which the answer is searched from
	 * @return			The answer to the question
	 */
	public String getAnswerFromForm(FormObject formObj) {
		// An empty string is returned both when there is no saved list and when no form in it
		// equals formObj.
		if(savedAnswersFormList == null){
			return "";
		}

		for(FormSectionObject formSection: savedAnswersFormList) {
			for(FormObject searchForm: formSection.getForms()) {
				if(searchForm.equals(formObj)) {
					return searchForm.getAnswer();
				}
			}
		}
		return "";
	}

	/**
	 * Gets and returns the savedFormAnswers-formList
	 * @return	The formlist with the forms/answers
	 */
	public ArrayList<FormSectionObject> getFormAnswers() {
		// This returns the live list. It is replaced after every save, so a reference kept by the
		// caller stops receiving later answers.
		return savedAnswersFormList;
	}

}
