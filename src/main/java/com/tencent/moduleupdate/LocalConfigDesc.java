/*
 * Every field starts as an empty string or an empty map, and clear() puts them back there, so a
 * fresh or cleared object has no null fields until a setter stores one. The module map has no
 * setter and getModuleDescMap hands it out live, so records are added and removed through that
 * reference.
 */
package com.tencent.moduleupdate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The updater's config file as a whole (written and read with object streams): the app, build and
 * SDK it was written for, the file format version, the storage folder and the updated modules.
 */
public class LocalConfigDesc implements Serializable {

	/**
	 * Kept fixed so a file written before a compatible field change still reads back; if the
	 * stored value and this one differ, Java serialization fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String appVersionString = "";
	private String appBuildString = "";
	private String sDKVersionString = "";
	private String datFileVersionString = "";
	private String moduleDirectoryString = "";
	private Map<String, LocalInfoRecord> moduleDescMap = new HashMap<String, LocalInfoRecord>();

	/**
	 * Empties the existing map instead of making a new one, so a reference taken earlier from
	 * getModuleDescMap sees the entries go.
	 */
	public void clear() {
		appVersionString = "";
		appBuildString = "";
		sDKVersionString = "";
		datFileVersionString = "";
		moduleDirectoryString = "";
		moduleDescMap.clear();
	}

	public String getAppVersionString() {
		return appVersionString;
	}

	public void setAppVersionString(String appVersionString) {
		this.appVersionString = appVersionString;
	}

	public String getAppBuildString() {
		return appBuildString;
	}

	public void setAppBuildString(String appBuildString) {
		this.appBuildString = appBuildString;
	}

	public String getsDKVersionString() {
		return sDKVersionString;
	}

	public void setsDKVersionString(String sDKVersionString) {
		this.sDKVersionString = sDKVersionString;
	}

	public String getDatFileVersionString() {
		return datFileVersionString;
	}

	public void setDatFileVersionString(String datFileVersionString) {
		this.datFileVersionString = datFileVersionString;
	}

	public void setModuleDirectoryString(String moduleDirectoryString) {
		this.moduleDirectoryString = moduleDirectoryString;
	}

	public Map<String, LocalInfoRecord> getModuleDescMap() {
		return moduleDescMap;
	}
}
