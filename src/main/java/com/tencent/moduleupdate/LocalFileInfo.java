package com.tencent.moduleupdate;

import java.io.Serializable;

/**
 * One file of a module, as stored in the updater's config file.
 */
public class LocalFileInfo implements Serializable {

	/**
	 * Changing this value makes stored config files that hold file entries fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String fileNamesString = "";
	private String fileVersionString = "";

	public void setFileNamesString(String fileNamesString) {
		this.fileNamesString = fileNamesString;
	}

	public void setFileVersionString(String fileVersionString) {
		this.fileVersionString = fileVersionString;
	}
}
