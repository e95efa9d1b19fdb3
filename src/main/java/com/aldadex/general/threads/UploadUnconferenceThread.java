package com.aldadex.general.threads;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

/**
 * Sends one unconference vote (an event starred or unstarred) to the server. The vote is recorded
 * as pending in Global first and removed from there once the server has accepted it, so
 * BackgroundThread can send pending votes again on a later start.
 */
public class UploadUnconferenceThread
{
	private static final String TAG = "UploadUnconferenceThread";
	private static final String URL = "https://www.conference-host.example/kas/UnconferenceUpload";

	private String surveyId;
	private Global appState;
	private Boolean selected;

	/**
	 * @param surveyId the event id as a string
	 * @param selected true for a vote added, false for a vote taken back
	 */
	public UploadUnconferenceThread( String surveyId, Global appState, Boolean selected )
	{
		this.surveyId = surveyId;
		this.appState = appState;
		this.selected = selected;
	}

	/**
	 * Returns at once; the request runs on its own thread.
	 */
	public void uploadUnconference()
	{
		appState.addUploadToUnconference( surveyId, selected );

		new Thread()
		{
			@Override
			public void run()
			{
				RequestParams rp = new RequestParams();
				rp.put( "project", appState.getProjectName() );
				rp.put( "id", surveyId );
				rp.put( "selected", selected ? "1" : "0" );
				rp.put( "phone_id", appState.getDeviceId_2() );
				LogHelper.debug( TAG, "uploadUnconference, id: " + surveyId + ", selected: " + selected );

				new SyncHttpClient( 80, 443 ).post( URL, rp, new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess( int statusCode, Header[] headers, byte[] response )
					{
						LogHelper.debug( TAG, "onSuccess, status: " + statusCode + ", id: " + surveyId );
						if ( statusCode == 200 )
						{
							appState.removeUploadToUnconference( surveyId );
						}
					}

					@Override
					public void onFailure( int statusCode, Header[] headers, byte[] responseBody, Throwable error )
					{
						// The vote stays pending and is sent again by a later BackgroundThread.
						LogHelper.debug( TAG, "onFailure, status: " + statusCode + ", id: " + surveyId + ", error: " + error );
					}
				} );
			}
		}.start();
	}
}
