/*
 * Run as its own thread, it prepares the project's local data. It records the screen diagonal,
 * creates the storage folder and empty favorite and note files, parses the settings and download
 * lists, and queues parse jobs for each list still null in Global. It then copies bundled zip
 * resources to storage when they are missing or older than lastModified and extracts them. Next it
 * uploads pending unconference answers, categories and exhibitor-scan persons, and for a few
 * project names it queues extra plist downloads. The backgroundThreadRunning flag is set true at
 * the start and cleared right after button colouring, before the parse jobs are queued and before
 * the copy and upload steps.
 */
package com.aldadex.general.threads;

import android.content.Context;
import android.util.DisplayMetrics;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorScan.ServerHelper.ExhibitorScanServerHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.json.JSONFileHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.zipper.Decompress;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class BackgroundThread extends Thread
{

	private static final String TAG = "BackgroundThread";

	private Context context;
	private Global appState;

	// stored files older than this timestamp are replaced from the bundled resources
	private long lastModified = 1141871200000l;

	public BackgroundThread( Context context, Global _appState )
	{
		this.context = context;
		appState = _appState;
	}

	@Override
	public void run()
	{
		Global appState = this.appState;
		// Settings for the current project; its flags choose between plist and Atlas JSON sources
		// below.
		SettingsList sl = appState.getSL( appState.getProjectName() );
		LogHelper.debug( TAG, "BackgroundThread, run()" );
		long time = System.nanoTime();
		appState.setBackgroundThreadRunning( true );
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Screen diagonal in inches, from pixel count over dpi on each axis. For example, 1080 px
		// / 400 dpi = 2.7 in and 1920 px / 400 dpi = 4.8 in give sqrt(7.29 + 23.04) ≈ 5.5 in.
		double x = Math.pow( dm.widthPixels / dm.xdpi, 2 );
		double y = Math.pow( dm.heightPixels / dm.ydpi, 2 );
		double screenInches = Math.sqrt( x + y );
		appState.setScreenInches( screenInches );

		String path = appState.getStoragePath();
		File folder = new File( path );
		// Makes sure the storage path exists before the zip copies below write files into it.
		folder.mkdirs();
		// Seeds each missing favorites or notes file with an empty serialized collection before
		// any later step can read it.
		checkFavoriteFilesAndNotes( appState );

		String[] filesToParse = new String[1];
		filesToParse[0] = "settings.plist";
		for ( int i = 0; i < filesToParse.length; i++ )
		{
			String file = filesToParse[i];
			LogHelper.debug( TAG, "Should parse: " + file );
			// The same file name is passed as both the source and the target name.
			PlistHelper.parseFile( file, file, appState.getProjectName(), appState );
		}

		// The download list is parsed from plist when improved download is on, and also from JSON
		// when Atlas is used and an Atlas id is set; both may run.
		if ( sl.isUseImprovedDownload() ) {
			PlistHelper.parseFile("downloadable_files.plist","downloadable_files.plist", appState.getProjectName(), appState);
		}
		LogHelper.debug( TAG, "sl.isUseAtlas(): " + sl.isUseAtlas() + ", appState.hasAtlasId(): " + appState.hasAtlasId() + ", atlasID: " + appState.getAtlasId() );
		if ( sl.isUseAtlas() && appState.hasAtlasId() )
		{
			JSONFileHelper.parseFile( "downloadable_files.json", "downloadable_files.json", appState.getProjectName(), appState );
		}

		String[] notUploadedFiles =
				{ "notUploadedUnconferenceMap.txt" };
		checkUnconferenceFile( notUploadedFiles );

		appState.colorButtons();
		// Cleared before the parse jobs are queued, so the flag covers only the synchronous
		// settings parsing and button colouring.
		appState.setBackgroundThreadRunning( false );
		System.gc();

		ArrayList<String> filesToAddToParseList = new ArrayList<String>();
		// Only lists still null get a parse job. The Atlas schedule setting decides between JSON
		// and plist for name objects and the scheme.
		if ( appState.isNameObjectsListNull() )
		{
			String nameObjectsFile = sl.isUseAtlasSchedule() ? "name_objects.json" : "name_objects.plist";
			filesToAddToParseList.add( nameObjectsFile );
		}
		if ( appState.isSchemeListNull() )
		{
			String schemeFile = sl.isUseAtlasSchedule() ? "scheme.json" : "scheme.plist";
			filesToAddToParseList.add( schemeFile );
		}
		if ( appState.isExhibitorListNull() ) filesToAddToParseList.add( "exhibitors.plist" );
		if ( appState.isAboutListNull() ) filesToAddToParseList.add( "about.plist" );
		if ( appState.isMyEventListNull() ) filesToAddToParseList.add( "my_event_config.plist" );
		if ( appState.isMapListNull() ) filesToAddToParseList.add( "map_config.plist" );
		if ( appState.isMapRoomListNull() ) filesToAddToParseList.add( "map_info.plist" );

		for ( String file : filesToAddToParseList )
		{
			appState.addParseJob( file, appState.getProjectName() );
		}

		checkFavoriteTypes();

		String projectName = context.getString( R.string.project_name );
		// Bundled zips are skipped for this one project name.
		if ( !projectName.equals( "nfog2014" ) )
		{
			String[] fileNames =
			{ "abstracts.zip", "images.zip", "exhibitor_logos.zip" };
			int[] resIdentifiers =
			{ R.raw.abstracts, R.raw.images, R.raw.exhibitor_logos };
			for ( int i = 0; i < fileNames.length; i++ )
			{
				String filename = fileNames[i];
				int currentIdentifier = resIdentifiers[i];

				File file = new File( appState.getStoragePath(), filename );
				// A file is copied when it is absent or its timestamp predates lastModified. After
				// copying it is stamped lastModified + 100000 ms, so the strict greater-than check
				// skips it on the next run.
				if ( !file.exists() || lastModified > file.lastModified() )
				{
					LogHelper.debug( TAG, "Decompressing: " + filename );
					InputStream fileInputStream = null;
					DataOutputStream fileOutputStream = null;
					try
					{
						fileInputStream = appState.getResources().openRawResource( currentIdentifier );
						fileOutputStream = new DataOutputStream( new BufferedOutputStream( new FileOutputStream( file ) ) );

						int read;
						// until end of stream (-1), write from inputstream to outputstream
						while ( ( read = fileInputStream.read() ) != -1 )
						{
							fileOutputStream.writeByte( read );
						}

						fileInputStream.close();
						fileOutputStream.close();
						file.setLastModified( lastModified + 100000 );
					} catch ( IOException ioex )
					{
						System.err.println( "Error Writing/Reading Streams." );
						Helper.closeQuietly( fileInputStream );
						Helper.closeQuietly( fileOutputStream );
						// A partial copy is deleted, so the exists check below skips extraction
						// and the next run copies the file again.
						file.delete();
					}
					String zipFilePath = appState.getStoragePath() + "/" + filename;
					File zipFile = new File( zipFilePath );
					if ( zipFile.exists() )
					{
						// Extracts into the storage root, next to the zip itself.
						String unzipLocation = appState.getStoragePath() + "/";
						Decompress decompress = new Decompress( zipFilePath, unzipLocation, appState, false, false, null );
						decompress.start();
					}

				}
				// Updated for every bundled file, whether or not it was copied.
				appState.setLatestPause( System.currentTimeMillis() );
			}
		}

		HashMap<String, Boolean> notUploadedUnconferenceMap = appState.getNotUploadedUnconference();
		if ( notUploadedUnconferenceMap != null )
		{
			// Each pending unconference entry is uploaded together with its stored boolean value.
			for ( String surveyId : notUploadedUnconferenceMap.keySet() )
			{
				UploadUnconferenceThread t = new UploadUnconferenceThread( surveyId, appState, notUploadedUnconferenceMap.get( surveyId ) );
				t.uploadUnconference();
			}
		}

		UploadCategoriesThread uploadThread = new UploadCategoriesThread( appState );
		uploadThread.uploadCategories();

		// Calling run() directly executes the exhibitor-scan upload on the current thread, so it
		// completes before the elapsed time is logged.
		new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				ExhibitorScanServerHelper.getInstance().uploadNotUploadedAndModifiedPersons();
			}
		}.run();

		// Elapsed nanoseconds divided by 1,000,000 gives milliseconds.
		LogHelper.debug( TAG, "Background thread time: " + ( ( System.nanoTime() - time ) / 1000000 ) + "ms" );

		String p = appState.getProjectName();
		// Only these project names queue the four cme plist downloads for the kardvask target.
		if ( p.equals( "kardvask2015" ) || p.equals( "project_205_2016_02_19" ) || p.equals( "project_269_2017_03_01" ) || p.equals( "project_373_2018_03_16" )
				|| p.equals( "project_423_2019_03_19" ) )
		{
			appState.addDownloadJob( "/cme_presenters.plist", "kardvask", null );
			appState.addDownloadJob( "/cme_projects.plist", "kardvask", null );
			appState.addDownloadJob( "/cme_statistics.plist", "kardvask", null );
			appState.addDownloadJob( "/cme_self_tests_9.plist", "kardvask", null );
		}
	}

	/**
	 * Uses the same copy rule as run, but writes through Global's file output stream by file name
	 * and stamps exactly lastModified. The strict greater-than check then treats that file as
	 * current.
	 */
	private void copyIfNewerOrDoesntExistToDisk( File file, int resourceFile )
	{
		if ( !file.exists() || lastModified > file.lastModified() )
		{
			InputStream fileInputStream = appState.getResources().openRawResource( resourceFile );
			DataOutputStream fileOutputStream;
			try
			{
				fileOutputStream = new DataOutputStream( appState.getFileOutputStream( file.getName() ) );

				int read;
				// until end of stream (-1), write from inputstream to outputstream
				while ( ( read = fileInputStream.read() ) != -1 )
				{
					fileOutputStream.writeByte( read );
				}

				fileInputStream.close();
				fileOutputStream.close();
				file.setLastModified( lastModified );

			} catch ( IOException e )
			{
				System.err.println( "Error Writing/Reading Streams." );
			}

		}
	}

	/**
	 * If favorite files doesn't exist this method add these files to disk.
	 * 
	 */
	public static void checkFavoriteFilesAndNotes( Global appState )
	{
		// Each missing file gets an empty ArrayList, except attenderFavorites.txt, which gets an
		// empty HashMap.
		String[] favoriteFileName =
		{ "favorites.txt", "authorFavorites.txt", "exhibitorsFavorites.txt", "exhibitorsWithLogo.txt", "notes.txt", "attenderFavorites.txt", "downloadedProjects.txt" };
		ArrayList<Integer> empty = new ArrayList<Integer>();
		HashMap<Integer, ArrayList<String>> attenderEmptyMap = new HashMap<Integer, ArrayList<String>>();

		for ( String currentFilename : favoriteFileName )
		{
			FileInputStream fis = null;
			try
			{
				fis = appState.getFileInputStream( currentFilename );
			} catch ( FileNotFoundException e1 )
			{
			}
			// Opening and immediately closing the file is only an existence probe. A null stream
			// after FileNotFoundException marks the file as missing, and only then is it created.
			Helper.closeQuietly( fis );
			if ( fis == null )
			{
				try
				{
					FileOutputStream fos = appState.getFileOutputStream( currentFilename );
					ObjectOutputStream oos;

					try
					{
						oos = new ObjectOutputStream( fos );
						if ( currentFilename.equals( "attenderFavorites.txt" ) )
						{
							oos.writeObject( attenderEmptyMap );
						} else
						{
							oos.writeObject( empty );
						}
						oos.flush();
						oos.close();
					} catch ( IOException e )
					{
						e.printStackTrace();
					}
				} catch ( Exception e )
				{

				}
			}
		}
	}

	/**
	 * If Unconference file doesn't exist this method add these files to disk.
	 * 
	 */
	private void checkUnconferenceFile( String[] tagetArray )
	{
		// Files in the given list that are missing get an empty HashMap<Integer, String>, using
		// the same probe-then-create steps as checkFavoriteFilesAndNotes.
		HashMap<Integer, String> empty = new HashMap<Integer, String>();

		for ( String currentFilename : tagetArray )
		{
			FileInputStream fis = null;
			try
			{
				fis = appState.getFileInputStream( currentFilename );
			} catch ( FileNotFoundException e1 )
			{
			}
			Helper.closeQuietly( fis );
			if ( fis == null )
			{
				try
				{
					FileOutputStream fos = appState.getFileOutputStream( currentFilename );
					ObjectOutputStream oos;

					try
					{
						oos = new ObjectOutputStream( fos );
						oos.writeObject( empty );
						oos.flush();
						oos.close();
					} catch ( IOException e )
					{
						e.printStackTrace();
					}
				} catch ( Exception e )
				{

				}
			}
		}

	}

	@SuppressWarnings ( "unchecked" )
	private void checkFavoriteTypes()
	{
		// Only this project converts authorFavorites.txt.
		String projectName = appState.getString( R.string.project_name );
		if ( projectName.equals( "project_162_2015_08_27" ) )
		{
			Object obj = null;

			try
			{
				obj = Helper.readObjectFromDisk( "authorFavorites.txt" );
				LogHelper.debug( TAG, "run, filename: + authorFavorites.txt, obj: " + obj );
				if ( obj != null )
				{
					LogHelper.debug( TAG, "run, list.class(): " + obj.getClass() );
				}
			} catch ( IOException e )
			{
				LogHelper.debug( TAG, "run: IOException" );
				e.printStackTrace();
			} catch ( ClassNotFoundException e )
			{
				LogHelper.debug( TAG, "run: ClassNotFoundException" );
				e.printStackTrace();
			}
			LogHelper.debug( TAG, "run, obj: " + obj );
			if ( obj != null )
			{
				try
				{
					// Rewrites a stored list of NameObject as a list of their ids. A list that
					// already holds Integer ids makes the element cast throw, which is caught, so
					// an already converted file is left unchanged.
					ArrayList<NameObject> nameObjects = (ArrayList<NameObject>) obj;
					ArrayList<Integer> edittedFavorites = new ArrayList<Integer>();
					LogHelper.debug( TAG, "run, list with nameobjects: " + nameObjects.size() );
					for ( int i = 0; i < nameObjects.size(); i++ )
					{
						edittedFavorites.add( nameObjects.get( i ).getId() );
					}
					Helper.writeObjectToDisk( "authorFavorites.txt", edittedFavorites );
				} catch ( Exception e )
				{
					e.printStackTrace();
				}

			}
		}
	}
}
