/*
 * A plain record: the strings start empty, the three ints at zero and the update flag false until
 * they are set. The file map is a HashMap that getFileInfosMap returns live, and setFileInfosMap
 * can replace it as a whole.
 */
package com.tencent.moduleupdate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One module as stored in the updater's config file: its version, its folder under the storage
 * path, its files and whether its update has finished.
 */
public class LocalInfoRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private String moduleNameString = "";
	private String moduleVersionString = "";
	private String moduleMD5String = "";
	private String relativePathString = "";
	/**
	 * Stored as an int, so the largest size it can hold is 2,147,483,647; a larger value overflows
	 * if it is narrowed from a long to fit here.
	 */
	private int moduleSize = 0;
	private int fileType = 0;
	private int fileNumber = 0;
	/**
	 * Stays false until setIsUpdateOver(true), so a record saved before that call reads back as an
	 * unfinished update.
	 */
	private boolean isUpdateOver = false;
	private Map<String, LocalFileInfo> fileInfosMap = new HashMap<String, LocalFileInfo>();

	public String getModuleNameString() {
		return moduleNameString;
	}

	public void setModuleNameString(String moduleNameString) {
		this.moduleNameString = moduleNameString;
	}

	public String getModuleVersionString() {
		return moduleVersionString;
	}

	public void setModuleVersionString(String moduleVersionString) {
		this.moduleVersionString = moduleVersionString;
	}

	public void setModuleMD5String(String moduleMD5String) {
		this.moduleMD5String = moduleMD5String;
	}

	public String getRelativePathString() {
		return relativePathString;
	}

	public void setRelativePathString(String relativePathString) {
		this.relativePathString = relativePathString;
	}

	public void setModuleSize(int moduleSize) {
		this.moduleSize = moduleSize;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setFileNumber(int fileNumber) {
		this.fileNumber = fileNumber;
	}

	public boolean getIsUpdateOver() {
		return isUpdateOver;
	}

	public void setIsUpdateOver(boolean isUpdateOver) {
		this.isUpdateOver = isUpdateOver;
	}

	public Map<String, LocalFileInfo> getFileInfosMap() {
		return fileInfosMap;
	}

	/**
	 * Keeps the given map itself, so later changes by the caller show up here and are saved with
	 * the record; passing null makes getFileInfosMap return null.
	 */
	public void setFileInfosMap(Map<String, LocalFileInfo> fileInfosMap) {
		this.fileInfosMap = fileInfosMap;
	}
}
