package com.aldadex.general.global;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.multidex.MultiDexApplication;
import com.aldadex.general.R;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.json.JSONFileHelper;
import com.aldadex.general.layout.LayoutHelper;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.photo.Photo;
import com.aldadex.general.plist.PlistHelper;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;

public class Global extends MultiDexApplication {

	protected HomeConfig hc;
	protected SlideMenuConfig slideMenuConfig;
	private Date startDate, endDate;
	
	private ArrayList<MapObject> mapList;
	private ArrayList<ExhibitorObject> exhibitorList;
	private ArrayList<ExhibitorObject> exhibitorFavoritesList;
	private ArrayList<ExhibitorObject> exhibitorsWithLogo;
	private ArrayList<ExhibitorObject> humorFoodList;
	private ArrayList<MyEventObject> myEventList;
	private ArrayList<ExhibitorObject> aboutInfoList;
	private ArrayList<Diagnose> diagnosesFavoriteList;
	
	private SettingsList sl;
	private ConfigList cl;
		
	private boolean hasColoredButtons = false;
		
	private Drawable star, disclosure, questionMark, starSelected, starSpanning, questionMarkSelected, starExtra;
	
	private HashMap<String, String> localizationMap;
	
	private HashMap<String, Integer> unconferenceMap;
	
	/**
	 * Fills the icon fields up front. The lazy getters below only build their own drawable while a
	 * field is still null, so after this runs they return these 50x50 bitmaps instead. getSL()
	 * must already return settings, or this throws.
	 */
	public synchronized void loadFavoriteStarsAndDisclosure() {
		
		int colorStarNormal = getSL().colorStarNormal;
		// LightingColorFilter with multiply 0 and add colorStarNormal replaces every pixel's RGB
		// with that color and keeps alpha, so the icon's shape is kept but it becomes a flat tint
		// of the configured color. For example, any opaque pixel becomes exactly colorStarNormal.
		LightingColorFilter lightingColorFilter = new LightingColorFilter(0, colorStarNormal);
		
		Bitmap starBitmap = ImageHelper.loadImage("", "", R.drawable.icon_star, 50, 50, this);
		star = new BitmapDrawable(getResources(), starBitmap);
		star.setColorFilter(lightingColorFilter);
		
		Bitmap starExtraBitmap = ImageHelper.loadImage("", "", R.drawable.favorites_icon, 50, 50, this);
		starExtra = new BitmapDrawable(getResources(), starExtraBitmap);
		starExtra.setColorFilter(lightingColorFilter);
		
		Bitmap disclosureBitmap = ImageHelper.loadImage("", "", R.drawable.disclosure_indicator, 50, 50, this);
		disclosure = new BitmapDrawable(getResources(), disclosureBitmap);
		disclosure.setColorFilter(lightingColorFilter);
		
		Bitmap questionMarkBitmap = ImageHelper.loadImage("", "", R.drawable.question_mark_icon, 50, 50, this);
		questionMark = new BitmapDrawable(getResources(), questionMarkBitmap);
		questionMark.setColorFilter(lightingColorFilter);
		
		int colorStarSelected = getSL().colorStarSelected;
		LightingColorFilter selectedColorFilter = new LightingColorFilter(0, colorStarSelected);
		
		Bitmap starSelectedBitmap = ImageHelper.loadImage("", "", R.drawable.icon_star_selected, 50, 50, this);
		starSelected = new BitmapDrawable(getResources(), starSelectedBitmap);
		starSelected.setColorFilter(selectedColorFilter);
		
		Bitmap questionMarkSelectedBitmap = ImageHelper.loadImage("", "", R.drawable.question_mark_icon_selected, 50, 50, this);
		questionMarkSelected = new BitmapDrawable(getResources(), questionMarkSelectedBitmap);
		questionMarkSelected.setColorFilter(selectedColorFilter);
	}

