package com.aldadex.general.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.FileProvider;
import android.widget.Toast;
import com.aldadex.general.R;
import com.aldadex.general.badgeListener.BadgeListener;
import com.aldadex.general.cme.objects.CMESelfTestAnswer;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.DownloadableFile;
import com.aldadex.general.objects.Holder;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.pdfViewer.PdfViewer;
import com.aldadex.general.projects.Project;
import com.aldadex.general.threads.DownloadJob;
import com.aldadex.general.threads.ParseJob;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Application object that owns the per-project caches, the shared background job queue and the
 * helpers that map file names to the current project's storage. Most accessors lock on this
 * instance, so they share one monitor with downloadFiles().
 */
public class Global extends MultiDexApplication
{
	public static String sDefSystemLanguage;
	
	private ConfigList cl;
	protected HomeConfig hc;
	protected SlideMenuConfig slideMenuConfig;

	private BadgeListener badgeListener;
	
	// Set once to signal that the upload thread should be started
	private boolean shouldStartUploadThread;
		
	private JobManager jobManager;

	private HashSet<Integer> schemeIds;
	private HashSet<Integer> abstractIds;
	private HashMap<Integer, PdfObject> eventsMap;
	private HashMap<Integer, HashSet<Integer>> blockToEventIds;
	private HashMap<Integer, NameObject> nameObjectsList;
	
	private ArrayList<Project> projectList;
	private ArrayList<Project> downloadedProjectList;
	private ArrayList<AppUser> downloadedProjectListAppUsers;
	
	private ArrayList<Integer> authorsFavoriteList;
	private ArrayList<Holder> favoritesList;
	
	private HashSet<Integer> updatedSchemeIDs;
	private HashSet<Integer> updatedAuthorIDs;
	private HashSet<String> updatedExhibitorIDs;
	private HashSet<String> updatedExhibitorIDsWithLogo;
	
	private HashSet<String> parsedFiles;
	
	private ArrayList<MapObject> mapList;
	private ArrayList<MapRoomObject> mapRoomList;
	private HashSet<String> mapRoomIds;
	
	private ArrayList<ExhibitorObject> exhibitorList;
	private ArrayList<ExhibitorObject> exhibitorFavoritesList;
	private ArrayList<ExhibitorObject> exhibitorsWithLogo;
	
	private ArrayList<Diagnose> diagnosesFavoriteList;
	private HashMap<String,ArrayList<NameObject>>  attendersList;
	private HashMap<String,ArrayList<NameObject>> attendersFavoriteMap;
	
	private HashSet<String> exhibitorQuizCompanyIds;

	private ArrayList<Note> noteList;

	private ArrayList<ExhibitorObject> aboutInfoList;	
	private ArrayList<ExhibitorObject> humorFoodList;

	private ArrayList<MyEventObject> myEventList;
	
	private ArrayList<FormSectionObject> formList;
	
	private HashMap<String, Integer> unconferenceMap;
	private HashMap<String, Boolean> notUploadedUnconferenceMap;
	
	private SettingsList sl;
	
	protected Gson gson;
	
	public ArrayList<CMESelfTestAnswer> getAnsweredSelfTests(String projectName) 
	{
		ArrayList<CMESelfTestAnswer> results = new ArrayList<CMESelfTestAnswer>();
		
		SharedPreferences prefs = getSharedPreferences();
		
		// Answers are stored per project under one key. A missing key reads as "" and yields an
		// empty list rather than null.
		String answeredSelfTestsJson = prefs.getString("ANSWERED_SELF_TESTS_" + projectName, "");
		
		LogHelper.debug("Global", "Answered self tests: " + answeredSelfTestsJson + "\nlength: " + answeredSelfTestsJson.length());
		
		if (answeredSelfTestsJson.length() > 0)
		{
			results = gson.fromJson(answeredSelfTestsJson, new TypeToken<ArrayList<CMESelfTestAnswer>>(){}.getType());
		}
		
		return results;
	}

