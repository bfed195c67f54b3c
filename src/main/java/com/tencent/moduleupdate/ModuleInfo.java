package com.tencent.moduleupdate;

/**
 * A module the host asked about: its name and the version it has.
 */
public class ModuleInfo {

	/**
	 * Both fields start as "", so a module whose fields were never set has an empty name and
	 * version, not null.
	 */
	private String moduleNameString = "";
	private String moduleVersionString = "";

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
}