	public Drawable getStar() {
		
		if (star == null) {
			int colorStarNormal = getSL().colorStarNormal;
	    	
			LightingColorFilter lightingColorFilter = new LightingColorFilter(0, colorStarNormal);
			
			// mutate() gives this drawable its own state, so the color filter and bounds do not
			// spread to other drawables loaded from the same resource.
			star = getResources().getDrawable(R.drawable.favorites_icon).getConstantState().newDrawable().mutate();
			star.setColorFilter(lightingColorFilter);
			star.setBounds(0, 0, 50, 50);
		}
		
		return star;
    }
	
	public Drawable getStarSpanning() {
		
		if (starSpanning == null) {
			int colorSpanningScheduleFront = getSL().colorSpanningScheduleFront;
	    	
			LightingColorFilter lightingColorFilter = new LightingColorFilter(0, colorSpanningScheduleFront);
			
			starSpanning = getResources().getDrawable(R.drawable.favorites_icon).getConstantState().newDrawable().mutate();
			starSpanning.setColorFilter(lightingColorFilter);
			starSpanning.setBounds(0, 0, 50, 50);
		}
		
		return starSpanning;
    }
	
	public Drawable getDisclosure() {
		
		if (disclosure == null) {
			int colorStarNormal = getSL().colorStarNormal;
	    	
			LightingColorFilter lightingColorFilter = new LightingColorFilter(0, colorStarNormal);
			
			disclosure = getResources().getDrawable(R.drawable.disclosure_indicator).getConstantState().newDrawable();
			disclosure.setColorFilter(lightingColorFilter);
		}
		
		return disclosure;
    }
	
	public Drawable getQuestionMark() {
		
		if (questionMark == null) {
			int colorStarNormal = getSL().colorStarNormal;
	    	
			LightingColorFilter lightingColorFilter = new LightingColorFilter(0, colorStarNormal);
			
			questionMark = getResources().getDrawable(R.drawable.question_mark_icon).getConstantState().newDrawable().mutate();
			questionMark.setColorFilter(lightingColorFilter);
			questionMark.setBounds(0, 0, 50, 50);
		}
		
		return questionMark;
    }
	
	public Drawable getStarSelected() {
		
		if (starSelected == null) {
			int colorStarSelected = getSL().colorStarSelected;
			
			LightingColorFilter lightingColorFilter = new LightingColorFilter(0, colorStarSelected);
						
			starSelected = getResources().getDrawable(R.drawable.favoritesfill_icon).getConstantState().newDrawable().mutate();
			starSelected.setColorFilter(lightingColorFilter);
			starSelected.setBounds(0, 0, 50, 50);
		}
		
		return starSelected;
    }
	
	public Drawable getStarExtra() {
		
		if (starExtra == null) {
			int colorStarSelected = getSL().colorStarSelected;
	    	
			LightingColorFilter lightingColorFilter = new LightingColorFilter(0, colorStarSelected);
			
			starExtra = getResources().getDrawable(R.drawable.favorites_icon).getConstantState().newDrawable().mutate();
			starExtra.setColorFilter(lightingColorFilter);
			starExtra.setBounds(0, 0, 50, 50);
		}
		
		return starExtra;
    }
	
	public Drawable getQuestionMarkSelected() {
		
		if (questionMarkSelected == null) {
			int colorStarSelected = getSL().colorStarSelected;
	    	
			LightingColorFilter lightingColorFilter = new LightingColorFilter(0, colorStarSelected);
			
			questionMarkSelected = getResources().getDrawable(R.drawable.question_mark_icon_selected).getConstantState().newDrawable().mutate();
			questionMarkSelected.setColorFilter(lightingColorFilter);
			questionMarkSelected.setBounds(0, 0, 50, 50);
		}
		
		return questionMarkSelected;
    }
		
