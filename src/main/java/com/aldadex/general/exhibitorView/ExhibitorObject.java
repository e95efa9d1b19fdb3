/*
 * Holds one exhibitor's text fields, media references, contacts and presentations, and converts it
 * to and from property-list dictionaries and JSON. Each constructor fills the same fields from a
 * different source: explicit values, an NSDictionary, a JSONObject, blank defaults, or another
 * instance. toDictionary writes the plist form back using the same keys the NSDictionary
 * constructor reads. Identity for equals and hashCode rests on exhibitorId alone, while compare
 * sorts by title and otherAttributesEqual checks the displayed content, so a caller can find the
 * same exhibitor by id and then see whether its details changed. Instances are Serializable so
 * they can travel in Android bundles.
 */
package com.aldadex.general.exhibitorView;

import com.aldadex.general.json.JSONHelper;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.PlistObject;
import com.aldadex.general.objects.Presentation;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONObject;

public class ExhibitorObject extends PlistObject implements Serializable, Comparator<ExhibitorObject> {

	/**
	 * Fixed serialization version; the pager adapter passes instances to fragments through
	 * Bundle.putSerializable.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String slogan;
	private String eInfo;
	private String room;
	private String roomId;
	private String object;
	private String type;
	private String category;
	private String logo;
	private String miniLogo;
	private String productPdf;
	private String fullscreenImage;
	private String movieClip;
	
	private String movieClipLogo;
	private String email;
	private String homepage;
	private String keywords;
	private String exhibitorId;
	/**
	 * Starts as an empty list in most constructors; addPresentation appends to it, so it has to
	 * exist before any presentation is added.
	 */
	private ArrayList<Presentation> presentations;
	/**
	 * Contact entries, each a pair of long and short strings, stored under longStr and shortStr in
	 * the plist form.
	 */
	private ArrayList<LongShortCombo> contact_array;
	private boolean sponsor;

	public ExhibitorObject(String title, String slogan, String e_info,
			String room, String type, String category, String logo,
			String mini_logo, String product_pdf, String fullscreen_image,
			String movieClip, String movieClipLogo,
			String email, String homepage, String exhibitor_id, String roomId, String keywords,
			boolean sponsor) {
		this.title = title;
		this.slogan = slogan;
		this.eInfo = e_info;
		this.room = room;
		this.roomId = roomId;
		this.type = type;
		this.category = category;

		this.logo = logo;
		this.miniLogo = mini_logo;
		this.productPdf = product_pdf;
		this.fullscreenImage = fullscreen_image;
		this.movieClip = movieClip;
		this.movieClipLogo = movieClipLogo;
		

		this.email = email;
		this.homepage = homepage;
		this.exhibitorId = exhibitor_id;
		this.presentations = new ArrayList<Presentation>();

		this.sponsor = sponsor;
		this.keywords = keywords;

	}

	/**
	 * Builds from a plist dictionary using the same keys that toDictionary writes. sponsor always
	 * starts false because it is not read from the dictionary.
	 */
	public ExhibitorObject(NSDictionary e) {
		this.setTitle(getStringFromDic("title", e));
		this.setSlogan(getStringFromDic("slogan", e));
		this.setE_info(getStringFromDic("e_info", e));
		this.setRoom(getStringFromDic("room", e));
		this.setRoomId(getStringFromDic("roomID", e));
		this.setObject(getStringFromDic("object", e));
		
		this.setType(getStringFromDic("type", e));
		this.setCategory(getStringFromDic("category", e));

		this.setLogo(getStringFromDic("logo", e));
		this.setMini_logo(getStringFromDic("mini_logo", e));
		this.setProduct_pdf(getStringFromDic("product_pdf", e));
		this.setFullscreen_image(getStringFromDic("fullscreen_image", e));
		this.setMovieClip(getStringFromDic("movie_clip", e));
		this.setMovieClipLogo(getStringFromDic("movie_clip_logo", e));

		this.setEmail(getStringFromDic("email", e));
		this.setHomepage(getStringFromDic("homepage", e));
		this.setKeywords(getStringFromDic("keywords", e));
		this.setExhibitor_id(getStringFromDic("exhibitor_id", e));
		// Must be created before the presentations loop below, which appends through
		// addPresentation.
		this.presentations = new ArrayList<Presentation>();

		this.contact_array = new ArrayList<LongShortCombo>();
		// objectForKey yields null when the key is absent, and the check below turns that into an
		// empty contact list; each entry is cast to NSDictionary, so the array must hold
		// dictionaries.
		NSArray e_contact_array = (NSArray) e.objectForKey("contact_array");
		ArrayList<LongShortCombo> contact_array = new ArrayList<LongShortCombo>();
		if (e_contact_array != null)
			for (int i = 0; i < e_contact_array.count(); i++) {
				NSDictionary c2 = (NSDictionary) e_contact_array
						.objectAtIndex(i);
				LongShortCombo c = new LongShortCombo();

				c.setLongStr(getStringFromDic("longStr", c2));
				c.setShortStr(getStringFromDic("shortStr", c2));

				contact_array.add(c);
			}
		// Replaces the empty list set above with the filled local list of the same name.
		this.setContact_array(contact_array);

		// Each entry becomes a Presentation built from its own dictionary, appended in array
		// order.
		if (e.objectForKey("presentations") != null) {
			NSArray presentations = (NSArray) e.objectForKey("presentations");
			for (int i = 0; i < presentations.count(); i++) {
				this.addPresentation(new Presentation(
						(NSDictionary) presentations.objectAtIndex(i)));
			}
		}
		this.sponsor = false;

	}

