/*
 * Posts a user's question for an event to a moderator endpoint and reports the outcome through the
 * callback's onUpdate flag. A constructor stores the inputs. sendQuestion then picks the URL from
 * the settings list and the optional servlet name, builds form parameters and posts them
 * asynchronously. The response handler maps an exact 200 to true and every other outcome to false.
 */
package com.aldadex.general.threads;

import com.aldadex.general.callBack.Callback;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class AskModeratorThread
{

	private static final String TAG = "AskModeratorThread";
	private boolean DEBUG = false;

	private String question, eventId, username;
	private Callback callback;
	private Global appState;
	private String servlet;

	/**
	 * Leaves servlet null, so sendQuestion posts to one of the two default endpoints.
	 */
	public AskModeratorThread( String username, String question, String eventId, Callback callback, Global _appState )
	{
		this.eventId = eventId;
		this.username = username;
		this.question = question;
		this.callback = callback;
		appState = _appState;

	}

	public AskModeratorThread( String username, String question, String eventId, Callback callback, String servlet, Global _appState )
	{
		this.eventId = eventId;
		this.username = username;
		this.question = question;
		this.callback = callback;
		this.appState = _appState;
		this.servlet = servlet;
		
	}

	public void sendQuestion()
	{

		SettingsList sl = appState.getSL();

		LogHelper.debug( TAG, "Starting to send AskModerator()... Id: " + eventId + ", username: " + username + ", " + question );
		LogHelper.debug( TAG, "Send AskModerator(), sl.isUseAtlasAskModerator(): " + sl.isUseAtlasAskModerator() );
		// The loopj client with its no-response workaround turned off, using port 80 for plain
		// HTTP and 443 for HTTPS.
		AsyncHttpClient client = new AsyncHttpClient( false, 80, 443 );

		// Default endpoint, replaced when the settings ask for the Atlas variant, which puts the
		// app's Atlas id in its path.
		String url = "https://www.conference-host.example/kas/askmoderatorupload";
		if ( sl.isUseAtlasAskModerator() )
		{
			url = "https://api.event-platform.example/api/projects/" + appState.getAtlasId() + "/ask-moderator-question";
		}

		// a custom servlet overrides both default endpoints
		if ( servlet != null && servlet.length() > 0 )
		{
			url = "https://www.conference-host.example/kas/" + servlet;
		}
		// Each value goes out under several keys: eventId as id and event_id, username as
		// username, mail and questioner, and question as question and message. So one body carries
		// every field name listed for whichever URL was chosen.
		RequestParams rp = new RequestParams();
		rp.put( "project", appState.getProjectName() );
		rp.put( "id", eventId );
		rp.put( "username", username );
		rp.put( "mail", username );
		rp.put( "question", question );
		rp.put( "message", question );
		rp.put( "phone_id", appState.getDeviceId_2() );
		rp.put( "event_id", eventId );
		rp.put( "questioner", username );
		LogHelper.debug( TAG, "sendQuestion, url: " + url );
		client.post( url, rp, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess( int statusCode, Header[] headers, byte[] response )
			{
				LogHelper.debug( TAG, "fetch succesfull" );
				LogHelper.debug( TAG, "Response, status code: " + statusCode + ", resp: " + new String( response ) );
				// Only exactly 200 counts as success, so another code that reaches onSuccess, such
				// as 201 or 204, reports false.
				if ( statusCode == 200 )
				{
					callback.onUpdate( true );
				} else
				{
					callback.onUpdate( false );
				}
			}

			@Override
			public void onFailure( int statusCode, Header[] headers, byte[] responseBody, Throwable error )
			{
				LogHelper.debug( TAG, "OnFail: " + statusCode + ", Throw: " + error );
				// Network errors and error statuses both report false, so the caller gets the same
				// signal for every non-200 outcome.
				callback.onUpdate( false );
			}
		} );
	}
}
