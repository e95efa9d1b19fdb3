/*
 * Joins the selected category ids into a comma-separated string and posts it with the project name
 * and device id. A new plain thread sends the post, so the caller never waits for the network. The
 * server's reply is only logged: nothing is retried or stored.
 */
package com.aldadex.general.threads;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.HashSet;

import cz.msebera.android.httpclient.Header;

/**
 * Sends the device's selected category ids (the category filter) to the server, once per app
 * start (Global.shouldStartUploadThread()).
 */
public class UploadCategoriesThread
{
	private static final String TAG = "UploadCategoriesThread";
	private static final String URL = "https://www.conference-host.example/kas/CategoriesUpload";

	private Global appState;

	public UploadCategoriesThread( Global appState )
	{
		this.appState = appState;
	}

	/**
	 * Returns at once; the request runs on its own thread. Nothing is sent when the selection is
	 * empty.
	 */
	public void uploadCategories()
	{
		if ( !appState.shouldStartUploadThread() )
		{
			return;
		}
		final String projectName = appState.getProjectName();
		// The selection is looked up per project, so the ids sent always belong to the project
		// named in the same post.
		HashSet<Integer> selection = appState.getSelectedCategoriesIdNew( projectName );
		if ( selection == null || selection.isEmpty() )
		{
			return;
		}
		// Ids come out in HashSet iteration order, not sorted: for {7, 3} the value may be "3,7"
		// or "7,3".
		StringBuilder ids = new StringBuilder();
		for ( Integer id : selection )
		{
			if ( ids.length() > 0 ) ids.append( "," );
			ids.append( id );
		}
		// final because the anonymous thread below captures rp.
		final RequestParams rp = new RequestParams();
		rp.put( "project", projectName );
		rp.put( "phone_id", appState.getDeviceId_2() );
		rp.put( "categories", ids.toString() );
		LogHelper.debug( TAG, "uploadCategories, categories: " + ids );

		new Thread()
		{
			@Override
			public void run()
			{
				// SyncHttpClient blocks its calling thread until the response is handled, which is
				// why the post runs inside its own Thread; the handler callbacks run on that same
				// thread.
				new SyncHttpClient( 80, 443 ).post( URL, rp, new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess( int statusCode, Header[] headers, byte[] response )
					{
						LogHelper.debug( TAG, "onSuccess, status: " + statusCode );
					}

					@Override
					public void onFailure( int statusCode, Header[] headers, byte[] responseBody, Throwable error )
					{
						LogHelper.debug( TAG, "onFailure, status: " + statusCode + ", error: " + error );
					}
				} );
			}
		}.start();
	}
}