	/**
	 * Runs at most once per process: the flag is set after the four resource drawables get the
	 * default-icon tint, and later calls do nothing.
	 */
	public synchronized void colorButtons() {
		
		if (!hasColoredButtons) {
			    	
	    	int colorDefaultIcon = getSL().colorDefaultIcon;
	    	
	    	LightingColorFilter lightingColorFilter = new LightingColorFilter(0, colorDefaultIcon);
	    	
	    	getResources().getDrawable(R.drawable.info_icon).setColorFilter(lightingColorFilter);
	    	getResources().getDrawable(R.drawable.schedule_icon).setColorFilter(lightingColorFilter);
	    	getResources().getDrawable(R.drawable.author_icon).setColorFilter(lightingColorFilter);
	    	getResources().getDrawable(R.drawable.notes_icon).setColorFilter(lightingColorFilter);
	    	hasColoredButtons = true;
		}
    }
	
	/**
	 * Linear search that returns the first room whose id equals the exhibitor's room id, or null
	 * if none matches.
	 */
	public MapRoomObject getMapObjectFromExhibitor(ExhibitorObject exhibitor, String projectName) {
		
		synchronized (this) {
			for (MapRoomObject mapRoom : getMapRoomList("all", projectName)) {
				if (mapRoom.getId().equals(exhibitor.getRoomId())) {
					return mapRoom;
				}
			}
		}
		
		return null;
	}
	
	public MapRoomObject getMapRoomObjectFromId(String id, String projectName) {
		
		synchronized (this) {
			for (MapRoomObject mapRoom : getMapRoomList("all", projectName)) {
				if (mapRoom.getId().equals(id)) {
					return mapRoom;
				}
			}
		}
		
		return null;
	}
	
	public MapRoomObject getMapRoomObjectFromRoom(String room, String projectName) {
		
		synchronized (this) {
			for (MapRoomObject mapRoom : getMapRoomList("all", projectName)) {
				// Exact, case-sensitive match on the full room string.
				if (mapRoom.getRoomFull().equals(room)) {
					return mapRoom;
				}
			}
		}
		
		return null;
	}
		
	public MapObject getMapObjectFromMapRoomObject(MapRoomObject mapRoom, String projectName) {
		
		synchronized (this) {
			for (MapObject map : getMapList(projectName)) {
				if (map.getId().equals(mapRoom.getMapId())) {
					return map;
				}
			}
		}
		
		return null;
	}
	
	public synchronized void setMapList(ArrayList<MapObject> mapList) {
		this.mapList = mapList;
	}
	
	/**
	 * Reads sl directly, not through getSL, so settings must already be loaded before the first
	 * call, including for the log line.
	 */
	public synchronized ArrayList<ExhibitorObject> getExhibitorList(String projectName) {
		
		LogHelper.debug("Global", "getExhibitorList(), sl.isUseAtlasExhibitors(): " + sl.isUseAtlasExhibitors());
		
		// The parse gets this application and is expected to fill the field through the matching
		// setter; the field is checked again afterwards because the parse may leave it unset.
		if (exhibitorList == null) {
			if (sl.isUseAtlasExhibitors()) {
				JSONFileHelper.parseFile("exhibitors.json", "exhibitors.json", projectName, this);
			} else {
				PlistHelper.parseFile("exhibitors.plist", "exhibitors.plist", projectName, this);
			}
		} 	
		
		// An empty result is not cached, so each later call tries the parse again until a list has
		// been set.
		if (exhibitorList == null) {
			return new ArrayList<>();
		}
		
		return exhibitorList;
	}
	
	public synchronized void setExhibitorList(ArrayList<ExhibitorObject> exhibitorList) {
		this.exhibitorList = exhibitorList;
	}

	/**
	 * The given list is stored first and then has the quiz and settings entries appended, so the
	 * caller's own list object is changed. With either flag on, the list must not be null.
	 */
	public synchronized void setAboutInfoList(ArrayList<ExhibitorObject> aboutInfoList, String projectName) {
		
		this.aboutInfoList = aboutInfoList;
		
		if (getSL(projectName).isUseExhibitorQuiz()) {
    		
    		ExhibitorObject e = new ExhibitorObject();
    		e.setType("useExhibitorQuiz");
    		e.setTitle(getString(R.string.quiz_walk));
    		aboutInfoList.add(e);
    	}
		
		if (getSL(projectName).isUseInternalPushForEvent()) {
    		
    		ExhibitorObject e = new ExhibitorObject();
    		e.setTitle(getString(R.string.settings));
    		e.setType("SETTINGS");
    		aboutInfoList.add(e);
    	}
		
	}

