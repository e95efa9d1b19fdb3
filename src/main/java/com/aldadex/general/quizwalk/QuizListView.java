/*
 * Builds a scrolling list of quiz cells from saved answers and the quiz sections, then validates
 * and posts them. The loop over stored answers adds the name and email cells, then every question
 * of every section follows as a text cell or a spinner cell. Each cell's listener writes straight
 * into its QuizAnswer, which is also held in the answers list, so storeAnswers, isValid and send
 * read the live values. storeAnswers runs on pause and before each send attempt.
 */
package com.aldadex.general.quizwalk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.formView.formObjects.FormObject;
import com.aldadex.general.formView.formObjects.FormObjectMultiple;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The exhibitor quiz walk: the user's name and email, then the quiz questions section by section
 * (one section per station), read from the form plist QUIZ_FILE. Answers are kept through
 * Global.addQuizWalkAnswer, so the walk can be done in several visits, and are sent together like
 * a form.
 */
public class QuizListView extends SlidingMenuActivity {

	private static final String TAG = "QuizListView";

	/**
	 * The quiz, in the format of the form plists: sections of questions.
	 */
	public static final String QUIZ_FILE = "exhibitor_quiz.plist";

	/**
	 * Application state; it holds the saved answers, pause time, device id and project name used
	 * throughout.
	 */
	private Global appState;
	private SettingsList sl;
	private LayoutInflater mInflater;
	private LinearLayout listLayout;

