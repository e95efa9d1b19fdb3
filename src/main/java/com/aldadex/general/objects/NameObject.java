package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person: author, moderator, speaker or attendee (name_objects, people and qr_objects lists),
 * or a person added by scanning a QR code or vCard. Serializable because people travel in Intent
 * extras ("no", "name_object") and are written to disk in the attender favourites and scan lists.
 *
 * Keys, the same in plist and JSON: "id", "first_name", "last_name", "city", "institution",
 * "company", "email", "phone", "photo", "e_info" (HTML), "subject" (session subject the person
 * belongs to), "external_id", "show_in_cell" (default true) and "guest_speaker". toJSON also
 * writes the scan state ("scan_date", "synced_to_server", "modification_synced_to_server").
 */
public class NameObject extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String firstName;
	private String lastName;
	private String city;
	private String institution;
	private String company;
	private String email;
	private String phone;
	private String photo;
	private String eInfo;
	private String subject;
	private String externalId;
	private boolean showInCell;
	private boolean guestSpeaker;
	// Set only on the favourite copies that people lists append (never stored in the data).
	private boolean favorited;
	private DateTime scanDate;
	private boolean syncedToServer;
	private boolean modificationSyncedToServer;

	/**
	 * An empty person: id -1 and every text "". Used for scanned people, whose fields are set one
	 * by one.
	 */
	public NameObject() {
		id = -1;
		firstName = "";
		lastName = "";
		city = "";
		institution = "";
		company = "";
		email = "";
		phone = "";
		photo = "";
		eInfo = "";
		subject = "";
		externalId = "";
		showInCell = true;
		guestSpeaker = false;
		favorited = false;
		scanDate = null;
		syncedToServer = false;
		modificationSyncedToServer = false;
	}

	/**
	 * Copy of every field.
	 */
	public NameObject(NameObject no) {
		id = no.id;
		firstName = no.firstName;
		lastName = no.lastName;
		city = no.city;
		institution = no.institution;
		company = no.company;
		email = no.email;
		phone = no.phone;
		photo = no.photo;
		eInfo = no.eInfo;
		subject = no.subject;
		externalId = no.externalId;
		showInCell = no.showInCell;
		guestSpeaker = no.guestSpeaker;
		favorited = no.favorited;
		scanDate = no.scanDate;
		syncedToServer = no.syncedToServer;
		modificationSyncedToServer = no.modificationSyncedToServer;
	}

	public NameObject(NSDictionary dic) {
		this();
		id = getIntegerFromDic("id", dic);
		firstName = getStringFromDic("first_name", dic);
		lastName = getStringFromDic("last_name", dic);
		city = getStringFromDic("city", dic);
		institution = getStringFromDic("institution", dic);
		company = getStringFromDic("company", dic);
		email = getStringFromDic("email", dic);
		phone = getStringFromDic("phone", dic);
		photo = getStringFromDic("photo", dic);
		eInfo = getStringFromDic("e_info", dic);
		subject = getStringFromDic("subject", dic);
		externalId = getStringFromDic("external_id", dic);
		showInCell = getBooleanFromDicWithTrueAsDefault("show_in_cell", dic);
		guestSpeaker = getBooleanFromDic("guest_speaker", dic);
	}

	public NameObject(JSONObject json) {
		this();
		setAttributesFromExhibitorScan(json);
	}

	/**
	 * Reads the keys toJSON writes, so a person stored with toJSON (the logged-in profile user)
	 * or sent by the exhibitor scan server comes back whole. Missing keys keep their current
	 * value.
	 */
	public void setAttributesFromExhibitorScan(JSONObject json) {
		id = json.optInt("id", id);
		firstName = json.optString("first_name", firstName);
		lastName = json.optString("last_name", lastName);
		city = json.optString("city", city);
		institution = json.optString("institution", institution);
		company = json.optString("company", company);
		email = json.optString("email", email);
		phone = json.optString("phone", phone);
		photo = json.optString("photo", photo);
		eInfo = json.optString("e_info", eInfo);
		subject = json.optString("subject", subject);
		externalId = json.optString("external_id", externalId);
		showInCell = json.optBoolean("show_in_cell", showInCell);
		guestSpeaker = json.optBoolean("guest_speaker", guestSpeaker);
		if (json.optString("scan_date", "").length() > 0) scanDate = new DateTime(json.optString("scan_date"));
		syncedToServer = json.optBoolean("synced_to_server", syncedToServer);
		modificationSyncedToServer = json.optBoolean("modification_synced_to_server", modificationSyncedToServer);
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("first_name", firstName);
			json.put("last_name", lastName);
			json.put("city", city);
			json.put("institution", institution);
			json.put("company", company);
			json.put("email", email);
			json.put("phone", phone);
			json.put("photo", photo);
			json.put("e_info", eInfo);
			json.put("subject", subject);
			json.put("external_id", externalId);
			json.put("show_in_cell", showInCell);
			json.put("guest_speaker", guestSpeaker);
			if (scanDate != null) json.put("scan_date", scanDate.toString());
			json.put("synced_to_server", syncedToServer);
			json.put("modification_synced_to_server", modificationSyncedToServer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Writes the keys the NSDictionary constructor reads.
	 */
	public NSDictionary toDictionary() {
		NSDictionary dic = new NSDictionary();
		dic.put("id", id);
		dic.put("first_name", firstName);
		dic.put("last_name", lastName);
		dic.put("city", city);
		dic.put("institution", institution);
		dic.put("company", company);
		dic.put("email", email);
		dic.put("phone", phone);
		dic.put("photo", photo);
		dic.put("e_info", eInfo);
		dic.put("subject", subject);
		dic.put("external_id", externalId);
		dic.put("show_in_cell", showInCell);
		dic.put("guest_speaker", guestSpeaker);
		return dic;
	}

	// Names

	/**
	 * "First Last"; "" when both are empty.
	 */
	public String getFirstLastName() {
		return (firstName + " " + lastName).trim();
	}

	/**
	 * "Last First"; "#" when both are empty, so its first letter can always be taken as a
	 * section key.
	 */
	public String getLastFirstName() {
		String name = (lastName + " " + firstName).trim();
		return name.length() == 0 ? "#" : name;
	}

	/**
	 * "First Last, City", or "First Last" when there is no city.
	 */
	public String getFirstLastCity() {
		if (city.length() > 0)
			return getFirstLastName() + ", " + city;
		else
			return getFirstLastName();
	}

	/**
	 * "First Last, City, Institution", leaving out an empty city or institution.
	 */
	public String getFirstLastCityInstitution() {
		String result = getFirstLastCity();
		if (institution.length() > 0)
			result += ", " + institution;
		return result;
	}

	/**
	 * Second line of a person in the people lists: "City, Institution", either part alone, or "".
	 */
	public String getSubtitle() {
		if (city.length() > 0 && institution.length() > 0)
			return city + ", " + institution;
		else if (city.length() > 0)
			return city;
		else
			return institution;
	}

	/**
	 * Text searched by the event search (the caller lower-cases it).
	 */
	public String fullString() {
		return firstName + " " + lastName + " " + city + " " + institution + " " + subject + " ";
	}

	// Getters and setters

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getInstitution() {
		return institution;
	}

	public void setInstitution(String institution) {
		this.institution = institution;
	}

	public String getCompany() {
		return company;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoto() {
		return photo;
	}

	public String geteInfo() {
		return eInfo;
	}

	public String getSubject() {
		return subject;
	}

	public String getExternalId() {
		return externalId;
	}

	public boolean getShowInCell() {
		return showInCell;
	}

	public boolean isGuestSpeaker() {
		return guestSpeaker;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	/**
	 * When the person was scanned, or null if never.
	 */
	public DateTime getScanDate() {
		return scanDate;
	}

	public void setScanDate(DateTime scanDate) {
		this.scanDate = scanDate;
	}

	public boolean isSyncedToServer() {
		return syncedToServer;
	}

	public void setSyncedToServer(boolean syncedToServer) {
		this.syncedToServer = syncedToServer;
	}

	public boolean isModificationSyncedToServer() {
		return modificationSyncedToServer;
	}

	public void setModificationSyncedToServer(boolean modificationSyncedToServer) {
		this.modificationSyncedToServer = modificationSyncedToServer;
	}

	// Overrides

	/**
	 * People are the same person when their ids match. Lists of favourites, scans and attenders
	 * are searched with this (contains, indexOf, remove).
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NameObject))
			return false;
		return id == ((NameObject) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return getFirstLastName();
	}
}
