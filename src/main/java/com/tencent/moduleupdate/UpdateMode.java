/*
 * A plain holder of five strings, each "" until its setter runs. Unlike LocalInfoRecord it is not
 * Serializable, so it can't be written with object streams and lives only in memory, for example
 * in ListInfo's download list.
 */
package com.tencent.moduleupdate;

/**
 * A package the update CGI offers for a module: where to download it, its version and MD5.
 */
public class UpdateMode {

	private String moduleNameString = "";
	private String moduleVersionString = "";
	private String moduleMD5String = "";
	private String updateUrl = "";
	private String isNeedUpdateString = "";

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

	public String getModuleMD5String() {
		return moduleMD5String;
	}

	public void setModuleMD5String(String moduleMD5String) {
		this.moduleMD5String = moduleMD5String;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public void setIsNeedUpdateString(String isNeedUpdateString) {
		this.isNeedUpdateString = isNeedUpdateString;
	}
}