	public HashSet<Integer> getAnsweredSelfTestsIds(String projectName) 
	{
		HashSet<Integer> results = new HashSet<Integer>();
		
		SharedPreferences prefs = getSharedPreferences();
		
		String answeredSelfTestsJson = prefs.getString("ANSWERED_SELF_TESTS_" + projectName, "");
		
		LogHelper.debug("Global", "Answered self tests: " + answeredSelfTestsJson + "\nlength: " + answeredSelfTestsJson.length());
		
		if (answeredSelfTestsJson.length() > 0)
		{
			// Ids go into a set, so two answers for the same self test give one entry.
			ArrayList<CMESelfTestAnswer> answers = gson.fromJson(answeredSelfTestsJson, new TypeToken<ArrayList<CMESelfTestAnswer>>(){}.getType());
			
			for (CMESelfTestAnswer answer : answers)
			{
				results.add(answer.getSelfTestId());
			}
		}
		
		return results;
	}
	
	public void setAnsweredSelfTests(ArrayList<CMESelfTestAnswer> list, String projectName) 
	{
		SharedPreferences.Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putString("ANSWERED_SELF_TESTS_" + projectName, gson.toJson(list, new TypeToken<ArrayList<CMESelfTestAnswer>>() {}.getType()));
		// commit() writes synchronously, so a read right after this call sees the new list.
		prefsEditor.commit();
	}
	
	/**
	 * Drops every cached list, map and config so they can be rebuilt. The job queue, gson, the
	 * inner project and the upload flag are kept.
	 */
	public void resetAllFields() 
	{
		schemeIds = null;
		abstractIds = null;
		eventsMap = null;
		blockToEventIds = null;
		nameObjectsList = null;
		projectList = null;
		downloadedProjectList = null;
		downloadedProjectListAppUsers = null;
		authorsFavoriteList = null;
		favoritesList = null;
		updatedSchemeIDs = null;
		updatedAuthorIDs = null;
		updatedExhibitorIDs = null;
		updatedExhibitorIDsWithLogo = null;
		parsedFiles = null;
		mapList = null;
		mapRoomList = null;
		mapRoomIds = null;
		exhibitorList = null;
		exhibitorFavoritesList = null;
		exhibitorsWithLogo = null;
		diagnosesFavoriteList = null;
		attendersList = null;
		attendersFavoriteMap = null;
		exhibitorQuizCompanyIds = null;
		noteList = null;
		aboutInfoList = null;
		humorFoodList = null;
		myEventList = null;
		formList = null;
		unconferenceMap = null;
		
		notUploadedUnconferenceMap = null;
		
		sl = null;
		cl = null;
		
		hc = null;
		slideMenuConfig = null;
		badgeListener = null;
		
		// attendersList is the one field that ends up non-null: an empty map instead of null.
		attendersList = new HashMap<String, ArrayList<NameObject>>();
	}
	