	/**
	 * Every answer shown, the user's name and email first, in screen order.
	 */
	private ArrayList<QuizAnswer> answers;
	/**
	 * Sections of questions from QUIZ_FILE; empty when the file exists neither in storage nor as a
	 * raw resource, which leaves no question cells and a surveyId of -1.
	 */
	private ArrayList<FormSectionObject> quiz;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_list_view);

		appState = (Global) getApplicationContext();
		sl = appState.getSL();
		mInflater = getLayoutInflater();

		Helper.setBackgroundColorToView(findViewById(R.id.quiz_list_view_background));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("title"))
			setActionBarTitle(extras.getString("title"));
		else
			setActionBarTitle(getString(R.string.quiz_walk));

		// Global.getFormList only copes with files that exist
		quiz = new ArrayList<FormSectionObject>();
		// The storage copy is checked first; if neither copy exists the quiz stays empty instead
		// of being read.
		if (new File(appState.getStoragePath(), QUIZ_FILE).exists() || appState.getResourceIDFromRaw(QUIZ_FILE) != 0)
			quiz = appState.getFormList(QUIZ_FILE, appState.getProjectName());

		listLayout = (LinearLayout) findViewById(R.id.quiz_list_view_layout);
		answers = new ArrayList<QuizAnswer>();

		// The user's name and email
		boolean first = true;
		// Personal cells come only from saved answers with the three personal ids, in saved order;
		// with none saved, no personal cells are shown. Only the first one found gets the section
		// header.
		for (QuizAnswer answer : appState.getQuizWalkAnswers()) {
			if (answer.getId().equals(QuizAnswer.FIRST_NAME_ID) || answer.getId().equals(QuizAnswer.LAST_NAME_ID)
					|| answer.getId().equals(QuizAnswer.EMAIL_ID)) {
				addTextCell(answer, answer.getLabel(), first ? getString(R.string.quiz_walk_personal) : null);
				first = false;
			}
		}

		// The questions
		for (FormSectionObject section : quiz) {
			for (int i = 0; i < section.getNbrOfQuestions(); i++) {
				FormObject question = section.getForms().get(i);
				// Only the first question of a section shows the section title as a header.
				String header = i == 0 ? section.getTitle() : null;

				// Reusing the saved answer keeps earlier input; otherwise a new answer starts
				// empty. The required flag is set again from the question on every create.
				QuizAnswer answer = appState.getQuizWalkAnswer(question.getQuestionId());
				if (answer == null)
					answer = new QuizAnswer(question.getQuestionId(), "", question.getTitle());
				answer.setRequired(question.isRequired());

				// Required questions get a trailing "*" in their label, e.g. "Name*".
				String label = question.getTitle() + (question.isRequired() ? "*" : "");
				if (question instanceof FormObjectMultiple)
					addChoiceCell(answer, label, ((FormObjectMultiple) question).getChoices(), header);
				else
					addTextCell(answer, label, header);
			}
		}

		Button sendButton = (Button) findViewById(R.id.quiz_list_view_send);
		sendButton.setBackgroundColor(sl.colorTableHeaderBack);
		sendButton.setTextColor(sl.colorTableHeaderFront);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void setHeader(View cell, String header) {
		LinearLayout headerLayout = (LinearLayout) cell.findViewById(R.id.cell_header_layout);
		TextView headerText = (TextView) cell.findViewById(R.id.cell_header);

		if (header != null && header.length() > 0) {
			headerLayout.setVisibility(View.VISIBLE);
			headerLayout.setBackgroundColor(sl.colorTableHeaderBack);
			headerText.setBackgroundColor(sl.colorTableHeaderBack);
			headerText.setTextColor(sl.colorTableHeaderFront);
			headerText.setText(" " + header);
		} else {
			headerLayout.setVisibility(View.GONE);
		}
	}

	private void addTextCell(final QuizAnswer answer, String label, String header) {
		// Inflated without attaching, so the cell's layout params come from listLayout; addView
		// attaches it after setup.
		View cell = mInflater.inflate(R.layout.form_cell_text_field, listLayout, false);

		((TextView) cell.findViewById(R.id.form_textfield_question)).setText(label);
		EditText input = (EditText) cell.findViewById(R.id.form_textfield_input);
		input.setText(answer.getAnswer());
		input.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Every edit goes straight into the shared QuizAnswer, so nothing needs to read
				// the EditText later.
				answer.setAnswer(s.toString());
			}
		});

		setHeader(cell, header);
		// Adding to answers in the same order as addView keeps the list in screen order, which
		// decides which required field isValid reports first.
		answers.add(answer);
		listLayout.addView(cell);
	}

	/**
	 * The spinner starts on the answer placeholder until a choice has been made.
	 */
	private void addChoiceCell(final QuizAnswer answer, String label, List<String> choices, String header) {
		View cell = mInflater.inflate(R.layout.form_cell_multiple, listLayout, false);

		((TextView) cell.findViewById(R.id.form_multiple_questiont_text)).setText(label);

		// A copy, so inserting the placeholder never changes the question's own choice list.
		final ArrayList<String> items = new ArrayList<String>(choices);
		final String placeholder = getString(R.string.answer);
		// The placeholder is prepended only when the current answer is not a choice. For example,
		// choices [A, B] with answer "" give [placeholder, A, B] at position 0, while answer "B"
		// gives [A, B] at position 1.
		if (!items.contains(answer.getAnswer()))
			items.add(0, placeholder);

		Spinner spinner = (Spinner) cell.findViewById(R.id.form_multiple_spinner);
		spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_layout, items));
		spinner.setSelection(items.indexOf(items.contains(answer.getAnswer()) ? answer.getAnswer() : placeholder));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String selected = items.get(position);
				// Choosing the placeholder stores "" so the answer counts as empty for the
				// required check and is skipped when sending.
				answer.setAnswer(selected.equals(placeholder) ? "" : selected);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		setHeader(cell, header);
		answers.add(answer);
		listLayout.addView(cell);
	}

	private void storeAnswers() {
		// Hands every shown answer, with its current text, to appState.
		for (QuizAnswer answer : answers)
			appState.addQuizWalkAnswer(answer);
	}

	private String getAnswerText(String id) {
		// The first answer with the id wins; "" when no cell has it.
		for (QuizAnswer answer : answers) {
			if (answer.getId().equals(id))
				return answer.getAnswer();
		}
		return "";
	}

	private boolean isValid() {
		for (QuizAnswer answer : answers) {
			// Stops at the first required answer that is empty or only whitespace and names it in
			// the toast.
			if (answer.isRequired() && answer.getAnswer().trim().length() == 0) {
				Toast.makeText(this, getString(R.string.please_fill_in) + " \"" + answer.getLabel() + "\"", Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		// The email is checked even when not required; with no email cell getAnswerText gives "",
		// which fails.
		String email = getAnswerText(QuizAnswer.EMAIL_ID).trim();
		if (!Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(email).matches()) {
			Toast.makeText(this, getString(R.string.please_fill_in_valid) + " " + getString(R.string.email), Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * Posts the answers in the format of the form answers, with the user's name and email added.
	 */
	private void send() {
		// Stored before validation, so input survives even when sending is refused.
		storeAnswers();

		if (!isValid())
			return;

		Toast.makeText(this, R.string.sending, Toast.LENGTH_LONG).show();

		QuizRecieveObject quizRecieve = new QuizRecieveObject();
		quizRecieve.surveyId = -1;
		// surveyId is the form id of the first question of the first section; it stays -1 when
		// there is none or it is not an integer.
		if (quiz.size() > 0 && quiz.get(0).getNbrOfQuestions() > 0) {
			try {
				quizRecieve.surveyId = Integer.parseInt(quiz.get(0).getForms().get(0).getFormId());
			} catch (Exception e) {
				quizRecieve.surveyId = -1;
			}
		}
		quizRecieve.phoneId = appState.getDeviceId_2();
		quizRecieve.project = appState.getProjectName();
		quizRecieve.sessionId = -1;
		quizRecieve.firstName = getAnswerText(QuizAnswer.FIRST_NAME_ID);
		quizRecieve.lastName = getAnswerText(QuizAnswer.LAST_NAME_ID);
		quizRecieve.email = getAnswerText(QuizAnswer.EMAIL_ID).trim();
		quizRecieve.answers = new ArrayList<Answer>();

		for (QuizAnswer quizAnswer : answers) {
			// The personal answers travel in their own fields, and empty answers are left out.
			if (quizAnswer.getId().equals(QuizAnswer.FIRST_NAME_ID) || quizAnswer.getId().equals(QuizAnswer.LAST_NAME_ID)
					|| quizAnswer.getId().equals(QuizAnswer.EMAIL_ID) || quizAnswer.getAnswer().length() == 0)
				continue;

			Answer answer = new Answer();
			try {
				// Question ids that are not integers are sent as -1.
				answer.questionId = Integer.parseInt(quizAnswer.getId());
			} catch (Exception e) {
				answer.questionId = -1;
			}
			answer.answer = quizAnswer.getAnswer();
			quizRecieve.answers.add(answer);
		}

		RequestParams params = new RequestParams();
		// The whole object goes as one JSON string in the "answers" parameter.
		params.put("answers", new Gson().toJson(quizRecieve));

		// Plain client on the usual HTTP and HTTPS ports.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		client.post("https://forms.example/kas/FormRecieveAnswer", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Answers are not cleared after a successful upload, so the walk can be sent
				// again.
				LogHelper.debug(TAG, "onSuccess() - quiz answers uploaded");
				appState.addEvent(Global.GAClickName.EXHIBITOR, "Quiz walk", "Sent");
				Toast.makeText(QuizListView.this, R.string.thanks_for_your_answer, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogHelper.debug(TAG, "onFailure() - quiz answers not uploaded: " + statusCode);
				Toast.makeText(QuizListView.this, R.string.send_unsuccessful, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on pause keeps answers when the screen is left without sending.
		storeAnswers();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only a pause longer than the splash time counts as becoming active again; then either
		// the splash is shown or a background refresh starts.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			appState.addBecameActive();
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				new BackgroundThread(getBaseContext(), appState).start();
			}
		}
	}

	// Gson uses the field names as the keys of the posted JSON
	private class Answer {
		public int questionId;
		public String answer;
	}

	/**
	 * Posted body; sessionId is always -1 and surveyId -1 when unknown.
	 */
	private class QuizRecieveObject {
		public int surveyId;
		public String phoneId;
		public String project;
		public int sessionId;
		public String firstName;
		public String lastName;
		public String email;
		public ArrayList<Answer> answers;
	}
}
