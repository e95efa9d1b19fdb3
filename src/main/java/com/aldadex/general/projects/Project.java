package com.aldadex.general.projects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A conference (project) of a portal or multi-event app: listed in projects.plist, sent by the
 * project and user servlets, kept in downloadedProjects.txt and, with Gson, as the inner project.
 * The fields are named as the keys of that data (Gson maps them by name, dates as "yyyy-MM-dd").
 * "name" is the project's directory and file prefix; "password" the SHA-1 of its access code.
 */
public class Project extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String title;
	private String location;
	private String password;
	private double zip_size;
	private String logo;
	private Date date_starts;
	private Date date_ends;
	private String atlas_id;

	public Project() {
		name = "";
		title = "";
		location = "";
		password = "";
		logo = "";
		atlas_id = "";
	}

	/**
	 * An entry of projects.plist. Dates may be plist dates or "yyyy-MM-dd" text.
	 */
	public Project(NSDictionary dic) {
		name = getStringFromDic("name", dic);
		title = getStringFromDic("title", dic);
		location = getStringFromDic("location", dic);
		password = getStringFromDic("password", dic);
		zip_size = getDoubleFromDic("zip_size", dic, 0);
		logo = getStringFromDic("logo", dic);
		date_starts = getDate("date_starts", dic);
		date_ends = getDate("date_ends", dic);
		atlas_id = getStringFromDic("atlas_id", dic);
	}

	private Date getDate(String key, NSDictionary dic) {
		NSObject value = dic.objectForKey(key);
		if (value instanceof NSDate)
			return ((NSDate) value).getDate();
		if (value != null) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd").parse(value.toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Size of the project's zip in MiB (compared with Global.getFreeAppSpace).
	 */
	public double getZipFileSize() {
		return zip_size;
	}

	public void setZipFileSize(double zipFileSize) {
		this.zip_size = zipFileSize;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public Date getStarts() {
		return date_starts;
	}

	public void setStarts(Date starts) {
		this.date_starts = starts;
	}

	public Date getEnds() {
		return date_ends;
	}

	public void setEnds(Date ends) {
		this.date_ends = ends;
	}

	public String getAtlasId() {
		return atlas_id;
	}

	/**
	 * Projects are the same when their names are.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Project))
			return false;
		return name != null && name.equals(((Project) o).name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