	/**
	 * Returns true once if the upload thread should be started and resets the flag afterwards
	 * @return
	 */
	public synchronized boolean shouldStartUploadThread()
	{
		
		if (shouldStartUploadThread)
		{
			shouldStartUploadThread = false;
			
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
	private void configureJobManager()
	{
		long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
		
		final int minConsumerSize = 1;
		
		final int maxConsumerSize;
		final int loadFactor;
		
		// Integer megabytes of heap decide the queue size. For example, a 268435456-byte heap
		// gives 256, so up to 3 consumers with load factor 2. A heap of 50 MB or less gets a
		// single consumer, so downloads run one at a time.
		if (maxMemory <= 50)
		{
			maxConsumerSize = 1;
			loadFactor = 1;					
		}
		else
		{
			maxConsumerSize = 3;
			loadFactor = 2;
		}
		
		// The custom logger drops every message and reports debug as off, which keeps the job
		// queue from writing to the log.
		Configuration configuration = new Configuration.Builder(this)
			.customLogger(new CustomLogger() 
			{
		    
				private static final String TAG = "JOBS";
		    
				@Override
				public boolean isDebugEnabled() 
				{
					return false;
		    }
		
				@Override
				public void d(String text, Object... args) 
				{
				}
		
				@Override
				public void e(Throwable t, String text, Object... args) 
				{
				}
		
				@Override
				public void e(String text, Object... args) 
				{
				}
		
				@Override
				public void v(String text, Object... args) 
				{
				}
			})
			.minConsumerCount(minConsumerSize)//always keep at least one consumer alive
			.maxConsumerCount(maxConsumerSize)
			.loadFactor(loadFactor)
			.consumerKeepAlive(60)//wait 1 minute
			.build();
		
		jobManager = new JobManager(configuration);
		
	}
	
	public synchronized JobManager getJobManager()				
	{
		if (jobManager == null)
		{
			configureJobManager();			
		}
		
		return jobManager;
	}
	
	public void downloadFiles(ArrayList<DownloadableFile> downloadableFileList, String projectName, String from) 
	{
		// This locks the same monitor as the synchronized addDownloadJob overloads. Java locks are
		// reentrant, so calling them from inside this block does not deadlock.
		synchronized (this) 
		{
			for (DownloadableFile file : downloadableFileList) 
			{
				// Only the last path segment is used to find the local copy, so "a/b/c.pdf" is
				// checked as "c.pdf". With no slash, lastIndexOf gives -1 and the whole path is
				// kept.
				File fDownload = getFile(file.getFilepath().substring(file.getFilepath().lastIndexOf("/")+1), projectName);						
				
				// A missing local file reports lastModified() as 0, so any server date after the
				// epoch queues a download.
				Date realFileDate = new Date(fDownload.lastModified());
				
				if (file.getLastModified().after(realFileDate))
				{
					// The server path gets a leading "/" and the job is forced, with no listener.
					addDownloadJob("/" + file.getFilepath(), projectName, from, true, file.isFromAtlas(), file.getSha256Checksum(), file.getMd5Checksum(), null);
				}				
				
				
			}
		}
	}
	
	public synchronized void addDownloadJob(final String filepath, final String projectName, final DownloadJob.OnDownloadListener downloadListener)
	{
		LogHelper.debug("Global", "addDownloadJob(): " + filepath);
		
		// Each enqueue method creates the queue lazily under the instance lock, so it works even
		// before getJobManager() is called. Concurrent callers still end up with a single
		// JobManager.
		if (jobManager == null)
		{
			configureJobManager();
		}
		
		int priority = getPriorityFromFilename(filepath);
		
		jobManager.addJobInBackground(new DownloadJob(filepath, projectName, this, downloadListener, priority));	
	}
	
	public synchronized void addDownloadJob(final String filepath, final String projectName, final String from, final boolean forced, final DownloadJob.OnDownloadListener downloadListener)
	{
		LogHelper.debug("Global", "addDownloadJob(): " + filepath);
		
		if (jobManager == null)
		{
			configureJobManager();
		}
		
		int priority = getPriorityFromFilename(filepath);
		
		// This overload always passes empty checksums.
		jobManager.addJobInBackground(new DownloadJob(filepath, projectName, from, false, "", "", forced, this, downloadListener, priority));	
	}
	
	public synchronized void addDownloadJob(final String filepath, final String projectName, final String from, final boolean forced, final boolean fromAtlas, final String sha256Checksum, final String md5Checksum, final DownloadJob.OnDownloadListener downloadListener)
	{
		LogHelper.debug("Global", "addDownloadJobForced(): " + filepath);
		
		if (jobManager == null)
		{
			configureJobManager();
		}
		
		int priority = getPriorityFromFilename(filepath);
		
		jobManager.addJobInBackground(new DownloadJob(filepath, projectName, from, forced, sha256Checksum, md5Checksum, fromAtlas, this, downloadListener, priority));	
	}
	
	/**
	 * Matching ignores case. For example, "/Data.JSON" gets priority 50, "/logo.PNG" gets 20, and
	 * any other file gets 10. This puts config files ahead of images, and images ahead of
	 * everything else.
	 */
	private int getPriorityFromFilename(String filepath)
	{
		filepath = filepath.toLowerCase();
		
		int priority = 10;
		
		if (filepath.endsWith(".plist") || filepath.endsWith(".json"))
		{
			priority = 50;
		}
		else if (filepath.endsWith(".png") || filepath.endsWith(".jpg") || filepath.endsWith(".jpeg"))
		{
			priority = 20;
		}
		
		return priority;
	}
	
	public synchronized void addParseJob(final String filepath, final String projectName)
	{
		if (jobManager == null)
		{
			configureJobManager();
		}
		
		jobManager.addJobInBackground(new ParseJob(filepath, projectName, this));
	}
	
	public synchronized void cancelAllDownloadJobsForProject(String mProject)
	{
		// clear() runs on an AsyncTask worker rather than on the calling thread.
		new AsyncTask()
		{
			@Override
			protected Object doInBackground(Object... params)
			{
				jobManager.clear();
				
				return null;
			}
			
		}.execute();
	}
	
	private long splashTime;
	
	public synchronized long getSplashTime()
	{
		return splashTime;
	}

	private Project mInnerProject;
	
	public Project getInnerProject()
	{
		return mInnerProject;
	}
	
	public void setInnerProject(Project project)
	{
		SharedPreferences.Editor mainPrefsEditor = getSharedPreferencesRoot().edit();
		
		if (project != null)
		{
			// The project is kept as JSON in the root preferences. Passing null removes the key
			// instead of storing "null".
			mainPrefsEditor.putString("mInnerProject", gson.toJson(project));
		}
		else
		{
			mainPrefsEditor.remove("mInnerProject");
		}
		
		mainPrefsEditor.commit();
		
		LogHelper.debug("Global", "setInnerProject(), mInnerProject: " + getSharedPreferencesRoot().getString("mInnerProject", null));
		
		mInnerProject = project;
		
		// Users are loaded only after mInnerProject has been assigned.
		loadLoggedInUsers(getSharedPreferences());		
	}
	
	public synchronized String getStoragePath()				
	{
		// Each project's files live in a subfolder of the app's private files directory, named
		// after the project.
		return getBaseContext().getFilesDir().getAbsolutePath() + "/" + getProjectName();
	}

	public synchronized String getStoragePath(String projectName)				
	{
		return getBaseContext().getFilesDir().getAbsolutePath() + "/" + projectName;
	}
	
	public synchronized String getRootStoragePath()				
	{
		return getBaseContext().getFilesDir().getAbsolutePath();
	}
	
	public synchronized FileOutputStream getFileOutputStream(String path) throws FileNotFoundException					
	{
		return new FileOutputStream(getStoragePath() + "/" + path);
	}	
	
	public synchronized FileOutputStream getFileOutputStream(String path, String projectName) throws FileNotFoundException					
	{
		return new FileOutputStream(getStoragePath(projectName) + "/" + path);
	}
	
	public synchronized FileOutputStream getRootFileOutputStream(String path) throws FileNotFoundException					
	{
		return new FileOutputStream(getRootStoragePath() + "/" + path);
	}
	
	public synchronized FileInputStream getFileInputStream(String path) throws FileNotFoundException					
	{
		return new FileInputStream(getStoragePath() + "/" + path);
	}
	
	public synchronized FileInputStream getFileInputStream(String path, String projectName) throws FileNotFoundException					
	{
		return new FileInputStream(getStoragePath(projectName) + "/" + path);
	}
	
	public synchronized File getFile(String path) throws FileNotFoundException					
	{
		return new File(getStoragePath(), path);
	}
	
	public synchronized File getFile(String path, String projectName)					
	{
		return new File(getStoragePath(projectName), path);
	}
	
	/**
	 * The lookup order is language+version, then version, then language, then the plain name. For
	 * "home.json" with language "de" and version code 42, the first candidate is
	 * "home_android_v42_de.json". When none of the variants exists, the plain File is returned
	 * whether it exists or not.
	 */
	public synchronized File getFileWithAppVersionAndOrLanguage(String path, String projectName)					
	{
		String filepathWithVersion = insertAppVersionExtension(path);
		String filepathWithLanguage = insertLanguageExtension(path);
		
		String filepathWithLanguageAndVersion = insertLanguageExtension(filepathWithVersion);
		
		File fileWithAppVersionAndLanguage = getFile(filepathWithLanguageAndVersion, projectName);
		File fileWithAppVersion = getFile(filepathWithVersion, projectName);
		File fileWithLanguage = getFile(filepathWithLanguage, projectName);
		
		LogHelper.debug("Global", "getFileWithAppVersionAndOrLanguage, fVersionAndLang: " + fileWithAppVersionAndLanguage);
		LogHelper.debug("Global", "getFileWithAppVersionAndOrLanguage, fLang: " + fileWithLanguage);
		LogHelper.debug("Global", "getFileWithAppVersionAndOrLanguage, fVersion: " + fileWithAppVersion);
		
		if (fileWithAppVersionAndLanguage.exists())
		{
			return fileWithAppVersionAndLanguage;
		}
		else if (fileWithAppVersion.exists())
		{
			return fileWithAppVersion;
		}
		else if (fileWithLanguage.exists())
		{
			return fileWithLanguage;
		}
		
		return getFile(path, projectName);
	}
	
	/**
	 * The result is either a File or an Integer raw resource id, so callers must check the type.
	 * For each variant, a file on disk wins over a bundled resource. A resource id of 0 counts as
	 * absent. When nothing is found, the non-existent default File is returned.
	 */
	public synchronized Object getFileOrRawWithAppVersionAndOrLanguage(String path, String projectName)					
	{
		String filepathWithVersion = insertAppVersionExtension(path);
		String filepathWithLanguage = insertLanguageExtension(path);
		
		String filepathWithLanguageAndVersion = insertLanguageExtension(filepathWithVersion);
		
		File fileWithAppVersionAndLanguage = getFile(filepathWithLanguageAndVersion, projectName);
		File fileWithAppVersion = getFile(filepathWithVersion, projectName);
		File fileWithLanguage = getFile(filepathWithLanguage, projectName);
		File fileDefault = getFile(path, projectName);
		
		int versionAndLanguageResourceId = getResourceIDFromRaw(filepathWithLanguageAndVersion);
		int versionResourceId = getResourceIDFromRaw(filepathWithVersion);
		int languageResourceId = getResourceIDFromRaw(filepathWithLanguage);
		int defaultId = getResourceIDFromRaw(path);
		
		if (fileWithAppVersionAndLanguage.exists())
		{
			return fileWithAppVersionAndLanguage;
		}
		else if (versionAndLanguageResourceId != 0)
		{
			return versionAndLanguageResourceId;
		}
		else if (fileWithAppVersion.exists())
		{
			return fileWithAppVersion;
		}
		else if (versionResourceId != 0)
		{
			return versionResourceId;
		}
		else if (fileWithLanguage.exists())
		{
			return fileWithLanguage;
		}
		else if (languageResourceId != 0)
		{
			return languageResourceId;
		}
		else if (fileDefault.exists())
		{
			return fileDefault;
		}
		else if (defaultId != 0)
		{
			return defaultId;
		}
		
		return fileDefault;
	}
	
	public synchronized File getRootFile(String path) throws FileNotFoundException					
	{
		LogHelper.debug("Global", "Filename: " + path);
		
		return new File(getRootStoragePath(), path);
	}
	
	private String insertLanguageExtension(String fileName)
	{
		LogHelper.debug("Global", "insertLanguageExtension, hasLanguage(sDefSystemLanguage): " + hasLanguage(sDefSystemLanguage));
		
		// The language infix is added only when a system language is set, it differs from
		// default_language, the project supports it, and the name has a dot.
		if (sDefSystemLanguage != null && !sDefSystemLanguage.equals(getString(R.string.default_language)) && hasLanguage(sDefSystemLanguage) && fileName.contains("."))
	    {
	    	int dotIndex = fileName.lastIndexOf(".");											    	
	    	
	    	String infix = "_" + sDefSystemLanguage;
	    	
	    	if (!fileName.contains(infix))
			{
	    		// The infix goes before the last dot. For example, "a.b.json" with "fr" becomes
	    		// "a.b_fr.json". The contains check keeps the infix from being added twice.
	    		fileName = fileName.substring(0, dotIndex) + infix + fileName.substring(dotIndex);
	    	}					    	
	    }
		
		return fileName;
	}
	
	private String insertAppVersionExtension(String fileName) 
	{
	    if (fileName.contains(".")) 
	    {
	        int dotIndex = fileName.lastIndexOf(".");                                         
	
	        // For example, version code 42 turns "info.pdf" into "info_android_v42.pdf".
	        String infix = "_android_v" + getVersionCode();
	
	        
	        if (!fileName.contains(infix)) 
	        {
	            fileName = fileName.substring(0, dotIndex) + infix + fileName.substring(dotIndex);
	        }
	    }
	    return fileName;
	}
	
	private boolean hasLanguage(String language)
	{
		if (sDefSystemLanguage != null)
		{
			// This returns false whenever no system language is set.
			return getSL(getProjectName()).getSupportedLanguages().contains(sDefSystemLanguage);
		}
		
		return false;
	}
	
	public synchronized String getIOSName()				
	{
		return "android";		
	}
	
	
	
	public synchronized SharedPreferences getSharedPreferences(String name)			
	{
		return getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	/**
	 * Each project has its own preferences file, named after getProjectName(). The root file is
	 * named by the project_name resource instead.
	 */
	public synchronized SharedPreferences getSharedPreferences()			
	{
		LogHelper.debug("Global", "getSharedPreferences(), project: " + getProjectName());
		
		return getSharedPreferences(getProjectName(), Context.MODE_PRIVATE);
	}
	
	public synchronized SharedPreferences getSharedPreferencesRoot()			
	{
		return getSharedPreferences(getResources().getString(R.string.project_name), Context.MODE_PRIVATE);
	}
	
	public void openPDFInternal(File file, String title, Activity activity)
	{	    	
		LogHelper.debug("Global", "openPDFInternal(), file: " + file.getAbsolutePath());
		
		Intent intent = new Intent(activity, PdfViewer.class);
		
		intent.putExtra("PDF_FILE_PATH", file.getAbsolutePath());
		intent.putExtra("PDF_TITLE", title);
		
		activity.startActivity(intent);	    	
	}
    	
    public void openPDFInExternal(File file, Activity activity)
    {
    	LogHelper.debug("Global", "openPDFInExternal()");
    	LogHelper.debug("Global", "Filepath: " + file.getAbsolutePath() + ", filename: " + file.getName());
    	    	
    	if (file.exists())
    	{
    		// The PDF is copied into the public Downloads folder under a "tmp_*.pdf" name so that
    		// an outside viewer can read it.
    		File target = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    		
    		target.mkdirs();
    	    
	    	File tempFile = null;
			try 
			{
				tempFile = File.createTempFile("tmp_", ".pdf", target);
				// Only the file name is used. The source is read from the current project's
				// storage, not from the file's own path.
				FileInputStream fis = getFileInputStream(file.getName());									
				
				LogHelper.debug("Global", "appState.getFileInputStream(): " + getStoragePath() + "/" + file.getName());
													
				copyFile(fis, new FileOutputStream(tempFile));
			} catch (IOException e1) 
	        {
				e1.printStackTrace();
	        }
	    					
	    	// tempFile stays null only when createTempFile threw.
	    	if (tempFile != null)
	    	{
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
														
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				{
				    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				    final Uri contentUri = FileProvider.getUriForFile(
				                getContext(), 
				                activity.getApplicationContext()
				                        .getPackageName() + ".provider", 
				                       tempFile);
				    intent.setDataAndType(contentUri, "application/pdf");
				}
				else
				{
					intent.setDataAndType(Uri.fromFile(tempFile), "application/pdf");
					
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				
				LogHelper.debug("Global", "tmpFile: " + tempFile.getAbsolutePath());
				
				try 
				{
					activity.startActivity(intent);					
			    } 
				catch (ActivityNotFoundException e) 
			    {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(R.string.pdf_no_reader);
					builder.setMessage(R.string.pdf_please_install);
					
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							try
							{
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader")));
							} catch (android.content.ActivityNotFoundException anfe)
							{
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.adobe.reader")));
							}
						}
					});
					
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();							
						}
					});
					
					AlertDialog alert = builder.create();
					alert.show();	                					                	
	            }
			}
	    	else
	    	{
	    		Toast.makeText(activity, R.string.pdf_error_title, Toast.LENGTH_LONG).show();
	    	}	    	
    	}
    	else
    	{	    		
    		String fileName = file.getName();
    		
			// Raw resource names cannot start with a digit, so such names are looked up with an
			// "about_" prefix. For example, "3info.pdf" becomes "about_3info.pdf".
			if (fileName.length() > 0 && Character.isDigit(fileName.charAt(0)))
			{
				// Resource file starting with digits -> fix			
				fileName = "about_" + fileName;
			}
			
			int drawableResourceId = getResourceIDFromRaw(fileName);
			
			LogHelper.debug("Global", "Filename: " + fileName);
			LogHelper.debug("Global", "drawableResourceId: " + drawableResourceId);
			
			if (drawableResourceId != 0)
			{
	    		try
				{
	    			InputStream ims = null;
			    	
					ims = getResources().openRawResource(drawableResourceId);
					// The bundled copy goes to the external storage root, not to Downloads.
					File target = Environment.getExternalStorageDirectory();
					
					target.mkdirs();
					
					File tempFile = null;
					tempFile = File.createTempFile("tmp_", ".pdf", target);
					copyFile(ims, new FileOutputStream(tempFile));
					
					if (tempFile != null)
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
																
						
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						{
						    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						    
						    final Uri contentUri = FileProvider.getUriForFile(
						                getContext(), 
						                activity.getApplicationContext()
						                        .getPackageName() + ".provider", 
						                       tempFile);
						    intent.setDataAndType(contentUri, "application/pdf");
						}
						else
						{
							intent.setDataAndType(Uri.fromFile(tempFile), "application/pdf");
							
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
						
						try 
						{
							activity.startActivity(intent);					
					    } 
						catch (ActivityNotFoundException e) 
					    {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setTitle(R.string.pdf_no_reader);
							builder.setMessage(R.string.pdf_please_install);
							
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									try
									{
										activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader")));
									} catch (android.content.ActivityNotFoundException anfe)
									{
										activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.adobe.reader")));
									}
								}
							});
							
							builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();							
								}
							});
							
							AlertDialog alert = builder.create();
							alert.show();	                					                	
			            }	    						
					}	    						
					
				}
				catch (IOException e)
				{
					// Any failure to read or copy the bundled PDF shows the restart_with_internet
					// message.
					Toast.makeText(activity, R.string.restart_with_internet, Toast.LENGTH_LONG).show();						
				}
			}
			else
			{
				Toast.makeText(activity, R.string.restart_with_internet, Toast.LENGTH_LONG).show();
			}	    		
    	}	    	
    }   
    
    public File getPresentation(Presentation presentation)
	{
		File file = null;
		
		// An empty file name returns null. Otherwise only the part after the last "/" is looked up
		// in the current project's storage.
		if (presentation.getFilename().length() > 0)
		{				
			file = new File(getStoragePath(), presentation.getFilename().substring(presentation.getFilename().lastIndexOf("/")+1));			
		}
		
		return file;
	}
}
