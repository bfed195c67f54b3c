package com.tencent.moduleupdate;

/**
 * A host's own log output for the module updater, set with ModuleUpdateLog.setUtils.
 */
public interface IModuleUpdateLog {

	/**
	 * The host gets the caller's file name and line along with the level, tag and message.
	 */
	void printLog(String fileName, int line, int level, String tag, String message);
}
