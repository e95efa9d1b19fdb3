package com.aldadex.general.operation.trainingCalendar;

import android.content.SharedPreferences;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.LocalDate;

/**
 * Stores the training calendar as one Gson JSON array in SharedPreferences. Every call reads or
 * rewrites the whole list.
 */
public class TrainingCalendarHelper {

	private static final String TAG = "TrainingCalendarHelper";
	private static final String OPERATION_TRAININGS = "OPERATION_TRAININGS";
	/**
	 * A fixed date pattern, so the stored dates do not depend on the language the app runs in.
	 */
	private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	public static synchronized ArrayList<OperationTraining> getTrainings(Global appState) {
		String json = appState.getSharedPreferences().getString(OPERATION_TRAININGS, "");

		ArrayList<OperationTraining> trainings = null;
		if (json.length() > 0)
			trainings = gson.fromJson(json, new TypeToken<ArrayList<OperationTraining>>() {}.getType());

		if (trainings == null)
			trainings = new ArrayList<OperationTraining>();

		return trainings;
	}

	/**
	 * The record of the same calendar day as date, whatever the time of day, or null.
	 */
	public static synchronized OperationTraining getTrainingWithDate(Date date, Global appState) {
		LocalDate day = new LocalDate(date);
		for (OperationTraining training : getTrainings(appState)) {
			if (new LocalDate(training.getDate()).equals(day))
				return training;
		}
		return null;
	}

	public static synchronized void addTraining(OperationTraining training, Global appState) {
		ArrayList<OperationTraining> trainings = getTrainings(appState);
		trainings.add(training);
		storeTrainings(trainings, appState);
		LogHelper.debug(TAG, "addTraining, id: " + training.getId());
	}

	/**
	 * Replaces the stored record that has the same id.
	 */
	public static synchronized void updateTraining(OperationTraining training, Global appState) {
		ArrayList<OperationTraining> trainings = getTrainings(appState);
		for (int i = 0; i < trainings.size(); i++) {
			if (trainings.get(i).getId() == training.getId())
				trainings.set(i, training);
		}
		storeTrainings(trainings, appState);
	}

	public static synchronized void removeTraining(long id, Global appState) {
		ArrayList<OperationTraining> trainings = getTrainings(appState);
		for (int i = trainings.size() - 1; i >= 0; i--) {
			if (trainings.get(i).getId() == id)
				trainings.remove(i);
		}
		storeTrainings(trainings, appState);
	}

	private static void storeTrainings(ArrayList<OperationTraining> trainings, Global appState) {
		SharedPreferences.Editor editor = appState.getSharedPreferences().edit();
		editor.putString(OPERATION_TRAININGS, gson.toJson(trainings));
		editor.commit();
	}
}
