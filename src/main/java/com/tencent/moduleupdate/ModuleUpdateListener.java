package com.tencent.moduleupdate;

/**
 * Default listener that does nothing. Every load method reports failure by returning false, and
 * both path lookups return null, so callers must handle a null path.
 */
public class ModuleUpdateListener implements IModuleUpdateListener {

	@Override
	public void checkModuleUpdate(String Module, String Version) {
		// 默认实现,不检查更新
	}
	
	/**
	 * 模块更新过库的加载方法
	 * 
	 * @param Module
	 *            要加载的模块名
	 * @param FileName
	 *            要加载的文件
	 * @return boolean
	 */
	@Override
	public boolean LoadUpdateLibrary(String Module, String FileName) {
		// Returning false tells the caller that no updated library was loaded.
		return false;
	}

	/**
	 * 库的加载方法
	 * 
	 * @param Module
	 *            要加载的模块名
	 * @param FileName
	 *            要加载的文件
	 * @return boolean
	 */
	@Override
	public boolean LoadSystemLibrary(String Module, String FileName) {
		return false;
	}

	@Override
	public String GetUpdateFilePath(String Module, String FileName) {
		// 默认实现,不提供路径
		return null;
	}

	@Override
	public String GetSystemFilePath(String Module, String FileName) {
		// 默认实现,不提供路径
		return null;
	}

}