	public synchronized ArrayList<MyEventObject> getMyEventList(String projectName) {
		
		if (myEventList == null) {
			PlistHelper.parseFile("my_event_config.plist", "my_event_config.plist", projectName, this);
		}
				
		if (myEventList == null) {
			return new ArrayList<>();
		}
		
		return myEventList;
	}
	
	public synchronized void setMyEventList(ArrayList<MyEventObject> myEventList) {
		this.myEventList = myEventList;
	}
	
	public synchronized HashMap<String, Integer> getUnconferenceMap(String projectName) {		
		
		if (unconferenceMap == null) {
			PlistHelper.parseFile("unconference.plist", "unconference.plist", projectName, this);
		}
		
		// Unlike the list getters, an empty map is cached here, so after one failed parse the file
		// is not read again unless setUnconferenceMap is called.
		if (unconferenceMap == null) {
			unconferenceMap = new HashMap<>();
		}
		
		return unconferenceMap;
	}

	public void setUnconferenceMap(HashMap<String, Integer> unconferenceMap) {
		this.unconferenceMap = unconferenceMap;
	}
	
	/**
	 * Also depends on sl being set already.
	 */
	public synchronized ArrayList<ExhibitorObject> getAboutInfoList(String projectName) {
		
    	if (aboutInfoList == null) {
    		if (sl.isUseAtlasInfo()) {
    			JSONFileHelper.parseFile("info.json", "info.json", projectName, this);
    		} else {
    			PlistHelper.parseFile("about.plist", "about.plist", projectName, this);
    		}
    	} 
    	
    	if (aboutInfoList == null) {
			return new ArrayList<>();
		}
    	
		return aboutInfoList;
	}
	
	/**
	 * Not cached: every call parses again for the given language, and the local list hides the
	 * field, leaving it unchanged.
	 */
	public synchronized ArrayList<ExhibitorObject> getAboutInfoList(String projectName, String language) {
		
		ArrayList<ExhibitorObject> aboutInfoList = null;
		
    	if (sl.isUseAtlasInfo()) {
    		aboutInfoList = JSONFileHelper.parseAboutList(projectName, language, this);		
    	} else {
    		aboutInfoList = PlistHelper.parseAboutList(projectName, language, this);
    	}
    	
    	if (aboutInfoList == null) {
			aboutInfoList = new ArrayList<>();
		}
    	
		return aboutInfoList;
	}

	public ArrayList<ExhibitorObject> getHumorFoodList() {
		return humorFoodList;
	}

	public void setHumorFoodList(ArrayList<ExhibitorObject> humorFoodList) {
		this.humorFoodList = humorFoodList;
	}

