/*
 * Renders a survey form as a scrolling list of question cells and uploads the answers.
 * onCreateView reads the arguments and loads the sections from the shared Global state. It derives
 * the key that every answer is stored under, renders the star and question-mark icons, and then
 * calls fillForm, which builds one cell per question. Each cell writes its answer to appState as
 * soon as it changes. In quiz mode only one section is shown at a time, with previous and next
 * controls, and "next" on the last section sends the form. Sending validates the answers, posts
 * them as JSON and records an uploaded flag in SharedPreferences under the same key.
 */
package com.aldadex.general.formView.scrollView;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.formView.formObjects.FormObject;
import com.aldadex.general.formView.formObjects.FormObjectImage;
import com.aldadex.general.formView.formObjects.FormObjectMultiple;
import com.aldadex.general.formView.formObjects.FormObjectPersonal;
import com.aldadex.general.formView.formObjects.FormObjectRating;
import com.aldadex.general.formView.formObjects.FormObjectSubmit;
import com.aldadex.general.formView.formObjects.FormObjectTextField;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.PdfObject;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Fragment that keeps its whole state in fields set by onCreateView. That method must run before
 * fillForm, the click handlers or sendFormOnClick use formList, formIdSave or the icon bitmaps.
 */
public class FormScrollViewFragmentNew extends Fragment {

	private static final String TAG = "FSViewFragmentNew";

	// Packaging data
	public static final String PDF = "pdf";
	/**
	 * Argument key for the screen the form was opened from. It is stored in from, and any
	 * non-empty value makes getFormAnswers stamp formIdSave onto each answered question.
	 */
	public static final String FORM_FROM = "form_from";
	public static final String FORM_FROM_START = "form_from_start";
	/**
	 * When from equals this value, the answer key becomes "form_event_" followed by the pdf id, so
	 * a pdf argument is then required.
	 */
	public static final String FORM_FROM_SCHEDULE = "form_from_schedule";
	/**
	 * Argument key for an int that is either FORM_TYPE_NORMAL or FORM_TYPE_QUIZ.
	 */
	public static final String FORM_TYPE = "form_type";
	/*** Used */
	public static final String FORM_UPLOADED_ID = "form_uploaded";
	/**
	 * Argument key for the form file name passed to appState.getFormList. Whether it is null also
	 * decides which uploaded-flag key is used.
	 */
	public static final String FORM_NAME = "form_name";
	public static final String FORM_TITLE = "form_title";
	public static final String SLIDE_VIEW = "slideView";

	private static final long serialVersionUID = 1L;

	/**
	 * Internal cell kinds chosen in fillForm from each question's type string. They are only
	 * compared to each other, so their values matter only in being distinct.
	 */
	private static final int FORM_TYPE_PERSONAL = 0;
	private static final int FORM_TYPE_RATING = 1;
	private static final int FORM_TYPE_MULTIPLE_CHOICE = 2;
	private static final int FORM_TYPE_TEXT_FIELD = 3;
	private static final int FORM_TYPE_IMAGE = 4;
	private static final int FORM_TYPE_SUBMIT = 10;

	/**
	 * Public values for the FORM_TYPE argument: normal stacks all sections, quiz pages through
	 * them one at a time.
	 */
	public static final int FORM_TYPE_NORMAL = 0;
	public static final int FORM_TYPE_QUIZ = 1;

	/**
	 * Stays FORM_TYPE_NORMAL when the arguments carry no FORM_TYPE.
	 */
	private int formType = FORM_TYPE_NORMAL;
	protected String filename;
	/**
	 * Key that all answers of this form instance are read and written under in appState, and the
	 * suffix of the uploaded flag. It is built once in onCreateView.
	 */
	protected String formIdSave;
	/**
	 * Cached copy of the uploaded flag from SharedPreferences. sendFormOnClick re-reads it before
	 * deciding what to do, and the submit cell uses it to choose its label.
	 */
	protected boolean formUploaded;
	/**
	 * Numeric form id sent as surveyId. It is -1 when the first form's id is missing or not an
	 * integer.
	 */
	private int formId;
	/**
	 * Holds every text input created by fillForm, mapped to the answer it was prefilled with.
	 * onResume uses only the keys, to reload each field from appState.
	 */
	private HashMap<EditText, String> editTexts;
	/**
	 * Set in onAttach. Dialogs and network callbacks use it because they may run when
	 * getActivity() is no longer the right choice.
	 */
	protected Activity mActivity;

	/**
	 * Never null after onCreateView: it defaults to "" when the argument is absent.
	 */
	protected String from;
	/**
	 * Optional object whose id becomes the sessionId sent to the server and part of the answer
	 * key.
	 */
	protected PdfObject pdf;
	/**
	 * Sections of the form, each holding its questions in order. Questions are addressed by one
	 * flat index across all sections.
	 */
	private ArrayList<FormSectionObject> formList;
	protected Global appState;
	protected SettingsList sl;
	/**
	 * For each section, the flat index of its first question. Counts are non-negative, so the
	 * array never decreases, which Arrays.binarySearch needs. Example: sections of 3, 2 and 4
	 * questions give [0, 3, 5].
	 */
	private int[] headerPositions;
	/**
	 * Total number of questions over all sections; in the example above it is 9.
	 */
	private int nbrOfQuestions;

	// Quiz view
	private int quizCurrentSection;

	/**
	 * Quiz navigation views. They are assigned only in quiz mode and stay null in normal mode.
	 */
	private RelativeLayout quizPreviousLayout;
	private RelativeLayout quizNextLayout;
	private TextView quizPreviousText;
	private TextView quizNextText;
	private ImageButton quizPreviousButton;
	private ImageButton quizNextButton;

	// XML
	private ScrollView scrollView;
	/**
	 * Container that fillForm empties and refills with cells.
	 */
	private LinearLayout scrollViewLayout;
	private LayoutInflater mInflater;

	// Star icons
	private Bitmap star;
	/**
	 * Icons rendered once in onCreateView and shared by every rating cell and by the star and
	 * no-answer click handlers.
	 */
	private Bitmap starSelected;
	private Bitmap questionMark;
	private Bitmap questionMarkSelected;

	// Menu
	private MenuItem sendFormItem;