	/**
	 * Reads the same key names as the plist form through JSONHelper; presentations and contacts
	 * come from JSON arrays through the helper's list builders.
	 */
	public ExhibitorObject(JSONObject e) {
		this.title = JSONHelper.getString("title", e);
		this.slogan = JSONHelper.getString("slogan", e); 

		this.eInfo = JSONHelper.getString("e_info", e);
		this.room = JSONHelper.getString("room", e); 

		// roomID is read as an integer and turned into text, so 42 becomes "42", matching the
		// string roomId that the plist form carries.
		this.roomId = ""+ JSONHelper.getInt("roomID", e); 

		this.object = JSONHelper.getString("object", e); 
		this.type = JSONHelper.getString("type", e);
		this.category = JSONHelper.getString("category", e);
		this.logo = JSONHelper.getString("logo", e);
		this.miniLogo = JSONHelper.getString("mini_logo", e);
		this.productPdf = JSONHelper.getString("product_pdf", e);
		this.fullscreenImage = JSONHelper.getString("fullscreen_image", e);
		this.movieClip = JSONHelper.getString("movie_clip", e);
		this.movieClipLogo = JSONHelper.getString("movie_clip_logo", e);
		this.email = JSONHelper.getString("email", e);
		this.homepage = JSONHelper.getString("homepage", e);
		this.keywords = JSONHelper.getString("keywords", e);
		this.exhibitorId = JSONHelper.getString("exhibitor_id", e);

		this.presentations = JSONHelper.getPresentationsFromArray(
				"presentations", e);
		this.contact_array = JSONHelper.getContactsFromArray("contact_array", e);
		this.sponsor = false;
	}

	/**
	 * Sets every string to empty and both lists to new empty lists, so the getters compared in
	 * otherAttributesEqual return non-null values on a blank instance.
	 */
	public ExhibitorObject() {
		this.title = "";
		this.slogan = "";
		this.eInfo = "";
		this.room = "";
		this.roomId = "";
		this.object = "";
		this.type = "";
		this.category = "";
		this.logo = "";
		this.miniLogo = "";
		this.productPdf = "";
		this.fullscreenImage = "";
		this.movieClip = "";
		this.movieClipLogo = "";
		this.email = "";
		this.homepage = "";
		this.keywords = "";
		this.exhibitorId = "";
		this.presentations = new ArrayList<Presentation>();

		this.contact_array = new ArrayList<LongShortCombo>();
		this.sponsor = false;
	}