	public ArrayList<Photo> getPhotos() {
		
		synchronized (this) {
			
			ArrayList<Photo> photos = new ArrayList<>();

			// Photos are kept as one JSON array string under "user_photos". A missing key gives
			// "[]", which means an empty list.
			SharedPreferences sp = getSharedPreferences();
			
			try {
				
				JSONArray photosJA = new JSONArray(sp.getString("user_photos", "[]"));
				
				for (int i = 0; i < photosJA.length(); i++) {					
					photos.add(new Photo(photosJA.getJSONObject(i)));
				}				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			
			return photos;
		}		
	}

	public ArrayList<Photo> getPhotos(String type, int id) {
		
		synchronized (this) {
			
			ArrayList<Photo> photos = new ArrayList<>();

			SharedPreferences sp = getSharedPreferences();
			
			try {
				
				JSONArray photosJA = new JSONArray(sp.getString("user_photos", "[]"));
				
				for (int i = 0; i < photosJA.length(); i++) {					
					
					Photo p = new Photo(photosJA.getJSONObject(i));
					
					// Keeps only photos whose type id and type both match.
					if (p.getTypeId() == id && p.getType().equals(type)) {
						photos.add(p);
					}					
				}				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return photos;
		}
	}
	
	/**
	 * Rewrites the whole stored array with the new photo appended. The lock keeps two adds in this
	 * process from losing each other's photo, and commit() writes synchronously. Always returns
	 * true.
	 */
	public boolean addPhoto(Photo photo) {
				
		synchronized (this) {
			
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			
			JSONArray photosJA = new JSONArray();
			
			ArrayList<Photo> photos = getPhotos();
			
			for (int i = 0; i < photos.size(); i++) {
				
				Photo p = photos.get(i);
				photosJA.put(p.toJSON());				
			}
			
			photosJA.put(photo.toJSON());
			
			editor.putString("user_photos", photosJA.toString());
			editor.commit();
		}
				
		return true;
	}
	
	/**
	 * Loaded once from a serialized file. Any read failure, including a missing file, caches an
	 * empty list, so the file is not read again in this process.
	 */
	public synchronized ArrayList<ExhibitorObject> getExhibitorFavoritesList() {
		
		if (exhibitorFavoritesList == null) {
			
			try {
				
				FileInputStream fis = getFileInputStream("exhibitorsFavorites.txt");
				ObjectInputStream ois = new ObjectInputStream(fis);
				exhibitorFavoritesList = (ArrayList<ExhibitorObject>) ois.readObject();
				ois.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				exhibitorFavoritesList = new ArrayList<>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				exhibitorFavoritesList = new ArrayList<>();
			}
			
		}		
		
		return exhibitorFavoritesList;
	}
	
	/**
	 * Any exception while reading falls back to an empty, cached list.
	 */
	public synchronized ArrayList<Diagnose> getDiagnoseFavoritesList() {
		
		if (diagnosesFavoriteList == null) {
			
			try {
				
				FileInputStream fis = getFileInputStream("diagnosesFavorites.txt");
				ObjectInputStream ois = new ObjectInputStream(fis);
				diagnosesFavoriteList = (ArrayList<Diagnose>) ois.readObject();
				ois.close();
				
			} catch (Exception e) {
				e.printStackTrace();
				diagnosesFavoriteList = new ArrayList<>();
			}
			
		}		
		
		return diagnosesFavoriteList;
	}
	
	public synchronized void setDiagnoseFavoritesList(ArrayList<Diagnose> dfl) {
		
		diagnosesFavoriteList = dfl;			
		
	}
	
	public synchronized ArrayList<ExhibitorObject> getExhibitorsWithLogo() {
		
		if (exhibitorsWithLogo == null) {
			
			try {
				
				FileInputStream fis = getFileInputStream("exhibitorsWithLogo.txt");
				ObjectInputStream ois = new ObjectInputStream(fis);
				exhibitorsWithLogo = (ArrayList<ExhibitorObject>) ois.readObject();
				ois.close();
				
			} catch (Exception e) {
				e.printStackTrace();
				exhibitorsWithLogo = new ArrayList<>();
			}			
			
		}		
		
		return exhibitorsWithLogo;
	}
	
	public synchronized void setSettingsList(SettingsList sl) {
		this.sl = sl;
	}
	
	public HashMap<String, String> getLocalizationMap() {
		
		if (localizationMap == null) {			
			PlistHelper.parseFile("localized_strings.plist", "localized_strings.plist", getProjectName(), this);			
		}
		
		return localizationMap;
	}

	public void setLocalizationMap(HashMap<String, String> localizationMap) {
		this.localizationMap = localizationMap;
	}

	public synchronized SettingsList getSL() {
		return getSL(getProjectName());
	}
	
	/**
	 * Parses only while sl is null, so after the first load a different projectName has no effect.
	 * Returns null if the parse sets nothing.
	 */
	public synchronized SettingsList getSL(String projectName) {
						
		if (sl == null) {			
			PlistHelper.parseFile("settings.plist", "settings.plist", projectName, this);			
		}
		
		return sl;
	}	
	
	public synchronized void setConfigList(ConfigList cl) {
		this.cl = cl;
	}
	
	/**
	 * A missing or failed config falls back to an empty ConfigList, so this never returns null.
	 */
	public synchronized ConfigList getCL(String projectName) {
						
		if (cl == null) {			
			PlistHelper.parseFile(projectName + "_config.plist", "config.plist", projectName, this);			
		}
		
		if (cl == null) {
			cl = new ConfigList();			
		}
		
		return cl;
	}	
	
	/**
	 * May return null when the parse does not set a config; the same holds for the slide menu
	 * config and the localization map.
	 */
	public synchronized HomeConfig getHomeConfig(String projectName) {
		
		LogHelper.debug("Global", "getHomeConfig(): " + projectName);
		
		if (hc == null) {
			PlistHelper.parseFile("home_config.plist", "home_config.plist", projectName, this);
		}
		
		return hc;
	}

	public synchronized void setHomeConfig(HomeConfig hc) {
		this.hc = hc;
	}	
	
	public synchronized SlideMenuConfig getSlideMenuConfig(String projectName) {
		
		if (slideMenuConfig == null) {
			PlistHelper.parseFile("sliding_menu.plist", "sliding_menu.plist", projectName, this);
		}
		
		return slideMenuConfig;
	}

	public synchronized void setSlideMenuConfig(SlideMenuConfig smc) {
		this.slideMenuConfig = smc;
	}	
	
	public synchronized void setStartDate(Date date) {
		startDate = date;
	}
	
	public synchronized void setEndDate(Date date) {
		endDate = date;
	}
	
	public synchronized Date getStartDate() {
		return startDate;
	}
	
	public synchronized Date getEndDate() {
		return endDate;
	}
	
	/**
	 * Scales the bitmap to fit inside the box while keeping its aspect ratio, using the smaller of
	 * the two ratios. For example, a 200x100 bitmap in a 100x100 px box gives ratios 0.5 and 1.0,
	 * so the result is 100x50. The cast truncates fractional pixels. The bitmap must not be null
	 * here.
	 */
	public int[] keepRatio(Bitmap bitmap, int maxWidthDp, int maxHeightDp) {
		
		synchronized (this) {
			
			int[] widthHeight = new int[2];
			
			int toWidth = LayoutHelper.converFromDpToPixels(maxWidthDp, this);
			int toHeight = LayoutHelper.converFromDpToPixels(maxHeightDp, this);
			
			double widthRatio = (double) toWidth / (double) (bitmap.getWidth() * 1.0);
			double heightRatio = (double) toHeight / (double) (bitmap.getHeight() * 1.0);
			
			double finalRatio = widthRatio < heightRatio ? widthRatio : heightRatio;
			
			widthHeight[0] = (int) ((double) bitmap.getWidth() * finalRatio);
			widthHeight[1] = (int) ((double) bitmap.getHeight() * finalRatio);
			
			return widthHeight;
		}		
	}
	
	public int[] keepRatioWithoutDpiConversion(Bitmap bitmap, int maxWidth, int maxHeight) {
		
		synchronized (this) {
			
			int[] widthHeight = new int[2];
			
			// A null bitmap yields 1x1 instead of a division on missing dimensions.
			if (bitmap == null) {
				
				widthHeight[0] = 1;
				widthHeight[1] = 1;
				
			} else {
				// Same fit as keepRatio, but the limits are already in pixels.
				double widthRatio = (double) maxWidth / (double) (bitmap.getWidth() * 1.0);
				double heightRatio = (double) maxHeight / (double) (bitmap.getHeight() * 1.0);
				
				double finalRatio = widthRatio < heightRatio ? widthRatio : heightRatio;
				
				widthHeight[0] = (int) ((double) bitmap.getWidth() * finalRatio);
				widthHeight[1] = (int) ((double) bitmap.getHeight() * finalRatio);
			}
			
			return widthHeight;
		}
		
	}
}
