package com.tencent.moduleupdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The two queues of the updater: the modules to ask the update CGI about (filled by CheckFile,
 * emptied by UpdateAssembly's thread) and the packages to download (filled by UpdateAssembly,
 * emptied by UpdateRev's thread). Both threads and the caller's thread use them.
 */
public class ListInfo {

	/**
	 * Synchronized wrappers make each single add or get atomic, but iterating either list still
	 * needs a lock on that list.
	 */
	private List<ModuleInfo> mModuleInfos = Collections.synchronizedList(new ArrayList<ModuleInfo>());
	private List<UpdateMode> mUpdateModuleList = Collections.synchronizedList(new ArrayList<UpdateMode>());

	public void addModuleInfos(ModuleInfo info) {
		mModuleInfos.add(info);
	}

	public List<ModuleInfo> getModuleInfos() {
		// Returns the live list rather than a copy, so every caller shares one queue.
		return mModuleInfos;
	}

	public void addUpdateModuleList(UpdateMode updateMode) {
		mUpdateModuleList.add(updateMode);
	}

	public List<UpdateMode> getUpdateModuleList() {
		return mUpdateModuleList;
	}
}