	/**
	 * Only logs. This fragment adds no menu items itself, but onOptionsItemSelected still reacts
	 * to a send item if the host menu has one.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		LogHelper.debug(TAG, "onCreateOptionsMenu() - FormScrollViewNew");
	}

	/**
	 * Home finishes the host activity and consumes the event. The send item starts sending, and
	 * the event is still passed on to super, whose result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == android.R.id.home) {
			mActivity.finish();
			return true;
		}

		if (item.getItemId() == R.id.action_send_form)
			sendFormOnClick(null);

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Order matters here: arguments, then the form list, the answer key and the uploaded flag,
	 * then the icon bitmaps and header positions. Only then are cells built, either all at once or
	 * per quiz section.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.form_list_view_scroll_fragment, container, false);

		// Colors
		Helper.setBackgroundColorToView(v.findViewById(R.id.slide_abstract_events_holder));

		// Local
		appState = (Global) getActivity().getApplicationContext();

		// Get the settings list
		sl = appState.getSL();

		// Without this the fragment's options-menu callbacks are not called.
		setHasOptionsMenu(true);

		// Project specific layout
		// Delete the side and bottom margins
		if (appState.getProjectName().equals("halmstad")) {
			// For one named project the holder's margins are cleared. The holder's own params
			// object is edited in place and then also set on the root view.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.findViewById(R.id.flswf_holder).getLayoutParams();
			layoutParams.leftMargin = 0;
			layoutParams.rightMargin = 0;
			layoutParams.bottomMargin = 0;
			v.setLayoutParams(layoutParams);
		}

		// Get packaged data
		Bundle extras = getArguments();
		// Every argument is optional, and each one is read only when its key is present.
		if (extras != null && extras.containsKey(PDF))
			pdf = (PdfObject) extras.get(PDF);

		if (extras != null && extras.containsKey(FORM_NAME))
			filename = extras.getString(FORM_NAME);

		if (extras != null && extras.containsKey(FORM_TYPE))
			formType = extras.getInt(FORM_TYPE);

		LogHelper.debug(TAG, "Formname: " + filename);

		// Defaulted so that the later equals and length calls on from cannot hit null.
		from = "";

		if (extras != null && extras.containsKey(FORM_FROM))
			from = extras.getString(FORM_FROM);

		// Get the form
		this.formList = appState.getFormList(filename, appState.getProjectName());

		LogHelper.debug(TAG, "Form filename: " + filename + ", formList.size(): " + formList.size());
		// Everything below assumes at least one section whose first form exists; get(0) throws
		// otherwise.
		LogHelper.debug(TAG, "Form formList.get(0).getForms().size(): " + formList.get(0).getForms().size());

		// Get the id for the form
		try {
			// Any failure, such as a missing form or a non-numeric id, falls into the catch and
			// gives -1.
			this.formId = Integer.parseInt(formList.get(0).getForms().get(0).getFormId());
		} catch (Exception ex) {
			this.formId = -1;
		}

		// Define the key the answers are saved under
		if (from.equals(FORM_FROM_SCHEDULE))
			formIdSave = "form_event_" + pdf.getId();
		else
			formIdSave = formList.get(0).getForms().get(0).getFormId() + (pdf != null ? "_" + pdf.getId() + "_" : "");

		// Examples of the key just built: from schedule with pdf id 7 gives "form_event_7".
		// Otherwise form id "12" with pdf id 7 gives "12_7_", and without a pdf just "12".
		LogHelper.debug(TAG, "FormId: " + formIdSave);

		// A fresh map on each onCreateView, so onResume only touches fields of the current view
		// tree.
		editTexts = new HashMap<EditText, String>();

		// The uploaded flag is read from the bare FORM_UPLOADED_ID key when neither a file name
		// nor a pdf was given. Otherwise it uses that key plus "_" and formIdSave, for example
		// "form_uploaded_12_7_".
		SharedPreferences preferences = appState.getSharedPreferences();

		// Check if form is uploaded
		if (filename == null && pdf == null)
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID, false);
		else
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID + "_" + formIdSave, false);

		// Refresh the options menu
		getActivity().supportInvalidateOptionsMenu();

		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/**
		 * Setting up images for making rating stars and questionMark for "No
		 * Answer"
		 * **/
		headerPositions = new int[formList.size()];
		// Reset before the loop below accumulates the question counts into it.
		nbrOfQuestions = 0;

		// Create star icon, coloring it in res.color and returning it as a
		// bitmap
		int colorGray = appState.getResources().getColor(R.color.starNormal);
		// A LightingColorFilter with multiply 0 and add color replaces each pixel's RGB with the
		// color while keeping its alpha. The icon keeps its shape but becomes a solid gray.
		LightingColorFilter lightingColorFilterGray = new LightingColorFilter(0, colorGray);

		// Loading normal star
		int size = appState.getDip(30);
		// Loads the star synchronously, scaled to a size-by-size square, so the bitmap is ready
		// before the cells are built.
		Bitmap starBitmap = appState.getImageLoader().loadImageSync("drawable://" + R.drawable.favorites_icon, new ImageSize(size, size));
		Drawable starDrawable = new BitmapDrawable(getResources(), starBitmap);
		starDrawable.setBounds(0, 0, size, size);
		starDrawable.setColorFilter(lightingColorFilterGray);
		// Blank target bitmap. The tinted star is drawn into it further down, and until then it is
		// empty.
		star = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		// Create question mark icon, coloring it in res.color and returning it
		// as a bitmap
		Drawable questionMarkDrawable = appState.drawableWithKeptRatio(R.drawable.question_mark_icon, appState.getDip(30), appState.getDip(30));
		questionMarkDrawable.setColorFilter(lightingColorFilterGray);
		// Sized to the drawable's intrinsic size rather than to size, so the question mark keeps
		// its own proportions.
		questionMark = Bitmap.createBitmap(questionMarkDrawable.getIntrinsicWidth(), questionMarkDrawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);

		// Create selected star icon, coloring it in res.color and returning it
		// as a bitmap
		int colorBlue = appState.getResources().getColor(R.color.starSelected);
		// Same filter mechanism as the gray one; selected icons become solid in the starSelected
		// color.
		LightingColorFilter lightingColorFilterBlue = new LightingColorFilter(0, colorBlue);

