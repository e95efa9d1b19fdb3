package com.aldadex.general.global;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.support.multidex.MultiDexApplication;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.bonesupport.counter.Counter;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.bonesupport.timer.BoneSupportTimer;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.diagnoseList.DiagnoseListViewNew;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.scrollView.FormScrollViewActivity;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.helper.PatientHelper;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.localWebViewer.LocalWebViewer;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.mapView.mapChooser.MapChooseListView;
import com.aldadex.general.movement.MovementCredentialsFragment;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.operation.OperationListView;
import com.aldadex.general.operation.calculator.CPUPCalculator;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.quizwalk.QuizListView;
import com.aldadex.general.settings.SettingsListView;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.videoPlayer.VideoPlayer;
import com.aldadex.general.webBrowser.WebBrowser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import se.simbio.encryption.Encryption;

public class Global extends MultiDexApplication
{
	private Encryption encryption;
	
	public enum GAScreenName {
		HOME("Home"), PROGRAM("Program"), INFO("Info"), EXHIBITOR("Exhibitor"), MY_EVENT("My Meeting"), MAP("Map"), CME("CME"), 
		SPEAKER("Speakers"), ABSTRACTS("Abstracts"), ATTENDERS("Attenders"), SPLASH("Splash"), SLIDING_MENU("Sliding Menu");

		private final String text;

	    private GAScreenName(String text) {
	        this.text = text;
	    }
	    
	   @Override
	    public String toString() {
	        return text;
	    }
	}
	
	public enum GAClickName {
		HOME("Home"), PROGRAM("Program"), INFO("Info"), EXHIBITOR("Exhibitor"), MY_EVENT("My Meeting"), MAP("Map"), CME("CME"), 
		SPEAKER("Speakers"), ABSTRACTS("Abstracts"), ATTENDERS("Attenders"), SPLASH("Splash"), BECAME_ACTIVE("Became Active"), SLIDING_MENU("Sliding Menu"),
		PROJECT("Project"), SPONSOR("Sponsor"), CPUP("CPUP"), ACTA("ACTA"), PATIENT("Patient");

		private final String text;

	    private GAClickName(String text) {
	        this.text = text;
	    }
	    
	   @Override
	    public String toString() {
	        return text;
	    }
	}
	
	public enum updateListTag {
		schedule, exhibitors, authors
	}
	
	public enum TrackerName {
		APP_TRACKER, GLOBAL_TRACKER
	}    

	private static SyncHttpClient syncClient = new SyncHttpClient(true, 80, 443);

	private String medinetCookie;
	private String medinetUsername, medinetPassword;
	private String centuriUsername, centuriPassword;
	
