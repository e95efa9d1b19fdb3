/*
 * Parses a stored project file on the job queue after a download. onRun picks PlistHelper or
 * JSONFileHelper by the file's extension, and any other name does nothing. No network is required,
 * and jobs carry the project name as a tag.
 */
package com.aldadex.general.threads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.json.JSONFileHelper;
import com.aldadex.general.plist.PlistHelper;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

public class ParseJob extends Job {

    private static final String TAG = "ParseJob";

    private String filename;
    private String projectName;
    private Global appState;

    public ParseJob(String filename, String projectName, Global appState) {
        // Priority 20 against DownloadJob's usual 10, so where both wait in the queue, parsing is
        // taken first.
        super(new Params(20).addTags(projectName));

        this.filename = filename;
        this.projectName = projectName;
        this.appState = appState;
    }

    protected ParseJob(Params params) {
        super(params);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        LogHelper.debug(TAG, "Parse job run: " + filename);
        if (filename.endsWith(".plist")) {
            // The same name is passed as both the source file and the second argument.
            PlistHelper.parseFile(filename, filename, projectName, appState);
        } else if (filename.endsWith(".json")) {
            JSONFileHelper.parseFile(filename, filename, projectName, appState);
        }

        LogHelper.debug(TAG, "Parse job run completed: " + filename);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable t, int runCount, int maxRunCount) {
        return null;
    }

    @Override
    protected void onCancel(int reason, @Nullable Throwable t) {

    }
}
