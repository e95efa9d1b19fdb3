/*
 * Shared base for objects built from property-list dictionaries: the getters read one key from an
 * NSDictionary and turn a missing key into a default (empty string, null, false, true, 0 or -1),
 * while the addToDictionary overloads test whether a value differs from those defaults. Subclasses
 * call the getters in their constructors and the tests before writing values back. The numeric
 * getters use -1 as 'not set', so a stored -1 reads the same as a missing key, and the typed
 * getters cast, so a key holding another plist type throws ClassCastException.
 */
package com.aldadex.general.objects;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.ArrayList;
import java.util.Date;

/*
 * Base class for many of the plist-backed objects.
 * Contains various helper methods to retrieve and transform data.
 */
public abstract class PlistObject {
	
	/**
	 * True only for a non-null string of at least one character, so the empty string that
	 * getStringFromDic returns for a missing key counts as not set.
	 */
	protected boolean addToDictionary(String string){
		if(string != null && string.length() != 0){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Both the long and the short text must pass the string test; a null combo fails.
	 */
	protected boolean addToDictionary(LongShortCombo los){
		if(los != null){
			if(addToDictionary(los.getLongStr()) && addToDictionary(los.getShortStr())){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	// True if both the first and the second entry are non-empty
	protected boolean addToDictionary(String[] edu){
		// Expects a non-null array with at least two non-null entries; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		if(edu[0].length() != 0 && edu[1].length() != 0){
			return true;
		}else{
			return false;
		}
	}
	
	// -1 marks a value that is not set
	protected boolean addToDictionary(int n){
		if(n != -1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Uses the same -1 sentinel as the int overload, matching what getLongFromDic returns for a
	 * missing or unparsable key.
	 */
	protected boolean addToDictionary(long n){
		if(n != -1){
			return true;
		}else{
			return false;
		}
	}
	
	// Used to add boolean to dictionary
	protected boolean addToDictionary(boolean b){
		return b;
	}
	
	// Used to get info that can be null
	protected String getStringFromDic(String key, NSDictionary patientInfo){
		// Any plist type is accepted because toString is used rather than a cast, and a null
		// dictionary also gives the empty string.
		if(patientInfo != null && patientInfo.objectForKey(key) != null){
			return patientInfo.objectForKey(key).toString();
		}else{
			return "";
		}
	}
	
	protected String getStringFromDic(String key, NSDictionary patientInfo, String def){
		if(patientInfo != null && patientInfo.objectForKey(key) != null){
			return patientInfo.objectForKey(key).toString();
		}else{
			return def;
		}
	}
	
	// Has same functionality as 'getStringFromDic' but returns the object instead of the string.
	protected NSNumber getNumberFromDic(String key, NSDictionary patientInfo){
		if(patientInfo != null && patientInfo.objectForKey(key) != null){
			return (NSNumber) patientInfo.objectForKey(key);
		}else{
			return null;
		}
	}
	
	/**
	 * Unlike its neighbours, this needs a non-null dictionary, and a present key must hold an
	 * NSNumber.
	 */
	protected boolean getBooleanFromDic(String key, NSDictionary patientInfo){
		if(patientInfo.objectForKey(key) != null){
			return ((NSNumber) patientInfo.objectForKey(key)).boolValue();
		}else{
			return false;
		}
	}
	
	// Used for cases where 'enabled', 'allow', etc. is true by default if key is not set in dictionary
	protected boolean getBooleanFromDicWithTrueAsDefault(String key, NSDictionary dic){
		if(dic != null && dic.objectForKey(key) != null){
			return ((NSNumber) dic.objectForKey(key)).boolValue();
		}else{
			return true;
		}
	}


	/**
	 * An NSNumber is read directly and any other type is parsed from its text, so an NSString "42"
	 * gives 42 while "4.5" or "abc" gives -1, the same as a missing key.
	 */
	protected int getIntegerFromDic(String key, NSDictionary patientInfo){
		NSObject nso = patientInfo.objectForKey(key);
		if(nso != null){
			if(nso instanceof NSNumber){
				return ((NSNumber) patientInfo.objectForKey(key)).intValue();
			}else{
				try{
					return Integer.parseInt(nso.toString());
				}catch(Exception e){
					return -1;
				}
			}
		}else{
			return -1;
		}
	}

	protected long getLongFromDic(String key, NSDictionary patientInfo){
		NSObject nso = patientInfo.objectForKey(key);
		if(nso != null){
			if(nso instanceof NSNumber){
				return ((NSNumber) patientInfo.objectForKey(key)).longValue();
			}else{
				try{
					return Long.parseLong(nso.toString());
				}catch(Exception e){
					return -1;
				}
			}
		}else{
			return -1;
		}
	}
	
	/**
	 * The two-argument form returns -1 for both missing and unparsable values, so def replaces
	 * either, and a stored -1 also becomes def.
	 */
	protected long getLongFromDic(String key, long def, NSDictionary patientInfo){
		long nso = getLongFromDic(key, patientInfo);
		if(nso == -1){
			return def;
		}else{
			return nso;
		}
	}
	
	/**
	 * A missing key gives 0 here, not -1, so a stored 0 and an absent key cannot be told apart.
	 */
	protected double getDoubleFromDic(String key, NSDictionary patientInfo){
		if(patientInfo.objectForKey(key) != null){
			return ((NSNumber) patientInfo.objectForKey(key)).doubleValue();
		}else{
			return 0;

		}
	}
	
	/**
	 * Also accepts a null dictionary and returns def for it.
	 */
	protected double getDoubleFromDic(String key, NSDictionary patientInfo, double def){
		if(patientInfo == null || patientInfo.objectForKey(key) == null){
			return def;
		}else{
			return ((NSNumber) patientInfo.objectForKey(key)).doubleValue();
		}
	}
	
	/**
	 * Returns null for a missing key; a present key must hold an NSDate.
	 */
	protected Date getDateFromDic(String key, NSDictionary patientInfo){
		if(patientInfo.objectForKey(key) != null){
			return ((NSDate) patientInfo.objectForKey(key)).getDate();
		}else{
			return null;

		}
	}
	
	protected LongShortCombo getLongShortFromDic(String key, NSDictionary patientInfo){
		// The nested dictionary must hold both longStr and shortStr, since toString on a missing
		// one throws NullPointerException.
		NSDictionary dic = (NSDictionary) patientInfo.objectForKey(key);
		if(dic != null){
			LongShortCombo longShort = new LongShortCombo(dic.objectForKey("longStr").toString(), dic.objectForKey("shortStr").toString());
			return longShort;
		}else{
			return null;
		}
	}
	
	// Reads an array of dictionaries holding "longStr" and "shortStr"
	protected ArrayList<LongShortCombo> getLongShortsFromArray(String key, NSDictionary patientInfo){
		// A missing key gives an empty list rather than null, so callers can iterate without a
		// check; each element must be a dictionary holding both keys.
		NSArray array = (NSArray) patientInfo.objectForKey(key);
		ArrayList<LongShortCombo> genders = new ArrayList<LongShortCombo>();
		if(array != null){
			for(int i = 0; i < array.count(); i++){
				NSDictionary dic = (NSDictionary) array.objectAtIndex(i);
				LongShortCombo g = new LongShortCombo(dic.objectForKey("longStr").toString(), dic.objectForKey("shortStr").toString());
				genders.add(g);
			}
		}
		return genders;
	}

	/**
	 * Each element must be an NSString, and the list keeps the array's order.
	 */
	protected ArrayList<String> getStringsFromArray(String key, NSDictionary dic){
		NSArray array = (NSArray) dic.objectForKey(key);
		ArrayList<String> allStrings = new ArrayList<String>();
		if(array != null){
			for(int i = 0; i < array.count(); i++){
				String str = ((NSString) array.objectAtIndex(i)).toString();
				allStrings.add(str);
			}
		}
		return allStrings;
	}

	/**
	 * Each element dictionary is passed to the Category constructor; an absent key yields an empty
	 * list.
	 */
	protected ArrayList<Category> getCategoriesFromArray(String key, NSDictionary dic){
		NSArray array = (NSArray) dic.objectForKey(key);
		ArrayList<Category> allCategories = new ArrayList<Category>();
		if(array != null){
			for(int i = 0; i < array.count(); i++){
				NSDictionary dict = (NSDictionary) array.objectAtIndex(i);
				Category category = new Category(dict);
				allCategories.add(category);
			}
		}
		return allCategories;
	}

}
