/*
 * Holds one scheduled program item: its title, time range, room, type, categories, links,
 * presentations and the ids of its authors, co-authors and moderators. It is built either from a
 * property-list dictionary or from a JSON object together with a SettingsList, and toDictionary
 * writes part of it back as a dictionary. People are kept only as NameHolder ids, and every name
 * string or name list is resolved again on each call through Helper.getNameObjectWithId, so output
 * depends on what that lookup holds at call time. The "HH.MM-HH.MM" time string is parsed once at
 * construction into start and end hour and minute fields, which isOngoing reads, while getDuration
 * and getStartOffset parse the string again. Identity for equals and hashCode is the integer id
 * alone.
 */
package com.aldadex.general.objects;

import android.content.Context;

import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.json.JSONHelper;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class PdfObject extends PlistObject implements Serializable, Comparator<PdfObject> {	
	private static final long serialVersionUID = 1L;
	private static final String TAG = "PdfObject";

	/**
	 * Unlike the two parsing constructors, this one sets schemeDetail to 0 rather than -1, so
	 * getDayFromSchemeDetail yields the settings start date itself instead of "". pdfUrl stays
	 * null, and the start and end hour and minute fields stay 0 because the default time string is
	 * not parsed here.
	 */
	public PdfObject() {
		title = "";
		abstractUrl = "";
		posterUrl = "";
		abstractNbr = "";
		email = "";
		homepage = "";
		externalId = "";
		institution = new LongShortCombo();
		room = new Room();
		roomId = "";
		time = "08.00-16.00";
		type = new LongShortCombo();
		eInfo = "";
		schemeDetail = 0;
		id = -1;
		blockId = -1;
		presentingAuthorId = -1;
		useOrder = false;
		order = -1;
		useCount = false;
		categories = new ArrayList<Category>();
		urls = new ArrayList<LongShortCombo>();
		presentations = new ArrayList<Presentation>();
		mapRoom = new MapRoomObject();
		authorsArray = new ArrayList<NameHolder>();
		coAuthorsArray = new ArrayList<NameHolder>();
		moderatorsArray = new ArrayList<NameHolder>();
	}

	/**
	 * Shallow copy: the lists, room, mapRoom, type and institution objects are shared with p, so
	 * adding an author, category or presentation through either object changes both. Only the
	 * String fields are independent, because Strings cannot be changed.
	 */
	public PdfObject(PdfObject p) {
		// Strings and value objects
		this.title = p.title + "";
		this.abstractUrl = p.abstractUrl;
		this.posterUrl = p.posterUrl;
		this.abstractNbr = p.abstractNbr;
		this.email = p.email;
		this.homepage = p.homepage;
		this.externalId = p.externalId;
		this.institution = p.institution;
		this.room = p.room;
		this.roomId = p.roomId;
		this.time = p.time;
		this.type = p.type;
		this.eInfo = p.eInfo;
		this.pdfUrl = p.pdfUrl;
		
		// Integers
		this.schemeDetail = p.schemeDetail;
		this.id = p.id;
		this.blockId = p.blockId;
		this.presentingAuthorId = p.presentingAuthorId;
		this.order = p.order;
		
		// Arrays
		this.categories = p.categories;
		this.urls = p.urls;
		this.presentations = p.presentations;
		
		// Container objects
		this.mapRoom = p.mapRoom;
		
		// Boolean
		this.useOrder = p.useOrder;
		this.useCount = p.useCount;
		this.askModerator = p.askModerator;
		this.spanning = p.spanning;
		
		// Other
		this.startHour = p.startHour;
		this.startMinute = p.startMinute;
		this.endHour = p.endHour;
		this.endMinute = p.endMinute;
		
		// Arrays of name objects
		this.authorsArray = p.authorsArray;
		this.coAuthorsArray = p.coAuthorsArray;
		this.moderatorsArray = p.moderatorsArray;

	}

	/**
	 * Every field is first reset to a default so that keys absent from the dictionary leave a
	 * usable empty value instead of null. After that, values are read key by key from
	 * abstractDict.
	 */
	public PdfObject(NSDictionary abstractDict) {
		abstractUrl = "";
		posterUrl = "";
		abstractNbr = "";
		email = "";
		homepage = "";
		externalId = "";
		institution = new LongShortCombo();
		title = "";
		room = new Room();
		roomId = "";
		type = new LongShortCombo();
		eInfo = "";
		time = "08.00-16.00";
		schemeDetail = -1;
		id = -1;
		blockId = -1;
		order = -1;
		useOrder = false;
		useCount = false;
		isBreakoutSession = false;
		askModerator = false;
		spanning = false;
		authorsArray = new ArrayList<NameHolder>();
		coAuthorsArray = new ArrayList<NameHolder>();
		moderatorsArray = new ArrayList<NameHolder>();
		categories = new ArrayList<Category>();
		urls = new ArrayList<LongShortCombo>();
		presentations = new ArrayList<Presentation>();
		mapRoom = new MapRoomObject();
		
		// Set values
		setId(getIntegerFromDic("pdfId",abstractDict));
		setBlockId(getIntegerFromDic("blockID",abstractDict));
		setAbstractUrl(getStringFromDic("abstract_URL",abstractDict));
		setPosterUrl(getStringFromDic("poster",abstractDict));
		setAbstractNbr(getStringFromDic("abstractNbr",abstractDict));
		setPdfUrl(getStringFromDic("pdfURL",abstractDict));
		setPresentingAuthorId(getIntegerFromDic("presenting_id",abstractDict));
		setUseOrder(getBooleanFromDic("useOrder",abstractDict));
		setOrder(getIntegerFromDic("order",abstractDict));
		// Each optional field is read twice: once to ask addToDictionary whether to accept it, and
		// once more to store it. A rejected value leaves the default set above.
		if (addToDictionary(getStringFromDic("art_title",abstractDict))) setTitle(getStringFromDic("art_title",abstractDict));
		if (addToDictionary(getStringFromDic("e_info",abstractDict))) seteInfo(getStringFromDic("e_info",abstractDict));
		if (addToDictionary(getStringFromDic("email",abstractDict))) setEmail(getStringFromDic("email",abstractDict));
		if (addToDictionary(getStringFromDic("homepage",abstractDict))) setHomepage(getStringFromDic("homepage",abstractDict));
		if (addToDictionary(getStringFromDic("external_id",abstractDict))) setExternalId(getStringFromDic("external_id",abstractDict));
		// Start and end hours are derived only when the time value is accepted; otherwise they
		// keep Java's default 0. A time without exactly one "-" and one "." on each side makes
		// calculateStartAndEndTimes throw out of this constructor.
		if (addToDictionary(getStringFromDic("time",abstractDict))) {
			setTime(getStringFromDic("time",abstractDict));
			calculateStartAndEndTimes();
		}
		// roomId must be assigned before the room block below, because that block falls back to it
		// when the room dictionary carries no id.
		if (addToDictionary(getStringFromDic("roomID",abstractDict))) setRoomId(getStringFromDic("roomID",abstractDict));
		if (addToDictionary(getIntegerFromDic("scheme_detail",abstractDict))) setSchemeDetail(getIntegerFromDic("scheme_detail",abstractDict));
		
		// Abstract contains room 
		if (abstractDict.containsKey("room")) {
			room = new Room((NSDictionary) abstractDict.objectForKey("room"));
			// If a room has an id, set this id in the corresponding map room object, so maproom is identifyable. Otherwise roomId is used to identify map room.
			if (room.getId() >= 0)
				this.mapRoom.setId(room.getId()+"");
			else {
				// A roomId that is not a number, such as "", is printed and ignored, leaving the
				// room's own id unchanged, while the map room still takes the raw roomId string.
				try {
					room.setId(Integer.parseInt(roomId));
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.mapRoom.setId(roomId);
			}
			mapRoom.setRoom(room);
		}
		//-------------------------------------
		if (addToDictionary(getLongShortFromDic("type",abstractDict))) setType(getLongShortFromDic("type",abstractDict));
				
		// Categories and URLs are replaced only when their key is present, so a missing key keeps
		// the empty lists created above.
		if (abstractDict.objectForKey("category") != null) setCategories(getCategoriesFromArray("category",abstractDict));
		
		if (abstractDict.objectForKey("url_array") != null) setUrls(getLongShortsFromArray("url_array",abstractDict));
		
		if (addToDictionary(getBooleanFromDic("showCounter",abstractDict))) setUseCount(getBooleanFromDic("showCounter",abstractDict));
		
		if (addToDictionary(getBooleanFromDic("useAskModerator",abstractDict))) setAskModerator(getBooleanFromDic("useAskModerator",abstractDict));

		if (addToDictionary(getBooleanFromDic("is_spanning",abstractDict))) setSpanning(getBooleanFromDic("is_spanning",abstractDict));
		
		// Set presentations
		if (abstractDict.objectForKey("presentations") != null) {
			NSArray presentationArray = (NSArray) abstractDict.objectForKey("presentations");
			for (int k = 0; k < presentationArray.count(); k++) {
				addPresentation(new Presentation((NSDictionary) presentationArray.objectAtIndex(k)));
			}
		}
		
		// Set template-object array
		String[] codings = { "co_authors_array", "authors_array", "moderators_array"};
		// This local variable shadows the authorsArray field; the field is changed only through
		// the setters.
		ArrayList<NameHolder> authorsArray;

		for (int k = 0; k < codings.length; k++) {
			if (abstractDict.objectForKey(codings[k]) != null) {
				// A fresh list is built for each key that is present, so the three lists never
				// share storage. Keys that are absent keep the empty lists from the defaults.
				authorsArray = new ArrayList<NameHolder>();

				NSArray buffer;

				buffer = (NSArray) abstractDict.objectForKey(codings[k]);

				NSObject[] buffer2 = buffer.getArray();

				for (int i = 0; i < buffer2.length; i++) {
					NSDictionary author;

					author = (NSDictionary) buffer2[i];

					NameHolder holder = new NameHolder(author);

					authorsArray.add(holder);
				}

				switch (k) {
				case 0:
					this.setCoAuthorsArray(authorsArray);
					break;
				case 1:
					this.setAuthorsArray(authorsArray);
					break;
				case 2:
					this.setModeratorsArray(authorsArray);
					break;
				}
			}
		}
	}
	
	/**
	 * The JSON path differs from the dictionary path in three ways. Values are stored without the
	 * addToDictionary gate. The room comes from sl by number instead of from an embedded
	 * dictionary. url_array and showCounter are not read, so urls and useCount keep their
	 * defaults.
	 */
	public PdfObject(JSONObject abstractDict, SettingsList sl) {
		abstractUrl = "";
		posterUrl = "";
		abstractNbr = "";
		email = "";
		homepage = "";
		externalId = "";
		institution = new LongShortCombo();
		title = "";
		room = new Room();
		roomId = "";
		type = new LongShortCombo();
		eInfo = "";
		time = "08.00-16.00";
		schemeDetail = -1;
		id = -1;
		blockId = -1;
		order = -1;
		useOrder = false;
		useCount = false;
		isBreakoutSession = false;
		askModerator = false;
		spanning = false;
		authorsArray = new ArrayList<NameHolder>();
		coAuthorsArray = new ArrayList<NameHolder>();
		moderatorsArray = new ArrayList<NameHolder>();
		categories = new ArrayList<Category>();
		urls = new ArrayList<LongShortCombo>();
		presentations = new ArrayList<Presentation>();
		mapRoom = new MapRoomObject();
		
		// Set values
		setId(JSONHelper.getInt("pdfId",abstractDict));
		setBlockId(JSONHelper.getInt("blockID",abstractDict));
		setAbstractUrl(JSONHelper.getString("abstract_URL",abstractDict));
		setPosterUrl(JSONHelper.getString("poster",abstractDict));
		setAbstractNbr(JSONHelper.getString("abstractNbr",abstractDict));
		setPdfUrl(JSONHelper.getString("pdfURL",abstractDict));
		setPresentingAuthorId(JSONHelper.getInt("presenting_id",abstractDict));
		setUseOrder(JSONHelper.getBoolean("useOrder",abstractDict));
		setOrder(JSONHelper.getInt("order",abstractDict));
		
		// These fields are written directly rather than through setters, taking whatever
		// JSONHelper returns for a missing key.
		title = JSONHelper.getString("art_title",abstractDict);	
		eInfo = JSONHelper.getString("e_info",abstractDict);
		email = JSONHelper.getString("email",abstractDict);
		homepage = JSONHelper.getString("homepage",abstractDict);
		externalId = JSONHelper.getString("external_id",abstractDict);
		time = JSONHelper.getString("time",abstractDict);
		// An empty time string skips parsing, so the start and end hour and minute fields stay 0
		// while time itself is "".
		if(time.length()>0) calculateStartAndEndTimes();
		// roomId becomes the decimal text of the number JSONHelper returns. For example, 7 gives
		// "7".
		int roomNumber = JSONHelper.getInt("roomID",abstractDict);
		roomId = roomNumber+"";
		if(roomId.length()>0){
			try {
				// If sl has no room for this number, the default Room and the empty map room stay
				// in place. Any exception thrown by the lookup is printed and swallowed.
				if(sl.getRoom(roomNumber) != null){
					room = sl.getRoom(roomNumber);
					// If a room has an id, set this id in the corresponding map room object, so maproom is identifyable. Otherwise roomId is used to identify map room.
					if (room.getId() >= 0)
						mapRoom.setId(room.getId()+"");
					else
						mapRoom.setId(roomId);

					mapRoom.setRoom(room);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		schemeDetail = JSONHelper.getInt("scheme_detail",abstractDict);
		// Categories and presentations are replaced by JSONHelper's lists, not merged with the
		// empty defaults.
		categories = JSONHelper.getCategoriesFromArray("category",abstractDict);
		askModerator = JSONHelper.getBoolean("useAskModerator",abstractDict);
		spanning = JSONHelper.getBoolean("is_spanning",abstractDict);
		presentations = JSONHelper.getPresentationsFromArray("presentations",abstractDict);
		
		// Set template-object array
		String[] codings = { "co_authors_array", "authors_array", "moderators_array"};
		ArrayList<NameHolder> authorsArray;

		// The string switch ties each key to its setter by name, so the order of codings does not
		// matter in this constructor.
		for (int k = 0; k < codings.length; k++) {
			authorsArray = JSONHelper.getNameObjectsFromArray(codings[k],abstractDict);

			switch (codings[k]) {
			case "co_authors_array":
				this.setCoAuthorsArray(authorsArray);
				break;
			case "authors_array":
				this.setAuthorsArray(authorsArray);
				break;
			case "moderators_array":
				this.setModeratorsArray(authorsArray);
				break;
			}
		}
	}

	/**
	 * Any time string containing "00.00-00.00" becomes "08.00-17.00"; every other value is
	 * returned unchanged.
	 */
	private String modifyTime(String time) {
		if (time.contains("00.00-00.00")) {
			time = "08.00-17.00";
			return time;
		} else
			return time;
	}
	
	public String geteInfo() {
		return eInfo;
	}

	public void seteInfo(String eInfo) {
		this.eInfo = eInfo;
	}
	
	/**
	 * Each moderator id is resolved to a NameObject, and ids the lookup cannot resolve are
	 * skipped. Names are written as "first last" and separated by ", ". A null list gives "".
	 */
	public String getModerator() {
		if (moderatorsArray != null) {
			String result = "";
			
			for (int i = 0; i < moderatorsArray.size(); i++) {
				NameObject holder = Helper.getNameObjectWithId(moderatorsArray.get(i).getId());
				if (holder != null) {
					result += holder.getFirstName() + " " + holder.getLastName();
					if (i != moderatorsArray.size() - 1)
						result += ", ";
				}
			}

			return result;
		} else {
			return "";
		}
	}
	
	/**
	 * Builds the same "first last" comma-separated moderator string as getModerator, skipping
	 * moderators the lookup cannot resolve.
	 */
	public String getModeratorFirstLast() {
		if (moderatorsArray != null) {
			String result = "";
			
			for (int i = 0; i < moderatorsArray.size(); i++) {
				NameObject holder = Helper.getNameObjectWithId(moderatorsArray.get(i).getId());
				if (holder != null) {
					result += holder.getFirstName() + " " + holder.getLastName();
					if (i != moderatorsArray.size() - 1)
						result += ", ";
				}
			}

			return result;
		} else {
			return "";
		}
	}

	/**
	 * Returns string following the format: "first last city"
	 * @return String
	 */
	public String getModeratorFirstLastCity() {
		// Same as getModeratorFirstLast, except that a non-empty city is appended after a single
		// space. For example, two moderators give "Ann Lee Oslo, Bo Kim".
		if (moderatorsArray != null) {
			String result = "";
			
			for (int i = 0; i < moderatorsArray.size(); i++) {
				NameObject holder = Helper.getNameObjectWithId(moderatorsArray.get(i).getId());
				if (holder != null) {
					result += holder.getFirstName() + " " + holder.getLastName();
					
					if(holder.getCity().length()!=0)
						result += " " + holder.getCity();
					if (i != moderatorsArray.size() - 1)
						result += ", ";
				}
			}
			
			return result;
		} else {
			return "";
		}
	}
	
	// Getters and Setters
	public String getTitle() {
		return title;
	}
	
	/**
	 * Always prefixes the number with ". ", even when abstractNbr is empty. For example, "12" and
	 * "Title" give "12. Title", and an empty number gives ". Title".
	 */
	public String getTitleWithAbstractNbr(){
		return abstractNbr+". "+title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Only the first author is used. "#" is returned when there are no authors or when the first
	 * id does not resolve, and compare sorts those objects by "#".
	 */
	public String getAuthorLastFirst() {
		if (authorsArray != null && authorsArray.size() > 0) {
			NameObject holder = Helper.getNameObjectWithId(authorsArray.get(0)
					.getId());

			if(holder != null){				
				return holder.getLastName() + " " + holder.getFirstName();
			}
		}
		
		return "#";
	}
	
	public String getAuthorFirstLast() {
		if (authorsArray != null && authorsArray.size() > 0) {
			NameObject holder = Helper.getNameObjectWithId(authorsArray.get(0)
					.getId());

			if(holder != null){				
				return holder.getFirstName() + " "
						 + holder.getLastName();
			}
		}
		
		return "#";
	}
	
	/**
	 * Unlike the other first-author getters, this one returns "" rather than "#" when no author
	 * can be resolved. A non-empty city is added after ", ".
	 */
	public String getAuthorFirstLastCity() {
		if (authorsArray != null && authorsArray.size() > 0) {
			NameObject holder = Helper.getNameObjectWithId(authorsArray.get(0)
					.getId());

			if(holder != null){				
				if(holder.getCity().length()>0)
					return holder.getFirstName() + " "
							+ holder.getLastName()  +", "+holder.getCity();
				else
					return holder.getFirstName() + " "
							+ holder.getLastName();
			}
		}
		
		return "";
	}
	
	public String getPresentingAuthorFirstLastCity() {
		// Only ids above 0 are looked up, so both the -1 default and 0 give "".
		if (presentingAuthorId>0) {
			NameObject holder = Helper.getNameObjectWithId(presentingAuthorId);

			if(holder != null){	
					if(holder.getCity().length()>0)
						return holder.getFirstName() + " "
								+ holder.getLastName()  +", "+holder.getCity();
					else
						return holder.getFirstName() + " "
								+ holder.getLastName();
			}
		}
		
		return "";
	}
	
	/**
	 * Type "FF" shows the first author; every other type shows the moderator list.
	 */
	public String getAuthorModerator() {
		if (type.getShortStr().equals("FF"))
			return getAuthorFirstLast();
		else
			return getModerator();
	}
	
	/**
	 * Returns a comma separated string with all the people that should be shown in the cell.
	 * @return String
	 */
	public String getPeopleToShowInCell(){
		// Walks authors, then co-authors, then moderators, keeping only people whose NameObject
		// says to show in the cell. The three lists must not be null here, since they are used
		// without a check.
		String result = "";
		
		ArrayList<ArrayList<NameHolder>> peopleArrays = new ArrayList<ArrayList<NameHolder>>();

		peopleArrays.add(authorsArray);
		peopleArrays.add(coAuthorsArray);
		peopleArrays.add(moderatorsArray);
		
		for(int i = 0; i<peopleArrays.size(); i++){
			ArrayList<NameHolder> peopleGroup = peopleArrays.get(i);
			
			for(int k = 0; k<peopleGroup.size(); k++){
				NameHolder person = peopleGroup.get(k);
				
				NameObject personAsNameObj = Helper.getNameObjectWithId(person.getId());
				
				if(personAsNameObj!=null){
					if(personAsNameObj.getShowInCell()){
						result+=personAsNameObj.getFirstLastName()+", ";
					}
				}
			}
		}
		
		// Cut last ", "
		if(result.length()>1) {
			// Drops the trailing ", " added after every name. For example, "Ann Lee, Bo Kim, "
			// becomes "Ann Lee, Bo Kim".
			result = result.substring(0, result.length()-2);
		}
		
		if(result.length()==0)
			return "";
		else
			return result;		
	}
	
	/**
	 * Returns a comma separated string with all the people that should be shown in the cell.
	 * Format: last first
	 * @return String
	 */
	public String getPeopleToShowInCellLastFirst(){
		String result = "";
		
		ArrayList<ArrayList<NameHolder>> peopleArrays = new ArrayList<ArrayList<NameHolder>>();

		peopleArrays.add(authorsArray);
		peopleArrays.add(coAuthorsArray);
		peopleArrays.add(moderatorsArray);
		
		for(int i = 0; i<peopleArrays.size(); i++){
			ArrayList<NameHolder> peopleGroup = peopleArrays.get(i);
			
			for(int k = 0; k<peopleGroup.size(); k++){
				NameHolder person = peopleGroup.get(k);
				
				NameObject personAsNameObj = Helper.getNameObjectWithId(person.getId());
				
				if(personAsNameObj!=null){
					if(personAsNameObj.getShowInCell()){
						result+=personAsNameObj.getLastFirstName()+", ";
					}
				}
			}
		}
		
		// Cut last ", "
		if(result.length()>1) {
			result = result.substring(0, result.length()-2);
		}
		
		// The last-first variant returns "#" when nobody qualifies, where getPeopleToShowInCell
		// returns "".
		if(result.length()==0)
			return "#";
		else
			return result;
	}

	
	/**
	 * Returns a comma separated string with all the people of this object.
	 * @return String
	 */
	public String getAllPeople(){
		// Lists every person who resolves, in the order authors, co-authors, moderators, without
		// the show-in-cell filter.
		String result = "";
		
		ArrayList<ArrayList<NameHolder>> peopleArrays = new ArrayList<ArrayList<NameHolder>>();

		peopleArrays.add(authorsArray);
		peopleArrays.add(coAuthorsArray);
		peopleArrays.add(moderatorsArray);
		
		for(int i = 0; i<peopleArrays.size(); i++){
			ArrayList<NameHolder> peopleGroup = peopleArrays.get(i);
			
			for(int k = 0; k<peopleGroup.size(); k++){
				NameHolder person = peopleGroup.get(k);
				
				NameObject personAsNameObj = Helper.getNameObjectWithId(person.getId());
				
				if(personAsNameObj!=null){
					result+=personAsNameObj.getFirstLastName()+", ";
				}
			}
		}
		
		// Cut last ", "
		if(result.length()>1) {
			result = result.substring(0, result.length()-2);
		}
		
		if(result.length()==0)
			return "";
		else
			return result;
	}

	/**
	 * Stores the categories
	 * @param categories
	 */
	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}
	
	/**
	 * Returns the categories
	 * @return
	 */
	public ArrayList<Category> getCategories(){
		return categories;
	}
	
	/**
	 * Returns the Category-String for the first category with a name or "" if there is none
	 * @return
	 */
	public String getCategoryFirstLongText(){
		// Returns the first category whose name is not empty, in list order, not the first
		// category overall.
		Iterator<Category> i = categories.iterator();
		
		while(i.hasNext()){
			Category cat = i.next();
			if(cat.getName().length() != 0)
				return cat.getName();
		}
		
		return "";
	}
	
	/**
	 * Skips categories with negative ids. -1 means either no categories at all or no category with
	 * a valid id.
	 */
	public int getCategoryFirstId(){
		Iterator<Category> i = categories.iterator();
		
		while(i.hasNext()){
			Category cat = i.next();
			if(cat.getId() >= 0){
				return cat.getId();
			}
		}
		
		return -1;
	}
	
	
	/**
	 * Returns the Category-String as a comma-separated list using the filtered array of filtered category strings to filter the output. Will return "" if there are no categories in the filter
	 * @return
	 */
	public String getCategoriesLongTextWithSelected(HashSet<String> filteredCat){
		// Keeps category names that are non-empty and also present in filteredCat, in list order.
		// A null filter gives "". For example, categories A, B, C filtered by {C, A} give "A, C".
		String result = "";
		
		Iterator<Category> i = categories.iterator();
		
		while(i.hasNext()){
			Category cat = i.next();
			if(cat.getName().length() != 0) {
				if(filteredCat!=null) {
					if(filteredCat.contains(cat.getName())) {
						result+=cat.getName()+", ";
					}
				}
			}
		}
		
		// Cut last ", "
		if(result.length()>1) {
			result = result.substring(0, result.length()-2);
		}
		
		LogHelper.debug(TAG,"getCategoriesLongTextWithSelected(): "+result);
		
		return result;
	}
	
	/**
	 * Returns the Category-String for the first selected category in the list or "" if there is none
	 * @param filteredCat (can be null)
	 * @return
	 */
	public String getCategoryFirstLongTextWithSelected(HashSet<String> filteredCat){
		Iterator<Category> i = categories.iterator();
		
		while(i.hasNext()){
			Category cat = i.next();
			if(cat.getName().length() != 0) {
				if(filteredCat!=null) {
					if(filteredCat.contains(cat.getName())) {
						return cat.getName();
					}
				}
			}
		}
		
		return "";
	}
	
	/**
	 * Returns the first unique category id from a list of user selected categories
	 * @param filteredCatIds
	 * @return
	 */
	public int getCategoryFirstIdWithSelected(HashSet<Integer> filteredCatIds){
		// Matches on category id rather than name, so categories with empty names can still be
		// returned. A null set or no match gives -1.
		Iterator<Category> i = categories.iterator();
		
		while(i.hasNext()){
			Category cat = i.next();
			if(filteredCatIds!=null) {
				if(filteredCatIds.contains(cat.getId())) {
					return cat.getId();
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Returns the Category-String as a comma-separated list
	 * @return
	 */
	public String getCategoriesLongText(){
		String result = "";
		
		Iterator<Category> i = categories.iterator();
		
		while(i.hasNext()){
			Category cat = i.next();
			if(cat.getName().length() != 0) {
				result+=cat.getName()+", ";
			}
		}
		
		// Cut last ", "
		if(result.length()>1) {
			result = result.substring(0, result.length()-2);
		}
		
		return result;
	}
	
	/**
	 * Same as getCategoriesLongText, but joins the non-empty short names.
	 */
	public String getCategoriesShortText(){
		String result = "";
		
		Iterator<Category> i = categories.iterator();
		
		while(i.hasNext()){
			Category cat = i.next();
			if(cat.getShortName().length() != 0)
				result+=cat.getShortName()+", ";
		}
		
		// Cut last ", "
		if(result.length()>1)
			result = result.substring(0, result.length()-2);
		
		return result;
	}
	
	/**
	 * Returns first category found that is contained within the filter array
	 * @param filteredCat : Hashset of strings
	 * @return
	 */
	public String getFirstCategoryWithSelected(HashSet<String> filteredCat){
		// Unlike getCategoryFirstLongTextWithSelected, this does not skip empty names, so an empty
		// name matches if the filter contains "".
		Iterator<Category> i = categories.iterator();
		
		while(i.hasNext()){
			Category cat = i.next();
			if(filteredCat!=null) {
				if(filteredCat.contains(cat.getName())) {
					return cat.getName();
				}
			}
		}
		
		return "";
	}

	/**
	 * Returns true if the categories are the same
	 * @param p
	 * @return
	 */
	public boolean compareCategories(PdfObject p){
		// The comparison depends on order: the same categories in a different order count as
		// different. Each pair is compared with Category.equals.
		if(categories.size() == p.categories.size()){
			for(int i=0; i<categories.size(); i++){
				Category cat1 = categories.get(i);
				Category cat2 = p.categories.get(i);
				
				if(cat1.equals(cat2)==false)
					return false;
			}
		} else
			return false;
		
		return true; // Same content
	}
	
	public ArrayList<LongShortCombo> getUrls() {
		return urls;
	}

	public void setUrls(ArrayList<LongShortCombo> urls) {
		this.urls = urls;
	}
	
	public String getAbstractUrl() {
		return abstractUrl;
	}

	public void setAbstractUrl(String abstractUrl) {
		this.abstractUrl = abstractUrl;
	}
	
	public String getPosterUrl() {
		return posterUrl;
	}
	
	public void setPosterUrl(String posterUrl) {
		this.posterUrl = posterUrl;
	}
	
	public String getAbstractNbr() {
		return abstractNbr;
	}

	public void setAbstractNbr(String abstractNbr) {
		this.abstractNbr = abstractNbr;
	}
	
	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}
	
	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
	
	public String getInstitution() {
		// Only the long part of the institution pair is exposed.
		return institution.getLongStr();
	}

	public void setInstitution(String[] insArray) {
		// insArray must hold at least two elements, or an ArrayIndexOutOfBoundsException is
		// thrown; elements 0 and 1 are passed to LongShortCombo in that order.
		institution = new LongShortCombo(insArray[0], insArray[1]);
	}
	
	public Room getRoom() {
		return room;
	}

	public String getRoomName() {
		// "#" is the placeholder for an empty room name. otherAttributesEqual relies on this, so
		// two unnamed rooms compare as equal.
		return (room.getName().length() == 0) ? "#" : room.getName();
	}
	
	public String getRoomShort() {
		return (room.getShortName().length() == 0) ? "#" : room.getShortName();
	}

	public void setRoom(Room room) {
		this.room = room;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		// Returns the raw short type, which may be empty. getTypeShort returns "#" in that case,
		// and the approval checks below depend on that difference.
		return type.getShortStr();
	}

	public String getAuthorType() {
		return type.getLongStr();
	}
	
	public String getSingleAuthorType() {
		// Both getSingleAuthorType and getAbstractType return the long type, with "#" when it is
		// empty.
		return (type.getLongStr().length() == 0) ? "#" : type.getLongStr();
	}
	
	public String getAbstractType() {
		return (type.getLongStr().length() == 0) ? "#" : type.getLongStr();
	}
	
	public String getTypeShort() {
		return (type.getShortStr().length() == 0) ? "#" : type.getShortStr();
	}

	public void setType(String[] typeArray) {
		type = new LongShortCombo(typeArray[0], typeArray[1]);
	}
	
	public void setType(LongShortCombo lsc) {
		type = lsc;
	}

	public int getSchemeDetail() {
		return schemeDetail;
	}
	
	public void setSchemeDetail(int schemeDetail) {
		this.schemeDetail = schemeDetail;
	}

	/**
	 * Returns string with localized formatted date of the scheme day
	 * @return
	 */
	private String getDayFromSchemeDetail(Context context) {
		// schemeDetail -1 means the item has no scheduled day, and the result is "".
		if(schemeDetail==-1)
			return "";

		// The context's application object must be Global; the start date comes from the current
		// project's SettingsList.
		Global global = (Global) context.getApplicationContext();
		SettingsList sl = global.getSL(global.getProjectName());
		
		String startDateString = sl.getStartDate();
		
		SimpleDateFormat f;
		Date date;
		String result = "";

		try {
			// The start date must be in "yyyy-MM-dd" form. A parse failure is printed, and "" is
			// returned.
			f = new SimpleDateFormat("yyyy-MM-dd");

			date = f.parse(startDateString);
			
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			// schemeDetail counts days after the start date, so 0 is the start date itself and 2
			// is two days later.
			c.add(Calendar.DATE, schemeDetail);
			date = c.getTime();
			
			f = new SimpleDateFormat("EEEE", Locale.getDefault());
			String dateString = f.format(date);
			char first = dateString.charAt(0);
			first = Character.toUpperCase(first);
			if (dateString.length() > 1)
				dateString = first + dateString.substring(1);
			else
				dateString = "" + first;
			
			// The returned text is day of month followed by the full month name in the device's
			// default locale.
			f = new SimpleDateFormat("d MMMM", Locale.getDefault());
			dateString = f.format(date);
			result = dateString;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public String getDayAndTime(Context context){
		// With no day, only the time is shown. Otherwise the result is the day, a space, then the
		// time. The day is computed twice, and each call parses the start date again.
		if(getDayFromSchemeDetail(context).length()==0){
			return getTime();
		} else {
			return getDayFromSchemeDetail(context)+" "+getTime();
		}
	}
	
	public ArrayList<NameHolder> getCoAuthorsArray() {
		return coAuthorsArray;
	}

	public void setCoAuthorsArray(ArrayList<NameHolder> coAuthorsArray) {
		this.coAuthorsArray = coAuthorsArray;
	}
	
	/**
	 * This adds to the stored list itself, which a copy made with the copy constructor also
	 * shares.
	 */
	public void addCoAuthorToCoAuthorArray(NameHolder template){
		coAuthorsArray.add(template);
	}

	public ArrayList<NameHolder> getAuthorsArray() {
		return authorsArray;
	}

	public void setAuthorsArray(ArrayList<NameHolder> authorsArray) {
		this.authorsArray = authorsArray;
	}
	
	public void addAuthorToAuthorArray(NameHolder template){
		authorsArray.add(template);
	}

	public ArrayList<NameHolder> getModeratorsArray() {
		return moderatorsArray;
	}

	public void setModeratorsArray(ArrayList<NameHolder> moderatorsArray) {
		this.moderatorsArray = moderatorsArray;
	}
	
	public void addModeratorToModeratorArray(NameHolder template){
		moderatorsArray.add(template);
	}

	public boolean isAskModerator() {
		return askModerator;
	}

	public void setAskModerator(boolean askModerator) {
		this.askModerator = askModerator;
	}
	
	public boolean isSpanning() {
		return spanning;
	}

	public void setSpanning(boolean spanning) {
		this.spanning = spanning;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getPresentingAuthorId() {
		return presentingAuthorId;
	}

	public void setPresentingAuthorId(int presentingAuthorId) {
		this.presentingAuthorId = presentingAuthorId;
	}

	public int getBlockId() {
		return blockId;
	}

	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
	
	public boolean isUseOrder() {
		return useOrder;
	}

	public void setUseOrder(boolean useOrder) {
		this.useOrder = useOrder;
	}

	public boolean getUseCount() {
		return useCount;
	}

	public void setUseCount(boolean useCount) {
		this.useCount = useCount;
	}
	
	/**
	 * Returns the names of all authors and coauthors
	 * @return
	 */
	public String getAuthorsAndCoAuthors(){
		// Only people with an empty subject and with both first and last names are included. This
		// is the complement of getSessionInfo, which takes only people with a subject.
		String result = "";
		
		// Authors
		if(authorsArray != null && authorsArray.size() > 0){
			for(int i=0; i<authorsArray.size(); i++){
				NameObject holder = Helper.getNameObjectWithId(authorsArray.get(i).getId());
				
				if(holder != null && holder.getSubject().length()==0 && holder.getFirstName().length()!=0 && holder.getLastName().length()!=0){
					if(holder.getCity().length()!=0)
						result += holder.getFirstName() + " " + holder.getLastName()+" "+holder.getCity()+", ";
					else
						result += holder.getFirstName() + " " + holder.getLastName()+", ";
				}
			}
		}
		
		// CoAuthors after authors
		if(coAuthorsArray != null && coAuthorsArray.size() > 0){
			for(int i=0; i<coAuthorsArray.size(); i++){
				NameObject holder = Helper.getNameObjectWithId(coAuthorsArray.get(i).getId());
				
				if(holder != null && holder.getSubject().length()==0 && holder.getFirstName().length()!=0 && holder.getLastName().length()!=0){
					if(holder.getCity().length()!=0)
						result += holder.getFirstName() + " " + holder.getLastName()+" "+holder.getCity()+", ";
					else
						result += holder.getFirstName() + " " + holder.getLastName()+", ";
				}
			}
		}
		
		// Cut last ", "
		result = result.trim();
		// After the trailing space is trimmed, the last character is the final comma. For example,
		// "Ann Lee Oslo, " becomes "Ann Lee Oslo".
		if(result.length()>1) {
			result = result.substring(0, result.length()-1);
		}
		
		return result;
	}
	
	/**
	 * Returns the names of all authors, coauthors, moderators
	 * @return
	 */
	public String getAuthorsAndCoAuthorsAndModerators(){
		// Same filter and formatting as getAuthorsAndCoAuthors, with moderators appended last.
		String result = "";
			
		// Authors
		if(authorsArray != null && authorsArray.size() > 0){
			for(int i=0; i<authorsArray.size(); i++){
				NameObject holder = Helper.getNameObjectWithId(authorsArray.get(i).getId());
				
				if(holder != null && holder.getSubject().length()==0 && holder.getFirstName().length()!=0 && holder.getLastName().length()!=0){
					if(holder.getCity().length()!=0)
						result += holder.getFirstName() + " " + holder.getLastName()+" "+holder.getCity()+", ";
					else
						result += holder.getFirstName() + " " + holder.getLastName()+", ";
				}
			}
		}
		
		// CoAuthors after authors
		if(coAuthorsArray != null && coAuthorsArray.size() > 0){
			for(int i=0; i<coAuthorsArray.size(); i++){
				NameObject holder = Helper.getNameObjectWithId(coAuthorsArray.get(i).getId());
				
				if(holder != null && holder.getSubject().length()==0 && holder.getFirstName().length()!=0 && holder.getLastName().length()!=0){
					if(holder.getCity().length()!=0)
						result += holder.getFirstName() + " " + holder.getLastName()+" "+holder.getCity()+", ";
					else
						result += holder.getFirstName() + " " + holder.getLastName()+", ";
				}
			}
		}
		
		// Moderators after authors and coauthors
		if(moderatorsArray != null && moderatorsArray.size() > 0){
			for(int i=0; i<moderatorsArray.size(); i++){
				NameObject holder = Helper.getNameObjectWithId(moderatorsArray.get(i).getId());
				
				if(holder != null && holder.getSubject().length()==0 && holder.getFirstName().length()!=0 && holder.getLastName().length()!=0){
					if(holder.getCity().length()!=0)
						result += holder.getFirstName() + " " + holder.getLastName()+" "+holder.getCity()+", ";
					else
						result += holder.getFirstName() + " " + holder.getLastName()+", ";
				}
			}
		}
		
		// Cut last ", "
		result = result.trim();
		if(result.length()>1) {
			result = result.substring(0, result.length()-1);
		}
		
		return result;
	}
	
	/**
	 * Returns the name objects of all coauthors, authors, moderators
	 * @return
	 */
	public ArrayList<NameObject> getNameObjects(){
		// The order here is co-authors, then authors, then moderators, unlike the string builders.
		// A person appearing in several lists is returned once per appearance, and ids that do not
		// resolve are dropped.
		ArrayList<NameHolder> nameHolders = new ArrayList<NameHolder>();
		
		// Collect all name-arrays
		if(coAuthorsArray!=null) nameHolders.addAll(coAuthorsArray);
		if(authorsArray!=null) nameHolders.addAll(authorsArray);
		if(moderatorsArray!=null) nameHolders.addAll(moderatorsArray);
		
		// Put name objects found in name objects array
		ArrayList<NameObject> nameObjects = new ArrayList<NameObject>();
	
		for(NameHolder nh : nameHolders){
			NameObject nameObject = Helper.getNameObjectWithId(nh.getId());
			
			if(nameObject!=null){
				nameObjects.add(nameObject);
			}
		}
		
		return nameObjects;
	}
	
	/**
	 * Returns the name objects of all authors, moderators
	 * @return
	 */
	public ArrayList<NameObject> getNameObjectsJustAuthAndMod(){
		// Co-authors are left out; authors come before moderators.
		ArrayList<NameHolder> nameHolders = new ArrayList<NameHolder>();
		
		// Collect all name-arrays
		if(authorsArray!=null) nameHolders.addAll(authorsArray);
		if(moderatorsArray!=null) nameHolders.addAll(moderatorsArray);
		
		// Put name objects found in name objects array
		ArrayList<NameObject> nameObjects = new ArrayList<NameObject>();
	
		for(NameHolder nh : nameHolders){
			NameObject nameObject = Helper.getNameObjectWithId(nh.getId());
			
			if(nameObject!=null){
				nameObjects.add(nameObject);
			}
		}
		
		return nameObjects;
	}
	
	/**
	 * Groups authors that have a subject. Consecutive authors sharing a subject are joined by ";
	 * ", and each new subject starts a block after a blank line, written as HTML breaks or
	 * newlines. For example, subjects X, X, Y give "X\nA; B\n\nY\nC" in plain mode.
	 */
	public String getSessionInfo(boolean addHTML) {
		String result = "";
		String currentSubject = "";
		
		// Authors, grouped by subject
		for(int i=0; i<authorsArray.size(); i++){
			// authorsArray must not be null here, since it is used without a check.
			NameObject holder = Helper.getNameObjectWithId(authorsArray.get(i).getId());
			
			if(holder != null && holder.getSubject().length()!=0){
				if(holder.getSubject().equals(currentSubject)) {
					result += "; "+holder.getFirstLastCityInstitution();
				} else {						
					if(currentSubject.length()>0) {
						if(addHTML)
							result += "<br><br>";
						else
							result += "\n\n";
					}
					
					if(addHTML)
						result += holder.getSubject()+"<br>"+holder.getFirstLastCityInstitution();
					else
						result += holder.getSubject()+"\n"+holder.getFirstLastCityInstitution();
				}
				
				// Authors without a subject neither appear nor reset the current subject, so X,
				// (none), X stays one group.
				currentSubject = holder.getSubject();
			}
		}
		
		if(result.length()>1) {
			result = result.substring(0, result.length());
		}
		
		return result;
	}
	
	/**
	 * Returns the duration of an abstract in minutes 
	 * @return
	 */
	public int getDuration(){
		// Parses the time string again rather than reading the fields set at construction, so it
		// reflects later setTime calls. A malformed or empty time throws.
		String[] arr = time.split("-");
		
		String start = arr[0];
		String end = arr[1];
		
		String[] startHourMin = start.split("\\.");
		String[] endHourMin = end.split("\\.");
		
		int startHour = Integer.parseInt(startHourMin[0]);
		int endHour = Integer.parseInt(endHourMin[0]);
		
		// An end hour before the start hour is treated as the next day. For example, "23.30-01.15"
		// gives end hour 25, and (25-23)*60 - 30 + 15 = 105 minutes.
		if(endHour < startHour)
			endHour+=24;
		
		int hDiff = endHour-startHour;
		
		int minStart = Integer.parseInt(startHourMin[1]);
		int minEnd = Integer.parseInt(endHourMin[1]);
		
		// For example, "08.00-16.30" gives 8*60 - 0 + 30 = 510 minutes.
		int total = (hDiff*60);	
		total-= minStart;
		total+= minEnd;

		return total;		
	}
	
	/**
	 * Return the offset in minutes * parameter
	 * @param minuteWidth
	 * @return
	 */
	public int getStartOffset(double minuteWidth){
		// Measures minutes from midnight to the start time, ignoring the end time, then scales by
		// minuteWidth.
		String[] arr = time.split("-");
		
		String start = arr[0];
		
		String[] startHourMin = start.split("\\.");
		
		int startHour = Integer.parseInt(startHourMin[0]);
		
		int hDiff = startHour*60;
		
		int minStart = Integer.parseInt(startHourMin[1]);
		
		int total = hDiff+minStart;
		
		// For example, "09.15-10.00" with minuteWidth 2.0 gives (9*60 + 15) * 2.0 = 1110. The
		// result is truncated toward zero by the int cast.
		return (int) ((double) total*minuteWidth);
	}

	/**
	 * Returns true if event is ongoing day in schemeDetail value and hour and minute itself
	 * @param schemeDetailDay
	 * @param hour
	 * @param minute
	 * @return
	 */
	public boolean isOngoing(int schemeDetailDay, int hour, int minute,boolean checkApproved){
		// With checkApproved set, items that fail isSchemeApproved are never ongoing. The check
		// uses the start and end fields set at construction, not the current time string.
		if(checkApproved && !isSchemeApproved())
			return false;
		else{
			// The day must equal schemeDetail exactly. Minutes are then bounded only on the start
			// and end hours. For "09.30-11.15", hour 9 minute 45 is ongoing, and hour 11 minute 20
			// is not. For overnight ranges the end hour exceeds 23, so the caller's hour is
			// compared with values such as 25.
			if(schemeDetailDay==schemeDetail && hour>=startHour && hour<=endHour){
				if(startHour==endHour)
					return minute>=startMinute && minute<=endMinute;
				else if(hour==startHour)
					return minute>=startMinute;
				else if(hour==endHour)
					return minute<=endMinute;
				else
					return true;
				
			} else
				return false;
		}
	}
	
	public int getStartHour(){
		return startHour;
	}

	public int getStartMinute(){
		return startMinute;
	}

	public int getEndHour(){
		return endHour;
	}

	public int getEndMinute(){
		return endMinute;
	}

	private void calculateStartAndEndTimes(){
		// Fills the four start and end fields from time. It is called only from the constructors;
		// setTime does not call it, so the fields keep their earlier values after setTime.
		String[] arr = time.split("-");
		
		String start = arr[0];
		
		// Start
		String[] startTimeHourMin = start.split("\\.");
		startHour = Integer.parseInt(startTimeHourMin[0]);
		startMinute = Integer.parseInt(startTimeHourMin[1]);
		
		// End
		String end = arr[1];
		String[] endHourMin = end.split("\\.");
		endHour = Integer.parseInt(endHourMin[0]);
		
		// Same next-day rule as getDuration, so endHour can range up to 47.
		if(endHour < startHour)
			endHour+=24;
		
		endMinute = Integer.parseInt(endHourMin[1]);
	}

	public MapRoomObject getMapRoom() {
		return mapRoom;
	}

	public void setMapRoom(MapRoomObject mapRoom) {
		this.mapRoom = mapRoom;
	}

	public ArrayList<Presentation> getPresentations() {
		return presentations;
	}

	public void addPresentation(Presentation pres) {
		presentations.add(pres);
	}	
	
	// Misc
	public boolean isSchemeApproved(){
		// These two debug lines only log; the return value comes from the test below.
		LogHelper.debug(TAG, "isSchemeApproved(), blockId: "+blockId);
		LogHelper.debug(TAG, "isSchemeApproved(): "+(	blockId<0 && 
						!getTypeShort().startsWith("B-") && 
						!getTypeShort().equals("FF") &&
						!getTypeShort().equals("P") &&
						!getTypeShort().equals("PU") &&
						!getTypeShort().equals("AVH")
					));
		
		// Approved only when blockId is exactly -1 and the short type is none of B-*, FF, P, PU or
		// AVH. An empty type appears as "#" and so passes. For example, blockId -1 with type
		// "B-MED" gives false.
		if(blockId==-1 &&
				!getTypeShort().startsWith("B-") && 
				!getTypeShort().equals("FF") &&
				!getTypeShort().equals("P") &&
				!getTypeShort().equals("PU") &&
				!getTypeShort().equals("AVH"))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true if an abstract url exists or the type should be shown anyway.
	 * @return
	 */
	public boolean isAbstractApproved(){
		// Here the raw short type is used. An item with no abstract URL is still approved for FF,
		// P, PU, AVH and B-MED, and no other B- type qualifies.
		if(getAbstractUrl().length()!=0 ||
				getType().equals("FF") ||
				getType().equals("P") ||
				getType().equals("PU") || 
				getType().equals("AVH") ||
				getType().equals("B-MED"))
			return true;
		else
			return false;
	}
	
	// Overrides
	@Override
	public boolean equals(Object o) {
		// Equality accepts a PdfObject, a Holder or an Integer, and each is compared by id alone.
		if(o instanceof PdfObject){
			PdfObject p = (PdfObject) o;
			
			// Two objects that both have id -1 are never equal. This includes an object compared
			// with itself, so unsaved items cannot be found in collections by equals.
			if(id==-1 && p.id ==-1)
				return false;
			else
				return id==p.id;
		} 
		else if (o instanceof Holder) {
			// A Holder matches when its event id equals this id.
			Holder holder = (Holder) o;
			if (id != holder.getEventId()) {
				return false;
			} else {
				return true;
			}
		} 
		else if (o instanceof Integer) {
			// A boxed Integer matches when it equals the id. For example, equals(42) is true for
			// id 42.
			int idugie = (Integer) o;
			if (id != idugie) {
				return false;
			} else {
				return true;
			}
		} else
			return false;
	}

	@Override
	public int hashCode() {
		// Uses the id, which keeps it consistent with equals for PdfObject arguments.
		return id;
	}

	/**
	 * The receiver is not used; ordering is by each object's first author as "last first", with
	 * "#" for items without a resolvable author.
	 */
	@Override
	public int compare(PdfObject obj1, PdfObject obj2) {
		return obj1.getAuthorLastFirst().compareTo(obj2.getAuthorLastFirst());
	}
	
	@Override
	public String toString(){
		// The title alone, which may be "" or null depending on how the object was built.
		return title;
	}

	/**
	 * Builds one lowercase text from the title, contact, time and info fields, then the room name,
	 * the type and each resolved person's own full string. The room, type and person parts are
	 * appended without separators.
	 */
	public String fullString(){
		StringBuilder strBuilder = new StringBuilder();
		
		strBuilder.append(title+" "+email+" "+homepage+" "+institution+" "+time+" "+eInfo);
		strBuilder.append(getRoomName());
		strBuilder.append(getType());
		
		for(NameObject o : getNameObjects()){
			strBuilder.append(o.fullString());
		}
		
		return strBuilder.toString().toLowerCase();
	}
	
	public NSDictionary toDictionary() {
		NSDictionary obj = new NSDictionary();
		
		// Apart from institution, these keys are among the ones the NSDictionary constructor
		// reads, so those fields can be read back from the result.
		obj.put("abstract_URL", abstractUrl);
		obj.put("abstractNbr", abstractNbr);
		obj.put("pdfURL", pdfUrl);
		obj.put("art_title", title);
		obj.put("e_info", eInfo);
		obj.put("email", email);
		obj.put("homepage", homepage);
		obj.put("institution", institution.toDictionary());
		obj.put("pdfId", id);
		obj.put("room", room.toDictionary());
		obj.put("scheme_detail", schemeDetail);
		obj.put("time", time);
		obj.put("type", type.toDictionary());
		
		// Authors
		
		// -> Authors
		NSArray authorsArray = new NSArray(this.authorsArray.size());
		// Each slot is filled with the resolved person's dictionary, and a slot whose id does not
		// resolve is left unset. The same pattern follows for co-authors and moderators.
		for (int k = 0; k < authorsArray.count(); k++) {
			NameObject author = Helper.getNameObjectWithId(this.authorsArray.get(k).getId());
			
			if(author!=null)
				authorsArray.setValue(k, author.toDictionary());
		}
		
		obj.put("authors_array", authorsArray);
		
		// -> CoAuthors
		NSArray coAuthorsArray = new NSArray(this.coAuthorsArray.size());
		// Slot positions match the co-author list positions.
		for (int k = 0; k < coAuthorsArray.count(); k++) {
			NameObject coAuthor = Helper.getNameObjectWithId(this.coAuthorsArray.get(k).getId());
			
			if(coAuthor!=null)
				coAuthorsArray.setValue(k, coAuthor.toDictionary());
		}
		
		obj.put("co_authors_array", coAuthorsArray);
		
		// -> Mods
		NSArray modsArray = new NSArray(this.moderatorsArray.size());
		// Slot positions match the moderator list positions.
		for (int k = 0; k < modsArray.count(); k++) {
			NameObject mod = Helper.getNameObjectWithId(this.moderatorsArray.get(k).getId());
			
			if(mod!=null)
				modsArray.setValue(k, mod.toDictionary());
		}
		
		obj.put("moderators_array", modsArray);
		
		return obj;
	}
	
	public boolean otherAttributesEqual(PdfObject p){
		// Compares every field that can change between two versions of the same item, leaving out
		// id. The && chain stops evaluating after the first difference.
		boolean same = true;
		
		// Check all attributes here that could change, not id (used as identifier)
		same = same && getAuthorsArray().equals(p.getAuthorsArray());
		same = same && getCoAuthorsArray().equals(p.getCoAuthorsArray());
		same = same && getModeratorsArray().equals(p.getModeratorsArray());
		same = same && getTime().equals(p.getTime());
		// Compares display names, so two empty room names both become "#" and are treated as the
		// same.
		same = same && getRoomName().equals(p.getRoomName());
		same = same && compareCategories(p);
		same = same && getAbstractUrl().equals(p.getAbstractUrl());
		same = same && getInstitution().equals(p.getInstitution());
		same = same && getType().equals(p.getType());
		same = same && getTitle().equals(p.getTitle());
		same = same && getSchemeDetail()==p.getSchemeDetail();
		same = same && geteInfo().equals(p.geteInfo());
		
		return same;
	}

	// Member variables
	private String title;
	private String abstractUrl;
	private String posterUrl;
	private String abstractNbr;
	private String pdfUrl;
	private String email;
	private String homepage;
	private String externalId;
	private LongShortCombo institution;
	private Room room;
	private String roomId;
	/**
	 * Expected in "HH.MM-HH.MM" form; every parser in this class splits it on "-" and ".".
	 */
	private String time;
	private String eInfo;
	/**
	 * Day offset from the settings start date, with -1 meaning no day. It is matched exactly in
	 * isOngoing.
	 */
	private int schemeDetail;
	private LongShortCombo type;
	/**
	 * These three lists hold only ids; names are looked up whenever a string or list is built.
	 */
	private ArrayList<NameHolder> authorsArray;
	private ArrayList<NameHolder> coAuthorsArray;
	private ArrayList<NameHolder> moderatorsArray;
	/**
	 * Identifier used by equals and hashCode; -1 means the item has no id.
	 */
	private int id;
	/**
	 * -1 is the only value that lets isSchemeApproved return true.
	 */
	private int blockId;
	private int order;
	private boolean useOrder;
	private boolean useCount;
	private boolean askModerator;
	private boolean spanning;
	private boolean isBreakoutSession;
	private ArrayList<Category> categories;
	private ArrayList<LongShortCombo> urls;
	private ArrayList<Presentation> presentations;
	private MapRoomObject mapRoom;
	/**
	 * These four values are derived from time by calculateStartAndEndTimes. endHour may exceed 23
	 * for ranges past midnight.
	 */
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	/**
	 * Looked up only when greater than 0.
	 */
	private int presentingAuthorId;
}