	public void pushInfoObject(ExhibitorObject eo, final SlidingMenuActivity act, boolean listAll)
	{
		LogHelper.debug("Global", "pushInfoObject: " + eo);
		if(eo == null)
		{
			return;
		}
		

		if(eo.getType().equals("M"))
		{
			if(getMapList(getProjectName()).size() > 1)
			{
				Intent intent = new Intent(act, MapChooseListView.class);
				act.startActivity(intent);
			}
			else
			{
				Intent map = new Intent(act, MapMain.class);
				act.startActivity(map);
			}
			
		} else if(eo.getType().equals("GM")) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(eo.getRoom()));
			act.startActivity(browserIntent);
		} else if(eo.getType().equals("E"))
		{
			Intent intent = new Intent(act, ExhibitorInner.class);
			intent.putExtra("exh", eo);
			intent.putExtra("fromAbout", true);
			act.startActivity(intent);
		}
		else if(eo.getType().equals("A"))
		{
			Intent intent = new Intent(act, ExhibitorInner.class);
			intent.putExtra("exh", eo);
			intent.putExtra("fromAbout", true);
			intent.putExtra("fromAboutHideImageAndSlogan", true);
			act.startActivity(intent);
		}
		else if(eo.getType().equals("F") || eo.getType().equals("Quiz") || eo.getType().equals("QuizModal")){
			Intent intent = new Intent(act, FormScrollViewActivity.class);
			if(eo.getRoom() != null && eo.getRoom().length() > 0)intent.putExtra("form_name", eo.getRoom());
			if(eo.getType().equals("F")){
				intent.putExtra("form_type", 0);
			}else if (eo.getType().equals("Quiz") || eo.getType().equals("QuizModal")){
				intent.putExtra("form_type", 1);	
			}
			intent.putExtra("form_title", eo.getTitle());
			act.startActivity(intent);
		}
		else if(eo.getType().equals("L"))
		{
			Intent intent = new Intent(act, InfoListView.class);
			String room = eo.getRoom();
			
			if(room.startsWith("/"))
			{
				addDownloadJob(room, getProjectName(), null);
				room = room.substring(1).replace(getProjectName() + "_", "");
			}
			
			intent.putExtra("list", PlistHelper.parseAboutList(room, getProjectName(), this));
			intent.putExtra("title", eo.getTitle());
			intent.putExtra("use_only_list", listAll);
			act.startActivity(intent);
		}
		
		else if(eo.getType().equals("PDF"))
		{
			try {
				openPDFInternal(getFile(eo.getRoom().replaceFirst("/", "")), eo.getTitle(), act);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		else if(eo.getType().equals("WWW") || eo.getType().equals("REG"))
		{
			String url;
			if(eo.getRoom().startsWith("http://") || eo.getRoom().startsWith("https://"))
			{
				url = eo.getRoom();
			}
			else
			{
				url = "http://" + eo.getRoom();
			}
				
			Intent intent = new Intent(act, WebBrowser.class);
			intent.putExtra("url", url);
			intent.putExtra("title", eo.getTitle());
			act.startActivity(intent);
		}
		else if (eo.getType().equals("HTML")) {
			
			
			Intent intent = new Intent(act, LocalWebViewer.class);
			intent.putExtra("url", eo.getRoom());
			intent.putExtra("title", eo.getTitle());
			act.startActivity(intent);
		}
		else if (eo.getType().equals("ABSTRACTS")) {
			Intent intent = new Intent(act, AbstractListView.class);
			intent.putExtra("listType", ListType.ABSTRACTS);
			act.startActivity(intent);
		}
		else if (eo.getType().equals("PEOPLE")) {
			String fileName = eo.getRoom().replaceFirst("/", "");
			LogHelper.debug("Global", "Filename: " + fileName);
			if(getAttendersList(fileName, getProjectName()) == null || getAttendersList(fileName, getProjectName()).size() == 0)
			{
				Toast.makeText(this, getString(R.string.file_missing) + ". " + getString(R.string.check_back_later), Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(act, AttendersListView.class);
			intent.putExtra("listType", ListType.ATTENDERS);
			intent.putExtra("title", eo.getTitle());
			intent.putExtra("Object", fileName);
			act.startActivity(intent);
		}
		else if(eo.getType().equals("SETTINGS"))
		{
			Intent intent = new Intent(act, SettingsListView.class);
		    intent.putExtra("list", getSettingsList(getProjectName()));
		    intent.putExtra("title", getString(R.string.settings));
		    act.startActivity(intent);
		}
		else if (eo.getType().equals("useExhibitorQuiz")){
			Intent intent = new Intent(act, QuizListView.class);
		    intent.putExtra("title", getString(R.string.quiz_walk));
		    act.startActivity(intent);
		}
		else if (eo.getType().equals("DIAGNOSE")) {			    
		    Intent intent = new Intent(act, DiagnoseListViewNew.class);
		    intent.putExtra("title", eo.getTitle());
            intent.putExtra("filename", eo.getRoom().replaceFirst("/", ""));
		    act.startActivity(intent);
		}
		else if (eo.getType().equals("DIAGNOSE_FAV")) {			    
		    Intent intent = new Intent(act, DiagnoseListViewNew.class);
		    intent.putExtra("title", eo.getTitle());
		    intent.putExtra("isFavorites", true);
		    act.startActivity(intent);
		}
		else if (eo.getType().equals("VIDEO")) {			    
		    Intent intent = new Intent(act, VideoPlayer.class);
		    String filePath = eo.getRoom().startsWith("/") ? eo.getRoom().replaceFirst("/", "") : eo.getRoom();
            intent.putExtra(VideoPlayer.FILE_NAME, filePath);
		    intent.putExtra("title", eo.getTitle());
		    act.startActivity(intent);
		}
		else if (eo.getType().equals("IMAGE")) {			    
		    Intent intent = new Intent(act, FullScreenImage.class);
		    intent.putExtra("image_path", eo.getRoom().replaceFirst("/", ""));
		    act.startActivity(intent);
		}
		else if (eo.getType().equals("MY_OPERATION")) {			    
		    OperationConfig oc = PatientHelper.getOperationConfig("operation.plist", getProjectName(), this);
		    LogHelper.debug("Global", "--- oc: " + oc);
		    if(oc != null) {
			    Intent intent = new Intent(act, OperationListView.class);
			    intent.putExtra("OPERATION_CONFIG_", oc);
			    intent.putExtra("title", eo.getTitle());
			    if(oc.getInfoPlistName().length() > 0) {
			    	intent.putExtra("OPERATION_INFO_LIST", PlistHelper.parseAboutList(oc.getInfoPlistName(), getProjectName(), this));
			    }
			    LogHelper.debug("Global", "--- oc, title: " + oc.getTitle());
			    LogHelper.debug("Global", "--- oc, list: " + oc.getChoosedOperations().size());
			    act.startActivity(intent);
		    }
		} else if (eo.getType().equals("CPUP_CALCULATOR")) {			    
		    Intent intent = new Intent(act, CPUPCalculator.class);
		    act.startActivity(intent);
		} 
		else if (eo.getType().equals("TIMER_BS")) {			    
		    Intent intent = new Intent(act, BoneSupportTimer.class);
		    intent.putExtra("title", eo.getTitle());
		    act.startActivity(intent);
		}
	}	
	
	private class SlidingMenuAdapter extends ArrayAdapter<HomeButton> 
	{
		private ArrayList<HomeButton> mList;
		private View.OnClickListener listener, listenerFromCurrentAct;
		private LayoutInflater mInflater;
	    private Global appState;
	    private SettingsList sl;
	
	public SlidingMenuAdapter(Context context, int textViewResourceId, ArrayList<HomeButton> mList, View.OnClickListener listener, View.OnClickListener listenerFromCurrentAct)
	{
		super(context, textViewResourceId);
		this.mList = mList;
		this.listener = listener;
		this.listenerFromCurrentAct = listenerFromCurrentAct;
		this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		appState = ((Global)context.getApplicationContext());
		sl = appState.getSL();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.burger_menu_cell, parent, false);
			
			holder = new ViewHolder();
	        holder.title = (TextView) convertView.findViewById(R.id.slide_option_cell_title);
	        holder.image = (ImageView) convertView.findViewById(R.id.slide_option_cell_image);
	        convertView.setTag(R.id.sliding_menu_list_view, holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag(R.id.sliding_menu_list_view);
		}
		
		int color = sl.colorSlidingMenuHeaderFront;
		LightingColorFilter lcf = new LightingColorFilter(0, color);
		
		HomeButton option = mList.get(position);

        holder.title.setText(option.getLocalizedText());
        holder.title.setTextColor(color);
        
        if (option.getForegroundImage().length() > 0) {
	        holder.image.setVisibility(View.VISIBLE);
			Bitmap iconImage = appState.getBitmapFromStringWithoutDefaultAndScaleDown(option.getForegroundImage(), appState.getProjectName(), appState.getDip(25), appState.getDip(25), 1);
	        holder.image.setImageBitmap(iconImage);
	        holder.image.getDrawable().setColorFilter(lcf);
        } else {
        	holder.image.setVisibility(View.GONE);
        }
        
		if(option.isHeadSlideMenu())
		{
			int colorInt = sl.colorSlidingMenuHeaderBackground;
			if(colorInt != -1) {
				convertView.setBackgroundColor(colorInt);
			} else {
				convertView.setBackgroundColor(colorInt);
			}
			
			convertView.setOnClickListener(listenerFromCurrentAct);
		}
		else
		{
			int colorInt = sl.colorSlidingMenuMainBackground;
			if(colorInt != -1) {
				convertView.setBackgroundColor(colorInt);
			} else {
				convertView.setBackgroundColor(colorInt);
			}
			
			convertView.setOnClickListener(listener);
		}
		
		convertView.setTag(option);
		return convertView;
	}

	@Override
	public int getCount() {
		return mList.size();
	}
	
	class ViewHolder {
		TextView title;
		ImageView image;
	}
	}

	public synchronized void fetchMedinetCookie(final com.aldadex.general.callBack.Callback medinetCookieFetchedListener) {
		LogHelper.debug("fetchMedinetCookie()", "fetchMedinetCookie()");
		MovementCredentialsFragment.getMedinetCredentials(this, new com.aldadex.general.callBack.Callback() {
			
			@Override
			public void onUpdate(boolean success) {
				
			}
			
			@Override
			public void onUpdate(String result) {
				
			}
			
			@Override
			public void onUpdate(String[] values) {
				final String mUsername, mPassword;
				mUsername = values[0];
				mPassword = values[1];
				String username = mUsername;
				String password = mPassword;
				try {
					username = URLEncoder.encode(mUsername, "iso-8859-1");
					password = URLEncoder.encode(mPassword, "iso-8859-1");
					LogHelper.debug("fetchMedinetCookie()", "fetchMedinetCookie() - 2, username: " + username);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				RequestParams params = new RequestParams();
				String baseUrl = "https://schema.medinet.se/cgi-bin/doctor.pl?action=login&language=se&username=" + username + "&password=" + password + "&doctor&customer=capiomovement&doLogin=Logga+in&language=se";
				syncClient.get(baseUrl, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LogHelper.debug("fetchMedinetCookie()", "onSuccess - code: " + statusCode);
						for (Header header : headers) {
							// keep the session cookie unless it is the placeholder one
							if(header.getName().equals("Set-Cookie"))
							{
								if(!header.getValue().contains("d-schema.medinet.se-medinet-session-id=xxxxx;"))
								{
									medinetCookie = header.getValue();
								}
							}
							LogHelper.debug("fetchMedinetCookie()", "Header, key: " + header.getName() + ", value: " + header.getValue());
						}
						
						if(medinetCookieFetchedListener != null)
						{
							medinetCookieFetchedListener.onUpdate(true);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						LogHelper.debug("fetchMedinetCookie()", "onFailure - code: " + statusCode);
						if(medinetCookieFetchedListener != null)
						{
							medinetCookieFetchedListener.onUpdate(false);
						}
					}
				});
			}
		});
	}
	
	public abstract class AlwaysFileAsyncHttpResponseHandler extends FileAsyncHttpResponseHandler {
		
		public AlwaysFileAsyncHttpResponseHandler(File file, boolean append) {
			super(file, append);
		}

		public AlwaysFileAsyncHttpResponseHandler(File file) {
			super(file);
		}

		public AlwaysFileAsyncHttpResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onProgress(long bytesWritten, long totalSize) {
			super.onProgress(bytesWritten, totalSize);
		}
		
		@Override
		public boolean getUseSynchronousMode() {
		    return false;
		}
	}
	
	public synchronized String[] getCenturiUsernameAndPassowrd()
	{
		return new String[]{centuriUsername, centuriPassword};
	}
	
	public synchronized String[] getMedinetUsernameAndPassowrd() {
		return new String[]{medinetUsername, medinetPassword};
	}
	
	public synchronized void setCenturiUsernameAndPassowrd(String username, String password)
	{
		LogHelper.debug("Global", "setCenturiUsernameAndPassowrd, username: " + username);
		this.centuriUsername = username;
		this.centuriPassword = password;
	}
	
	public synchronized void setMedinetUsernameAndPassowrd(String username, String password)
	{
		LogHelper.debug("Global", "setMedinetUsernameAndPassowrd, username: " + username);
		this.medinetUsername = username;
		this.medinetPassword = password;
	}
	
	public synchronized String getMedinetCookie()
	{
		return medinetCookie;
	}
	
	public synchronized Encryption getEncryption()
	{
		if(encryption == null)
		{
			try {
				encryption = new Encryption.Builder()
			              .setIv(MovementCredentialsFragment.iv)
			              .setKey("YOUR_ENCRYPTION_KEY")
			              .setSalt("YOUR_ENCRYPTION_SALT")
			              .setKeyLength(128)
			              .setCharsetName("UTF8")
			              .setIterationCount(4096)
			              .setDigestAlgorithm("SHA1")
			              .setBase64Mode(Base64.DEFAULT)
			              .setAlgorithm("AES/CBC/PKCS5Padding")
			              .setSecureRandomAlgorithm("SHA1PRNG")
			              .setSecretKeyType("PBKDF2WithHmacSHA1")
			              .build();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		
		return encryption;
	}
	
	public void showPushMessage(String title, String message, final Pushable pushable, final SlidingMenuActivity act) {
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
    	alertDialog.setTitle(title)
		.setMessage(message)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});
    	
    	if(pushable != null) {
    		alertDialog.setNegativeButton(R.string.show, new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				homeButtonOnClick(pushable, act, GAClickName.HOME);
    				dialog.dismiss();				
    			}
    		});
    	}
    	
    	alertDialog.create().show();
	}
	
	private void chatButtonOnClick(Pushable pushable) {
		
	}
	
	private void boneSupportTimerButtonOnClick(String objectName, Pushable pushable, SlidingMenuActivity act) {
		
		Intent intent = new Intent(act, BoneSupportTimer.class);
	    intent.putExtra("title", pushable.getTitle());
	    act.startActivity(intent);
	}
	
	private Monitor monitor;
	private Counter countThread;
	
	public Monitor getMonitor() {
		return monitor;
	}
	
	public void startCountThread() {
		countThread = new Counter(monitor);
		countThread.start();
	}
	
	public void stopCountThread() {
		if(countThread != null) {
			countThread.stopThread();
		}
	}
	
	public String secondsToTimerString(long seconds) {
		if(seconds > 0) {
			long minutes = seconds/60;
			long secondsLeft = seconds%60;
			return "00:0" + minutes + ":" + (secondsLeft > 9 ? secondsLeft : "0" + secondsLeft);
		} else {
			return "00:00:00";
		}
	}
}