		// Loading selected star
		Bitmap starSelectedBitmap = appState.getImageLoader().loadImageSync("drawable://" + R.drawable.favoritesfill_icon,
				new ImageSize(size, size));
		Drawable starSelectedDrawable = new BitmapDrawable(getResources(), starSelectedBitmap);
		starSelectedDrawable.setBounds(0, 0, size, size);
		starSelectedDrawable.setColorFilter(lightingColorFilterBlue);
		starSelected = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		// Create selected question mark icon, coloring it in res.color and
		// returning it as a bitmap
		Drawable questionMarkSelectedDrawable = appState.drawableWithKeptRatio(R.drawable.question_mark_icon_selected,
				appState.getDip(30), appState.getDip(30));
		questionMarkSelectedDrawable.setColorFilter(lightingColorFilterBlue);
		questionMarkSelected = Bitmap.createBitmap(questionMarkSelectedDrawable.getIntrinsicWidth(),
				questionMarkSelectedDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		// Create a paint with the selected color as lighting filter
		new Paint().setColorFilter(new LightingColorFilter(colorBlue, 0));

		// Convert drawable to bitmap
		Canvas canvasStar = new Canvas(star);
		starDrawable.setBounds(0, 0, canvasStar.getWidth(), canvasStar.getHeight());
		starDrawable.draw(canvasStar);

		// Convert drawable to bitmap
		Canvas canvasStarSelected = new Canvas(starSelected);
		starSelectedDrawable.setBounds(0, 0, canvasStarSelected.getWidth(), canvasStarSelected.getHeight());
		starSelectedDrawable.draw(canvasStarSelected);

		// Convert drawable to bitmap
		Canvas canvasQuestionMark = new Canvas(questionMark);
		questionMarkDrawable.setBounds(0, 0, canvasQuestionMark.getWidth(), canvasQuestionMark.getHeight());
		questionMarkDrawable.draw(canvasQuestionMark);

		// Convert drawable to bitmap
		Canvas canvasQuestionMarkSelected = new Canvas(questionMarkSelected);
		questionMarkSelectedDrawable.setBounds(0, 0, canvasQuestionMarkSelected.getWidth(), canvasQuestionMarkSelected.getHeight());
		questionMarkSelectedDrawable.draw(canvasQuestionMarkSelected);

		// Fills headerPositions with running totals. With counts 3, 2, 4 the loop stores 0, 3 and
		// 5 and ends with nbrOfQuestions = 9.
		for (int position = 0; position < formList.size(); position++) {
			FormSectionObject formSectionObject = formList.get(position);
			headerPositions[position] = nbrOfQuestions;
			nbrOfQuestions += formSectionObject.getNbrOfQuestions();
		}

		// Form
		scrollView = (ScrollView) v.findViewById(R.id.form_scroll);
		scrollViewLayout = (LinearLayout) v.findViewById(R.id.form_scroll_layout);

		// Navigation
		if (formType == FORM_TYPE_NORMAL) {
			// In normal mode the navigation bar is hidden. fillForm(-1) then shows every section,
			// because the section filter applies only in quiz mode.
			v.findViewById(R.id.form_scroll_navigation_layout).setVisibility(View.GONE);

			// Fill in normal form
			fillForm(-1);
		} else {
			// Quiz mode starts on the first section; updatePrevAndNext at the end of this branch
			// builds it.
			quizCurrentSection = 0;
			quizPreviousLayout = (RelativeLayout) v.findViewById(R.id.form_scroll_navigation_previous_layout);
			quizNextLayout = (RelativeLayout) v.findViewById(R.id.form_scroll_navigation_next_layout);

			quizPreviousText = (TextView) v.findViewById(R.id.form_scroll_navigation_previous_text);
			quizNextText = (TextView) v.findViewById(R.id.form_scroll_navigation_next_text);
			quizPreviousButton = (ImageButton) v.findViewById(R.id.form_scroll_navigation_previous_button);
			quizNextButton = (ImageButton) v.findViewById(R.id.form_scroll_navigation_next_button);

			// By default, hide the previous layout
			quizPreviousLayout.setVisibility(View.INVISIBLE);
			// By default, hide the next layout if we only have one form
			if (formList.size() > 1)
				quizNextLayout.setVisibility(View.VISIBLE);
			else
				quizNextLayout.setVisibility(View.INVISIBLE);

			// The layout, text and button of each direction all get the same handler, so a tap on
			// any part of the control navigates.
			quizPreviousLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					previousOnClick();
				}
			});

			quizNextLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nextOnClick();
				}
			});

			quizPreviousText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					previousOnClick();
				}
			});

			quizNextText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nextOnClick();
				}
			});
			quizPreviousButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					previousOnClick();
				}
			});

			quizNextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nextOnClick();
				}
			});

			// *** Fill in the layout *** //
			updatePrevAndNext();
		}

		return v;
	}

	/**
	 * Clamps at the first section, then redraws even when the index did not change.
	 */
	private void previousOnClick() {
		if (quizCurrentSection > 0)
			quizCurrentSection--;

		LogHelper.debug(TAG, "previousOnClick() - quizCurrentSection: " + quizCurrentSection);

		updatePrevAndNext();
	}

	/**
	 * On the last section "next" acts as send instead of advancing, so quizCurrentSection never
	 * goes past formList.size() - 1.
	 */
	private void nextOnClick() {
		// Check if last section
		if (quizCurrentSection < formList.size() - 1) {
			quizCurrentSection++;
			updatePrevAndNext();
		} else
			sendFormOnClick(getView());
	}

	/**
	 * Redraws the current section and sets the labels. Previous shows quizCurrentSection, which is
	 * the 1-based number of the section before. Next shows quizCurrentSection + 2, the 1-based
	 * number of the next one. Example with 3 sections: on 0, previous is hidden and next reads
	 * "(2/3)". On 1, the labels read "(1/3)" and "(3/3)". On 2, next shows the send text.
	 */
	private void updatePrevAndNext() {
		LogHelper.debug(TAG, "quizCurrentSection: " + quizCurrentSection);

		// First section
		if (quizCurrentSection == 0) {
			fillForm(quizCurrentSection);

			quizPreviousLayout.setVisibility(View.INVISIBLE);
			quizPreviousText.setText("");
		}

		// Show previous on all but the first
		if (quizCurrentSection > 0) {
			quizPreviousLayout.setVisibility(View.VISIBLE);
			quizPreviousText.setText(getString(R.string.previous) + " (" + quizCurrentSection + "/" + formList.size() + ")");
		}

		// Last section
		if (quizCurrentSection == formList.size() - 1) {
			// With a single section, section 0 is both first and last, so fillForm runs twice. The
			// second run replaces the first, and next becomes visible as send.
			fillForm(quizCurrentSection);

			quizNextLayout.setVisibility(View.VISIBLE);
			quizNextText.setText(getString(R.string.send));
		}

		// Not last section
		if (quizCurrentSection < formList.size() - 1) {
			fillForm(quizCurrentSection);
			quizNextLayout.setVisibility(View.VISIBLE);
			quizNextText.setText(getString(R.string.next) + " (" + (quizCurrentSection + 2) + "/" + formList.size() + ")");
		}
	}

	/**
	 * The activity is kept for later use by the dialog and upload callbacks in sendFormOnClick.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;
	}

	/**
	 * Reloads each field from its stored answer using the question id kept in the field's tag.
	 * setText fires the field's TextWatcher, which writes the same text back to appState.
	 */
	@Override
	public void onResume() {
		// Restore the text of the input fields
		for (EditText editText : editTexts.keySet())
			editText.setText(appState.getFormAnswer(formIdSave, (String) editText.getTag()));

		super.onResume();
	}

	/**
	 * Fill the layout with the form cells. In a quiz only the given section
	 * is shown.
	 *
	 * @param onlySection
	 */
	private void fillForm(int onlySection) {
		// Clearing first lets quiz navigation replace the previous section's cells instead of
		// appending to them.
		scrollViewLayout.removeAllViews();

		// Variables
		int cellType;

		View v = null;
		// Flat question index over all sections. It also advances past sections skipped in quiz
		// mode, so it stays in step with headerPositions and getFormAtIndex.
		int index = 0;

		// Iterate through sections
		for (int section = 0; section < formList.size(); section++) {
			FormSectionObject sectionList = formList.get(section);

			// Quiz - check if we should show section
			if (formType == FORM_TYPE_QUIZ && section != onlySection) {
				index += sectionList.getNbrOfQuestions();
				continue;
			}

			// Iterate through the questions in the section
			for (int position = 0; position < sectionList.getNbrOfQuestions(); position++) {
				// Determine type
				String type = sectionList.getForms().get(position).getType();

				// Several type strings share the multiple-choice cell. Any type not listed,
				// including the "UITextFieldEmail" that isFormValid checks, gets the personal
				// cell.
				if (type.equals("Rating"))
					cellType = FORM_TYPE_RATING;
				else if (type.equals("MultipleChoice") || type.equals("Select")
						|| type.equals("RadioButton"))
					cellType = FORM_TYPE_MULTIPLE_CHOICE;
				else if (type.equals("UITextField"))
					cellType = FORM_TYPE_TEXT_FIELD;
				else if (type.equals("Image"))
					cellType = FORM_TYPE_IMAGE;
				else if (type.equals("Submit"))
					cellType = FORM_TYPE_SUBMIT;
				else
					cellType = FORM_TYPE_PERSONAL;

				// Final copy of the flat index for use inside the listeners created below.
				final int question = index;

				// Create different cells
				switch (cellType) {
					// Personal cell: a title and a free-text input whose text is saved as the
					// answer.
					case FORM_TYPE_PERSONAL: {
						v = mInflater.inflate(R.layout.form_cell_personal, scrollView, false);

						final FormPersonalHolder holder = new FormPersonalHolder();

						holder.title = (TextView) v.findViewById(R.id.form_personal_text);
						holder.input = (EditText) v.findViewById(R.id.form_personal_text_edit);

						// The question at this index must be a FormObjectPersonal, or the cast
						// throws.
						final FormObjectPersonal personalObject = (FormObjectPersonal) getFormAtIndex(formList, question);
						// Required questions get an asterisk after the title. The same marking is
						// used by every answer cell below.
						if (personalObject.isRequired())
							holder.title.setText(personalObject.getTitle() + "*");
						else
							holder.title.setText(personalObject.getTitle());

						// The field is prefilled before the watcher is attached, so the prefill
						// itself is not written back. The field is recorded for onResume.
						String answer = appState.getFormAnswer(formIdSave, personalObject.getQuestionId());
						holder.input.setText(answer);
						editTexts.put(holder.input, answer);
						// The question id travels in the tag, and the watcher reads it back when
						// saving.
						holder.input.setTag(personalObject.getQuestionId());
						// Saves each text change at once under formIdSave. Unchanged text,
						// compared with the last saved value in current, is skipped.
						holder.input.addTextChangedListener(new TextWatcher() {

							private String current = "";

							public void afterTextChanged(Editable s) {
							}

							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}

							public void onTextChanged(CharSequence s, int start, int before, int count) {
								LogHelper.debug(TAG, "current:" + current + "," + s.toString() + ".");

								if (!s.toString().equals(current)) {
									LogHelper.debug(TAG, "Was not equal");
									String questionId = (String) holder.input.getTag();
									String answer = s.toString();

									if (questionId.equals("q1"))
										LogHelper.debug(TAG, "afterTextChanged() - FormTextFieldHolder: " + answer + ", questionId: "
												+ questionId);

									appState.setFormAnswer(formIdSave, questionId, answer);

									current = s.toString();
								}
							}
						});

						holder.cellHeaderLayout = (LinearLayout) v.findViewById(R.id.cell_header_layout);
						holder.cellHeader = (TextView) v.findViewById(R.id.cell_header);

						v.setTag(holder);

						// Set questionHeader if in sectionsHeader
						if (Arrays.binarySearch(headerPositions, question) >= 0 && getFormHeaderForIndex(formList, question).length() > 0) {
							holder.cellHeaderLayout.setVisibility(View.VISIBLE);
							holder.cellHeader.setText(" " + getFormHeaderForIndex(formList, question));
							colorHeader(holder.cellHeaderLayout, holder.cellHeader);
						} else
							holder.cellHeaderLayout.setVisibility(View.GONE);

						break;
					}
					// Rating cell: a row of star buttons plus an optional no-answer button. The
					// answer is the chosen star's position as a string.
					case FORM_TYPE_RATING: {
						v = mInflater.inflate(R.layout.form_cell_rating, scrollView, false);

						// Fill in info
						final FormRatingHolder holderRating = new FormRatingHolder();

						holderRating.question = (TextView) v.findViewById(R.id.form_rating_question_text);
						holderRating.lowRating = (TextView) v.findViewById(R.id.form_rating_text_low);
						holderRating.highRating = (TextView) v.findViewById(R.id.form_rating_text_high);
						holderRating.noAnswer = (TextView) v.findViewById(R.id.form_rating_text_no_answer);
						holderRating.noAnswerButton = (ImageButton) v.findViewById(R.id.form_rating_button_no_answer);
						holderRating.cellHeaderLayout = (LinearLayout) v.findViewById(R.id.cell_header_layout);
						holderRating.cellHeader = (TextView) v.findViewById(R.id.cell_header);
						holderRating.starLayout = (LinearLayout) v.findViewById(R.id.form_rating_star_layout);

						v.setTag(holderRating);

						// Set info
						final FormObjectRating ratingObject = (FormObjectRating) getFormAtIndex(formList, question);
						if (ratingObject.isRequired())
							holderRating.question.setText(ratingObject.getTitle() + "*");
						else
							holderRating.question.setText(ratingObject.getTitle());
						holderRating.lowRating.setText(ratingObject.getRatingLow());
						holderRating.highRating.setText(ratingObject.getRatingHigh());
						holderRating.noAnswer.setText(R.string.cant_answer);

						// The no-answer button and its label appear only when the question asks
						// for them.
						if (!ratingObject.getShowNoAnswer()) {
							holderRating.noAnswer.setVisibility(View.GONE);
							holderRating.noAnswerButton.setVisibility(View.GONE);
						} else {
							holderRating.noAnswer.setVisibility(View.VISIBLE);
							holderRating.noAnswerButton.setVisibility(View.VISIBLE);
						}

						holderRating.starLayout.removeAllViews();
						// One button per rating step, filled in by the loop below.
						holderRating.starButtons = new ImageButton[ratingObject.getNbrOfComponents()];
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT, 17.0f);
						params.setMargins(5, 0, 5, 0);
						holderRating.starLayout.setLayoutParams(params);

						// Fill in the stars
						String selectedString = appState.getFormAnswer(formIdSave, ratingObject.getQuestionId());
						int selectedIndex = -1;
						try {
							selectedIndex = Integer.parseInt(selectedString);
						} catch (Exception ex) {
						}

						LogHelper.debug(TAG, "selectedIndex: " + selectedIndex);

						// One holder per cell. Every star in the row points to it, so any click
						// can repaint the whole row.
						final ArrayHolder arrayHolder = new ArrayHolder();
						for (int starPosition = 0; starPosition < ratingObject.getNbrOfComponents(); starPosition++) {
							ImageButton newButton = new ImageButton(getActivity());

							arrayHolder.buttons = holderRating.starButtons;
							// Several values hang on one button, keyed by resource ids: the shared
							// button array, the star's position and the question id that
							// starButtonOnClick reads.
							newButton.setTag(R.string.starButtons, arrayHolder);
							newButton.setTag(R.string.position, starPosition);
							newButton.setTag(R.string.index, ratingObject.getQuestionId());
							newButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									starButtonOnClick(v, arrayHolder, holderRating.noAnswerButton);
								}
							});

							// Only the star at the stored position is selected; with -1 none are.
							if (starPosition == selectedIndex)
								newButton.setImageBitmap(starSelected);
							else
								newButton.setImageBitmap(star);

							newButton.setBackgroundDrawable(null);

							// Each star sits in its own vertical layout of width 0 and weight 1,
							// so the stars share the row width equally.
							LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
									1.0f);
							LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
							LinearLayout innerLayout = new LinearLayout(mActivity);
							innerLayout.setOrientation(LinearLayout.VERTICAL);
							innerLayout.setLayoutParams(linearParams);
							newButton.setLayoutParams(linearParams2);
							innerLayout.addView(newButton);
							holderRating.starButtons[starPosition] = newButton;
							holderRating.starLayout.addView(innerLayout, starPosition);
						}

						// Handle the no answer button
						if (selectedIndex == -1 && ratingObject.getShowNoAnswer())
							holderRating.noAnswerButton.setImageBitmap(questionMarkSelected);
						else
							holderRating.noAnswerButton.setImageBitmap(questionMark);

						// The no-answer button shows its selected icon only when no star is stored
						// and the option is shown. Its tag holds the flat question index, not the
						// question id.
						holderRating.noAnswerButton.setTag(question);
						holderRating.noAnswerButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								noAnswerButtonOnClick(v, arrayHolder, holderRating.noAnswerButton);
							}
						});

						// Set questionHeader if in sectionsHeader
						if (Arrays.binarySearch(headerPositions, question) >= 0 && getFormHeaderForIndex(formList, question).length() > 0) {
							holderRating.cellHeaderLayout.setVisibility(View.VISIBLE);
							holderRating.cellHeader.setText(" " + getFormHeaderForIndex(formList, question));
							colorHeader(holderRating.cellHeaderLayout, holderRating.cellHeader);
						} else
							holderRating.cellHeaderLayout.setVisibility(View.GONE);

						break;
					}
					// Multiple-choice cell: a spinner over the question's choices, with the
					// selected text saved as the answer.
					case FORM_TYPE_MULTIPLE_CHOICE: {
						// Creates views with a handler
						v = mInflater.inflate(R.layout.form_cell_multiple, scrollView, false);

						// Fill in info
						final FormMultipleHolder holderMultiple = new FormMultipleHolder();

						holderMultiple.question = (TextView) v.findViewById(R.id.form_multiple_questiont_text);
						holderMultiple.cellHeaderLayout = (LinearLayout) v.findViewById(R.id.cell_header_layout);
						holderMultiple.cellHeader = (TextView) v.findViewById(R.id.cell_header);
						holderMultiple.spinner = (Spinner) v.findViewById(R.id.form_multiple_spinner);

						v.setTag(holderMultiple);

						// Set info
						FormObjectMultiple multipleObject = (FormObjectMultiple) getFormAtIndex(formList, question);
						if (multipleObject.isRequired())
							holderMultiple.question.setText(multipleObject.getTitle() + "*");
						else
							holderMultiple.question.setText(multipleObject.getTitle());

						// Question id kept on the spinner for the selection listener.
						holderMultiple.spinner.setTag(multipleObject.getQuestionId());
						// The adapter works on a copy of the choices, so inserting or removing the
						// placeholder does not change the question's own list.
						final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, new ArrayList<String>(
								multipleObject.getChoices()));
						holderMultiple.spinner.setAdapter(adapter);
						// The listener is set before setSelection, so selecting the initial item
						// reaches it; the placeholder text is not stored as an answer.
						holderMultiple.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								String questionId = (String) holderMultiple.spinner.getTag();
								String answer = (String) holderMultiple.spinner.getSelectedItem().toString();
								if (!answer.equals(Global.getContext().getString(R.string.answer)))
									appState.setFormAnswer(formIdSave, questionId, answer);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
						// A stored answer found among the choices is selected directly. Otherwise
						// the placeholder is inserted at position 0 and selected. Example: choices
						// [A, B] with stored "B" gives position 1; with nothing stored the list
						// becomes [placeholder, A, B] at position 0.
						String spinnerString = appState.getFormAnswer(formIdSave, multipleObject.getQuestionId());
						int index1 = multipleObject.getChoices().indexOf(spinnerString);
						if (index1 == -1) {
							adapter.insert(Global.getContext().getString(R.string.answer), 0);
							index1 = 0;
						}
						holderMultiple.spinner.setSelection(index1);
						// When the first touch ends and the placeholder is still item 0, it is
						// removed and the adapter is set again, so it cannot be chosen. Returning
						// false lets the spinner still open normally.
						holderMultiple.spinner.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_UP)
									if (((Spinner) v).getItemAtPosition(0).equals(Global.getContext().getString(R.string.answer))) {
										adapter.remove(Global.getContext().getString(R.string.answer));
										((Spinner) v).setAdapter(adapter);
									}
								return false;
							}
						});

						if (Arrays.binarySearch(headerPositions, question) >= 0 && getFormHeaderForIndex(formList, question).length() > 0) {
							holderMultiple.cellHeaderLayout.setVisibility(View.VISIBLE);
							holderMultiple.cellHeader.setText(" " + getFormHeaderForIndex(formList, question));
							colorHeader(holderMultiple.cellHeaderLayout, holderMultiple.cellHeader);
						} else
							holderMultiple.cellHeaderLayout.setVisibility(View.GONE);

						break;
					}
					// Text-field cell. It stores its text exactly like the personal cell, through
					// a tagged question id and a TextWatcher.
					case FORM_TYPE_TEXT_FIELD: {
						// Creates views with a handler
						v = mInflater.inflate(R.layout.form_cell_text_field, scrollView, false);

						// Fill in info
						final FormTextFieldHolder holderText = new FormTextFieldHolder();

						holderText.question = (TextView) v.findViewById(R.id.form_textfield_question);
						holderText.cellHeaderLayout = (LinearLayout) v.findViewById(R.id.cell_header_layout);
						holderText.cellHeader = (TextView) v.findViewById(R.id.cell_header);
						holderText.input = (EditText) v.findViewById(R.id.form_textfield_input);

						// Set info
						final FormObjectTextField textObject = (FormObjectTextField) getFormAtIndex(formList, question);
						if (textObject.isRequired())
							holderText.question.setText(textObject.getTitle() + "*");
						else
							holderText.question.setText(textObject.getTitle());

						holderText.input.setTag(textObject.getQuestionId());
						String answer = appState.getFormAnswer(formIdSave, textObject.getQuestionId());
						holderText.input.setText(answer);
						editTexts.put(holderText.input, answer);

						if (textObject.getQuestionId().equals("q1")) {
							LogHelper.debug(TAG, "TextAns: " + answer);
							LogHelper.debug(TAG, holderText.input.getText().toString());
						}

						holderText.input.addTextChangedListener(new TextWatcher() {

							private String current = "";

							public void afterTextChanged(Editable s) {
							}

							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}

							public void onTextChanged(CharSequence s, int start, int before, int count) {
								LogHelper.debug(TAG, "current:" + current + "," + s.toString() + ".");

								if (!s.toString().equals(current)) {
									LogHelper.debug(TAG, "Was not equal");
									String questionId = (String) holderText.input.getTag();
									String answer = s.toString();

									if (questionId.equals("q1"))
										LogHelper.debug(TAG, "afterTextChanged() - FormTextFieldHolder: " + answer + ", questionId: "
												+ questionId);

									appState.setFormAnswer(formIdSave, questionId, answer);

									current = s.toString();
								}
							}
						});

						v.setTag(holderText);

						if (Arrays.binarySearch(headerPositions, question) >= 0 && getFormHeaderForIndex(formList, question).length() > 0) {
							holderText.cellHeaderLayout.setVisibility(View.VISIBLE);
							holderText.cellHeader.setText(" " + getFormHeaderForIndex(formList, question));
							colorHeader(holderText.cellHeaderLayout, holderText.cellHeader);
						} else
							holderText.cellHeaderLayout.setVisibility(View.GONE);

						break;
					}
					case FORM_TYPE_IMAGE: {
						// Creates views with a handler
						v = mInflater.inflate(R.layout.form_cell_image, scrollView, false);

						// Fill in info
						final FormImageHolder imageHolder = new FormImageHolder();

						imageHolder.cellHeaderLayout = (LinearLayout) v.findViewById(R.id.cell_header_layout);
						imageHolder.cellHeader = (TextView) v.findViewById(R.id.cell_header);
						imageHolder.imageView = (ImageView) v.findViewById(R.id.form_image_image);

						final FormObjectImage foi = (FormObjectImage) getFormAtIndex(formList, question);

						// Load Bitmap
						Bitmap imageBitmapWithoutKeptRatio = appState.getBitmapFromStringWithoutDefault(foi.getImage(),
								appState.getProjectName());
						Bitmap imageBitmap;
						// A question whose image cannot be loaded shows no image view at all. The
						// cell, and its header if it has one, still appears.
						if (imageBitmapWithoutKeptRatio != null) {
							imageBitmap = appState.bitmapWithKeptRatioAndSizeOfScreen(imageBitmapWithoutKeptRatio, 0.8f, 0.35f);

							imageHolder.imageView.setVisibility(View.VISIBLE);
							imageHolder.imageView.setImageBitmap(imageBitmap);
						} else
							imageHolder.imageView.setVisibility(View.GONE);

						// Set image OnClick
						imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LogHelper.debug(TAG, "ImageOnClick()");

								// Opens the full-screen viewer and passes the image path under the
								// "image_path" extra.
								Intent intent = new Intent(v.getContext(), FullScreenImage.class);

								intent.putExtra("image_path", foi.getImage());

								startActivity(intent);
							}
						});

						v.setTag(imageHolder);

						// Set questionHeader if in sectionsHeader
						if (Arrays.binarySearch(headerPositions, question) >= 0 && getFormHeaderForIndex(formList, question).length() > 0) {
							imageHolder.cellHeaderLayout.setVisibility(View.VISIBLE);
							imageHolder.cellHeader.setText(" " + getFormHeaderForIndex(formList, question));
							colorHeader(imageHolder.cellHeaderLayout, imageHolder.cellHeader);
						} else
							imageHolder.cellHeaderLayout.setVisibility(View.GONE);

						break;
					}
					// Submit cell: a button that sends the whole form.
					case FORM_TYPE_SUBMIT: {
						// Creates views with a handler
						v = mInflater.inflate(R.layout.form_cell_submit, scrollView, false);

						FormSubmitHolder submitHolder = new FormSubmitHolder();

						submitHolder.cellHeaderLayout = (LinearLayout) v.findViewById(R.id.cell_header_layout);
						submitHolder.cellHeader = (TextView) v.findViewById(R.id.cell_header);
						submitHolder.submit = (Button) v.findViewById(R.id.submit_button);

						FormObjectSubmit formObjectSubmit = (FormObjectSubmit) getFormAtIndex(formList, question);

						// The label shows the sent state when the uploaded flag was set as the
						// cell was built. Otherwise it uses the question's title, or the default
						// send text when that title is empty.
						if (formUploaded)
							submitHolder.submit.setText(getString(R.string.sent_in));
						else
							submitHolder.submit
									.setText(formObjectSubmit.getTitle().length() > 0 ? formObjectSubmit.getTitle() : getResources().getString(
											R.string.send_in));

						// Uses the same settings colors as section headers.
						submitHolder.submit.setBackgroundColor(sl.colorTableHeaderBack);
						submitHolder.submit.setTextColor(sl.colorTableHeaderFront);

						submitHolder.submit.setOnClickListener(new View.OnClickListener() {
							public void onClick(View submitButton) {
								sendFormOnClick(null);
							}
						});

						v.setTag(submitHolder);

						// Set questionHeader if in sectionsHeader
						if (Arrays.binarySearch(headerPositions, question) >= 0 && getFormHeaderForIndex(formList, question).length() > 0) {
							submitHolder.cellHeaderLayout.setVisibility(View.VISIBLE);
							submitHolder.cellHeader.setText(" " + getFormHeaderForIndex(formList, question));
							colorHeader(submitHolder.cellHeaderLayout, submitHolder.cellHeader);
						} else
							submitHolder.cellHeaderLayout.setVisibility(View.GONE);

						break;
					}
				}

				// Each cell kind assigns v, so a fresh view is added for every question.
				scrollViewLayout.addView(v);

				// Incremented only after a question has been rendered; skipped sections advance
				// index in one step above.
				index++;
			}
		}
	}

	/**
	 * Paints a section header with the settings header colors: background on both views, text
	 * color on the label.
	 */
	private void colorHeader(View cellHeaderLayout, TextView cellHeader) {
		// Color headers
		cellHeaderLayout.setBackgroundColor(sl.colorTableHeaderBack);
		cellHeader.setBackgroundColor(sl.colorTableHeaderBack);
		cellHeader.setTextColor(sl.colorTableHeaderFront);
	}

	/**
	 * Maps a flat question index to its FormObject by walking the sections' ranges. Example with
	 * counts 3, 2, 4: index 4 falls in [3, 5) of section 1 and returns that section's form at 4 -
	 * 3 = 1. An index outside every range returns null.
	 */
	private FormObject getFormAtIndex(ArrayList<FormSectionObject> formList, int index) {
		int counter = 0;
		int start;
		int end;

		for (int position = 0; position < formList.size(); position++) {
			FormSectionObject formSectionObject = formList.get(position);

			start = counter;
			end = start + formSectionObject.getNbrOfQuestions();

			if (start <= index && index < end) {
				return formList.get(position).getForms().get(index - start);
			}

			counter += formSectionObject.getNbrOfQuestions();
		}

		return null;
	}

	/**
	 * Same range walk as getFormAtIndex, but returns the title of the section that holds the
	 * index. Callers use it only for indices inside the form.
	 */
	private String getFormHeaderForIndex(ArrayList<FormSectionObject> formList, int index) {
		int counter = 0;
		int start;
		int end;

		for (int position = 0; position < formList.size(); position++) {
			FormSectionObject formSectionObject = formList.get(position);

			start = counter;
			end = start + formSectionObject.getNbrOfQuestions();

			if (start <= index && index < end) {
				return formList.get(position).getTitle();
			}

			counter += formSectionObject.getNbrOfQuestions();
		}

		return null;
	}

	/*** Class for arrays */
	private static class ArrayHolder implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Shared by all star buttons of one rating cell and their click handlers; it points at
		 * that cell's starButtons array.
		 */
		ImageButton[] buttons;
	}

	/**
	 * View holders are attached as each cell's tag and bundle the child views the cell uses.
	 */
	private static class FormImageHolder implements Serializable {
		private static final long serialVersionUID = 1L;
		LinearLayout cellHeaderLayout;
		TextView cellHeader;

		ImageView imageView;
	}

	private static class FormPersonalHolder implements Serializable {
		private static final long serialVersionUID = 1L;
		TextView title;
		EditText input;
		LinearLayout cellHeaderLayout;
		TextView cellHeader;
	}

	/**
	 * starButtons is filled in order as fillForm creates the stars, and its length equals the
	 * rating's component count.
	 */
	private static class FormRatingHolder implements Serializable {
		private static final long serialVersionUID = 1L;
		TextView question;
		TextView lowRating;
		LinearLayout starLayout;
		ImageButton[] starButtons;
		TextView highRating;
		TextView noAnswer;
		ImageButton noAnswerButton;

		LinearLayout cellHeaderLayout;
		TextView cellHeader;
	}

	private static class FormMultipleHolder implements Serializable {
		private static final long serialVersionUID = 1L;
		TextView question;
		LinearLayout cellHeaderLayout;
		TextView cellHeader;
		Spinner spinner;
	}

	private static class FormTextFieldHolder implements Serializable {
		private static final long serialVersionUID = 1L;
		TextView question;
		LinearLayout cellHeaderLayout;
		TextView cellHeader;
		EditText input;
	}

	private static class FormSubmitHolder implements Serializable {
		private static final long serialVersionUID = 1L;
		LinearLayout cellHeaderLayout;
		TextView cellHeader;
		Button submit;
	}

	/**
	 * Selects the star at the position tag and clears all the others. It stores the position as
	 * the answer and shows the unselected no-answer icon. Example: a click on the third star
	 * stores "2". Position -1 matches no star, so every star is cleared.
	 */
	private void starButtonOnClick(View v, ArrayHolder arrayHolder, ImageButton noAnswerButton) {
		ImageButton[] stars = (ImageButton[]) arrayHolder.buttons;

		int position = (Integer) v.getTag(R.string.position);
		String questionIndex = (String) v.getTag(R.string.index);

		for (int i = 0; i < stars.length; i++) {
			if (i == position)
				stars[i].setImageBitmap(starSelected);
			else
				stars[i].setImageBitmap(star);
		}

		appState.setFormAnswer(formIdSave, questionIndex, position + "");

		noAnswerButton.setImageBitmap(questionMark);
	}

	/**
	 * Reuses starButtonOnClick with a throwaway view whose position tag is -1. That clears every
	 * star and stores "-1", after which the no-answer icon is selected.
	 */
	private void noAnswerButtonOnClick(View v, ArrayHolder arrayHolder, ImageButton noAnswerButton) {
		int position = (Integer) v.getTag();
		// The tag holds the question index, look up the question id from it
		String questionId = getFormAtIndex(formList, position).getQuestionId();

		View starFake = new View(getActivity());
		starFake.setTag(R.string.position, -1);
		starFake.setTag(R.string.index, questionId);

		starButtonOnClick(starFake, arrayHolder, noAnswerButton);

		// Must come after the starButtonOnClick call, which sets this button to the unselected
		// icon.
		noAnswerButton.setImageBitmap(questionMarkSelected);

		// Writes "-1" again. This is the value that makes fillForm show no star and the selected
		// question mark.
		appState.setFormAnswer(formIdSave, questionId, "-1");
	}

	/**
	 * If the flag in SharedPreferences says this key was already uploaded, it asks whether to send
	 * again. Otherwise it validates, builds the payload from the stored answers and posts it
	 * asynchronously. The flag is re-read here so a change made elsewhere is noticed.
	 */
	public void sendFormOnClick(View submitButton) {
		LogHelper.debug(TAG, "Activity: " + getActivity() + ", mActivity: " + mActivity);

		final SharedPreferences preferences = appState.getSharedPreferences();

		// Check if form is uploaded
		if (filename == null && pdf == null)
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID, false);
		else
			formUploaded = preferences.getBoolean(FORM_UPLOADED_ID + "_" + formIdSave, false);

		LogHelper.debug(TAG, "formUploaded: " + FORM_UPLOADED_ID + "_" + formIdSave);

		// Have we previously uploaded the form?
		if (formUploaded == true) {

			// Build the form alert dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			// The dialog needs the attached activity as its context, hence mActivity.
			builder.setTitle(mActivity.getString(R.string.survey_sent_in));
			builder.setMessage(mActivity.getString(R.string.choose_send_new));
			builder.setPositiveButton(mActivity.getString(R.string.send_new), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming clears the flag under the same key rule used for reading it.
					SharedPreferences.Editor editor = preferences.edit();

					// Check if form is uploaded
					if (filename == null && pdf == null)
						editor.putBoolean(FORM_UPLOADED_ID, false);
					else
						editor.putBoolean(FORM_UPLOADED_ID + "_" + formIdSave, false);
					// commit writes synchronously. The recursive call below re-reads the flag,
					// finds it false and goes on to the send branch.
					editor.commit();

					// The cached flag is updated too, and the menu is rebuilt.
					formUploaded = false;
					((AppCompatActivity) mActivity).supportInvalidateOptionsMenu();

					// Let's try to send a new form
					sendFormOnClick(new View(mActivity.getBaseContext()));
				}
			});
			builder.setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();

		} else {

			// Stops silently here; isFormValid has already shown the reason to the user.
			if (!isFormValid())
				return;

			// Tell the user that the form is being sent
			Toast.makeText(appState, R.string.sending, Toast.LENGTH_LONG).show();

			// Client with the default certificate validation
			AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

			// Get all form answers
			ArrayList<FormObject> forms = getFormAnswers();

			// Payload sent to the server. surveyId is -1 when the form id did not parse, and
			// sessionId is -1 without a pdf.
			FormRecieveObject formRecieve = new FormRecieveObject();
			formRecieve.surveyId = formId;
			formRecieve.phoneId = appState.getDeviceId_2();
			formRecieve.project = appState.getProjectName();
			if (pdf != null)
				formRecieve.sessionId = pdf.getId();
			else
				formRecieve.sessionId = -1;

			LogHelper.debug(TAG, "formId: " + (forms.size() > 0 ? forms.get(0).getFormId() : "") + ", read: " + formRecieve.surveyId + ", sessionId: "
					+ formRecieve.sessionId + ", pdf: " + pdf);

			// Create the list to send
			ArrayList<Answer> answers = new ArrayList<Answer>();

			// Iterate through the forms list
			for (FormObject fo : forms) {
				// Create each answer
				Answer answer = new Answer();

				// Parse the question id to int
				try {
					// A question id that is not an integer is sent as -1 rather than dropped.
					answer.questionId = Integer.parseInt(fo.getQuestionId());
				} catch (Exception ex) {
					answer.questionId = -1;
				}

				// Only answered questions reach this loop, because getFormAnswers leaves out empty
				// answers.
				answer.answer = fo.getAnswer();

				// Add it to array
				answers.add(answer);
			}

			formRecieve.answers = answers;

			String targetURL = "https://forms.example/kas/FormRecieveAnswer";

			LogHelper.debug(TAG, "targetURL: " + targetURL);

			RequestParams params = new RequestParams();
			// The whole object goes as one JSON string in the "answers" form field. Gson uses the
			// field names as keys, for example
			// {"surveyId":12,"sessionId":7,"answers":[{"questionId":3,"answer":"2"}],...}.
			params.put("answers", new Gson().toJson(formRecieve));

			// Callbacks run after the request completes, by which time the fragment may be
			// detached.
			client.post(targetURL, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Success sets the uploaded flag under the same key rule and commits it, even
					// if the fragment is gone.
					LogHelper.debug(TAG, "onSuccess() - form answers uploaded");

					SharedPreferences.Editor editor = preferences.edit();

					// Check if form is uploaded
					if (filename == null && pdf == null)
						editor.putBoolean(FORM_UPLOADED_ID, true);
					else
						editor.putBoolean(FORM_UPLOADED_ID + "_" + formIdSave, true);

					editor.commit();

					// Thanks for your answer
					if (mActivity != null && isAdded()) {
						// The cached flag, the menu and the toast are updated only while the
						// fragment is still added to an activity.
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								formUploaded = true;
								((AppCompatActivity) mActivity).supportInvalidateOptionsMenu();

								Toast.makeText(mActivity.getApplicationContext(), mActivity.getString(R.string.thanks_for_your_answer),
										Toast.LENGTH_LONG).show();
							}
						});
					}
				}

				// Failure only shows a toast. The uploaded flag stays unset, so sending can simply
				// be tried again.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					LogHelper.debug(TAG, "onFailure() - form answers not uploaded");

					if (mActivity != null && isAdded()) {
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(mActivity.getApplicationContext(), getString(R.string.send_unsuccessful), Toast.LENGTH_LONG)
										.show();
							}
						});
					}
				}

			});
		}
	}

	/**
	 * Goes through every question in order and stops at the first problem with a toast naming it.
	 * A required "UITextFieldEmail" must match checkEmailValid, while an optional one is not
	 * checked at all. Any other required question fails only when its answer is empty or still the
	 * placeholder, so a stored "-1" from no-answer counts as answered.
	 */
	protected boolean isFormValid() {
		Iterator<FormSectionObject> formIterator = formList.iterator();
		while (formIterator.hasNext()) {
			FormSectionObject fso = formIterator.next();
			ArrayList<FormObject> object = fso.getForms();

			for (int i = 0; i < object.size(); i++) {
				FormObject formObject = object.get(i);

				if (formObject.getType().equals("UITextFieldEmail")) {
					// Email questions must be FormObjectPersonal instances, matching the personal
					// cell fillForm draws for them.
					FormObjectPersonal fop = (FormObjectPersonal) formObject;

					if (fop.isRequired()) {
						if (!checkEmailValid(appState.getFormAnswer(formIdSave, fop.getQuestionId()))) {
							Toast.makeText(getActivity().getApplicationContext(),
									getString(R.string.please_fill_in_valid) + " " + fop.getTitle(), Toast.LENGTH_SHORT).show();
							return false;
						}
					}

					continue;
				}

				if (formObject.isRequired()) {
					String answer = appState.getFormAnswer(formIdSave, formObject.getQuestionId());
					if (answer.equals("") || answer.equals(getString(R.string.answer))) {
						Toast.makeText(getActivity().getApplicationContext(),
								getString(R.string.please_fill_in) + " \"" + formObject.getTitle() + "\"", Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Returns the form's own FormObject instances for every question with a non-empty stored
	 * answer, and sets that answer on each. It therefore changes the shared objects. When from is
	 * non-empty, each question's form id is also replaced by formIdSave.
	 */
	protected ArrayList<FormObject> getFormAnswers() {
		// Create an ArrayList which will contain all of the form
		// answers we collect
		ArrayList<FormObject> formAnswers = new ArrayList<FormObject>();

		// Iterate through form array
		for (int position = 0; position < formList.size(); position++) {
			FormSectionObject formSectionObject = formList.get(position);

			// Iterate through the form answers in the section
			for (int formPosition = 0; formPosition < formSectionObject.getForms().size(); formPosition++) {
				FormObject formObject = formSectionObject.getForms().get(formPosition);

				if (from.length() > 0)
					formObject.setFormId(formIdSave);

				String answer = appState.getFormAnswer(formIdSave, formObject.getQuestionId());
				if (answer.length() > 0) {
					formObject.setAnswer(answer);
					formAnswers.add(formObject);
				}
			}
		}

		return formAnswers;
	}

	private boolean checkEmailValid(String email) {
		return Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
				.matcher(email).matches();
	}

	// Class that Gson use to convert objects to send
	private class Answer {
		/**
		 * Gson writes these fields under their own names, so renaming them changes the JSON the
		 * server receives.
		 */
		public int questionId;
		public String answer;
	}

	/**
	 * Top-level JSON object of the upload, built in sendFormOnClick.
	 */
	private class FormRecieveObject {
		public int surveyId;
		public String phoneId;
		public String project;
		public int sessionId;
		public ArrayList<Answer> answers;
	}
}