	/**
	 * Copies field values, but the presentation and contact lists are the same list objects as in
	 * eo, so adding to one exhibitor's list changes the other's. sponsor is reset to false rather
	 * than copied.
	 */
	public ExhibitorObject(ExhibitorObject eo) {
		this.title = eo.title;
		this.slogan = eo.slogan;
		this.eInfo = eo.eInfo;
		this.room = eo.room;
		this.roomId = eo.roomId;
		this.type = eo.type;
		this.object = eo.object;
		this.category = eo.category;
		this.logo = eo.logo;
		this.miniLogo = eo.miniLogo;
		this.productPdf = eo.productPdf;
		this.fullscreenImage = eo.fullscreenImage;
		this.movieClip = eo.movieClip;
		this.movieClipLogo = eo.movieClipLogo;
		this.email = eo.email;
		this.homepage = eo.homepage;
		this.keywords = eo.keywords;
		this.exhibitorId = eo.exhibitorId;
		this.presentations = eo.presentations;
		this.contact_array = eo.contact_array;
		this.sponsor = false;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public String getExtraInfo() {
		return eInfo;
	}

	public void setE_info(String eInfo) {
		this.eInfo = eInfo;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}
	
	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getMiniLogo() {
		return miniLogo;
	}

	public void setMini_logo(String mini_logo) {
		this.miniLogo = mini_logo;
	}

	public String getProduct_pdf() {
		return productPdf;
	}

	public void setProduct_pdf(String product_pdf) {
		this.productPdf = product_pdf;
	}

	public String getFullscreen_image() {
		return fullscreenImage;
	}

	public void setFullscreen_image(String fullscreen_image) {
		this.fullscreenImage = fullscreen_image;
	}

	public String getMovieClip() {
		return movieClip;
	}

	public void setMovieClip(String movieClip) {
		this.movieClip = movieClip;
	}

	public String getMovieClipLogo() {
		return movieClipLogo;
	}

	public void setMovieClipLogo(String movieClipLogo) {
		this.movieClipLogo = movieClipLogo;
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

	public boolean isSponsor() {
		return sponsor;
	}

	public void setSponsor(boolean sponsor) {
		this.sponsor = sponsor;
	}

	public ArrayList<Presentation> getPresentations() {
		return presentations;
	}

	/**
	 * Appends to the list returned by getPresentations; the list keeps the order of addition.
	 */
	public void addPresentation(Presentation p) {
		this.presentations.add(p);
	}

	public String getId() {
		return exhibitorId;
	}

	public void setExhibitor_id(String exhibitor_id) {
		this.exhibitorId = exhibitor_id;
	}

	public ArrayList<LongShortCombo> getContactArray() {
		return contact_array;
	}

	public void setContact_array(ArrayList<LongShortCombo> contact_array) {
		this.contact_array = contact_array;
	}

	/**
	 * Equality is by exhibitorId only. An instance whose id is the empty string equals nothing,
	 * not even itself, so blank exhibitors never match in list lookups such as contains or
	 * indexOf.
	 */
	public boolean equals(Object obj) {
		ExhibitorObject eo = (ExhibitorObject) obj;
		if (this.exhibitorId.equals("") && this.exhibitorId.equals("")) {
			return false;
		} else {
			return this.exhibitorId.equals(eo.exhibitorId);
		}
	}

	/**
	 * Hashes the id alone, in step with equals; a null id gives 0.
	 */
	public int hashCode() {
		return exhibitorId == null ? 0 : exhibitorId.hashCode();
	}

	/**
	 * Orders by title with String.compareTo, which is case-sensitive: "Zeta" sorts before "alpha"
	 * because 'Z' (90) is lower than 'a' (97).
	 */
	public int compare(ExhibitorObject first, ExhibitorObject second) {

		return first.getTitle().compareTo(second.getTitle());
	}

	/**
	 * Concatenating with an empty string gives the text "null" rather than a null reference when
	 * title is null.
	 */
	public String toString() {
		return title + "";
	}

	/**
	 * Writes the string fields under the keys the NSDictionary constructor reads, plus the
	 * contacts. Presentations and sponsor are not written, so reading the result back gives an
	 * empty presentation list and sponsor false.
	 */
	public NSDictionary toDictionary() {
		NSDictionary e = new NSDictionary();

		e.put("title", title);
		e.put("slogan", slogan);
		e.put("e_info", eInfo);
		e.put("room", room);
		e.put("roomID", roomId);
		e.put("object", object); 
		e.put("type", type);

		e.put("category", category);
		e.put("logo", logo);
		e.put("mini_logo", miniLogo);
		e.put("product_pdf", productPdf);
		e.put("fullscreen_image", fullscreenImage);
		e.put("movie_clip", movieClip);

		e.put("movie_clip_logo", movieClipLogo);
		e.put("email", email);
		e.put("homepage", homepage);
		e.put("keywords", keywords);
		e.put("exhibitor_id", exhibitorId);

		// The array is sized to the contact list first and each slot is then filled by index, so
		// the loop bound count() equals the list size.
		NSArray contacts = new NSArray(this.contact_array.size());
		for (int i = 0; i < contacts.count(); i++) {
			NSDictionary c2 = new NSDictionary();

			LongShortCombo c = this.contact_array.get(i);
			c2.put("longStr", c.getLongStr());
			c2.put("shortStr", c.getShortStr());

			contacts.setValue(i, c2);
		}

		e.put("contact_array", contacts);

		return e;
	}

	/**
	 * Compares displayed content field by field with equals, leaving out the id, email, homepage,
	 * keywords, roomId, object and presentations. Contact lists compare by ArrayList.equals,
	 * element by element in order. Each getter is dereferenced on this instance, so every compared
	 * field must be non-null here.
	 */
	public boolean otherAttributesEqual(ExhibitorObject o) {
		if (this.getTitle().equals(o.getTitle())
				&& this.getSlogan().equals(o.getSlogan())
				&& this.getLogo().equals(o.getLogo())
				&& this.getMiniLogo().equals(o.getMiniLogo())
				&& this.getRoom().equals(o.getRoom())
				&& this.getCategory().equals(o.getCategory())
				&& this.getProduct_pdf().equals(o.getProduct_pdf())
				&& this.getFullscreen_image().equals(o.getFullscreen_image())
				&& this.getType().equals(o.getType())
				&& this.getMovieClip().equals(o.getMovieClip())
				&& this.getMovieClipLogo().equals(o.getMovieClipLogo())
				&& this.getContactArray().equals(o.getContactArray())
				&& this.getExtraInfo().equals(o.getExtraInfo())) {
					return true;
		}
		
		return false;
	}

}
