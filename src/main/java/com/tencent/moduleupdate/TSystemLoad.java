/*
 * Finds and loads native module files through a CheckFile instance, falling back to the app's
 * "lib" directory when no downloaded copy is found, and sends failure codes through
 * ReportInfoFactory. SetUpdateable must enable updating before InitTSystemLoad will pass its
 * settings to CheckFile. InitTSystemLoad also stores the Context that GetLocalFilePath needs for
 * its lib fallback. LoadLibrary first tries the downloaded file; if that load throws, it deletes
 * the module record and its directory, then tries System.loadLibrary by short name.
 */
package com.tencent.moduleupdate;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqlive.mediaplayer.utils.FileSystem;

import java.io.File;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
* TSystemLoad
* 
* system load，实现download,load
*/
public class TSystemLoad {
	
	private final static String FILENAME = "TSystemLoad.java";
	/**
	 * Held only while InitTSystemLoad stores the context and initialises mCheckFile; no other
	 * method takes it.
	 */
	private Lock lock = new ReentrantLock();//可重入锁
	
	private String moduleName = "";
	private String proxyVerionBefore = "";
	private String proxyVersionAfter = "";
	/**
	 * Stays false until SetUpdateable is called with at least one true flag; while false,
	 * InitTSystemLoad returns false before checking any parameter.
	 */
	private boolean m_ModuleUpdate = false;

	private CheckFile mCheckFile = new CheckFile();
	
	private Context mContext = null; // 调用类的context，用于获取“…com.tencent..”目录
	
	public CheckFile getCheckFile()
	{
		return mCheckFile;
	}
	
	// 兼容能力初始化
	public void SetUpdateable(boolean bCgiUpdate, boolean bSoLoad)
	{
		m_ModuleUpdate = bCgiUpdate || bSoLoad;
	}
	
	/***
	 * 初始化Update module
	 * 
	 * @param FileStoragePath 指定下载文件存储的根路径
	 * @param serverIP
	 * @param serverPort
	 * @param strHost
	 * @param serverPath
	 * @param contex
	  * @return 初始化成功返回True,初始化失败返回False
	  */
	public boolean InitTSystemLoad(String FileStoragePath,String serverIP, int serverPort, String strHost, String serverPath, Context contex) {
		if (!m_ModuleUpdate)
		{
			return false;
		}
		if (TextUtils.isEmpty(FileStoragePath) || 
				TextUtils.isEmpty(serverIP) || 
				serverPort <= 0 || 
				TextUtils.isEmpty(serverPath) || 
				null == contex) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "InitTSystemLoad():some params invalid");
			ReportInfoFactory.getReportInfo().Report(259, 2, 1, 0, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
			return false;
		}
		// The lock is released before the result check, so only the context assignment and the
		// CheckFile initialisation are guarded.
		lock.lock();
		mContext = contex;
		int result = mCheckFile.InitUpdateModule(FileStoragePath,serverIP, serverPort, strHost, 
				serverPath, contex);
		lock.unlock();
		// Both 0 and 280 from InitUpdateModule count as success; any other code is reported as it
		// is and makes init fail.
		if (result != 0 && result != 280) {
			// Client接口初始化失败
			ReportInfoFactory.getReportInfo().Report(result, 2, 1, 0, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
			return false;
		}
		else {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "module init success");
			return true;
		}
	}

	/**
	 * 根据moduleName获取本地模块版本号
	 * 
	 * @param moduleName
	 * @return 返回本地模块版本
	 */
	public String  GetLocalModuleVersion(String moduleName) {
		
		if (null == mCheckFile) {
			return "";
		}
		return mCheckFile.GetLocalModuleVersion(moduleName);
	}
	
	/***
	 * 获取本地模块文件路径
	 * 
	 * @param contex
	 * @param moduleName
	 * @param listFileNames
	 * @return moduleName路径
	 */
	public String GetLocalModulePath(Context contex, String moduleName,List<String> listFileNames) {
		
		if (null == contex) {
			return "";
		}
		if (TextUtils.isEmpty(moduleName) || null == listFileNames || listFileNames.size() <= 0) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "GetLocalModulePath()some params invalid :" + moduleName);
			ReportInfoFactory.getReportInfo().Report(259, 2, 1, 0, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
			return "";
		}
		// 如果有下载文件则返回 模块路径，否则在lib目录下找
		String moduleString = mCheckFile.GetLocalModulePath(moduleName, listFileNames);
		if (TextUtils.isEmpty(moduleString)) {
			File dic = FileSystem.getInternalDirectory(contex);
			// The last path segment of the internal directory is replaced with "lib", e.g.
			// "/a/b/files" becomes "/a/b/lib".
			String dicDirectory = dic.getPath().substring(0, dic.getPath().lastIndexOf(File.separator)) + File.separator + "lib";
			// Every listed name must exist as a regular file in lib; the first missing one makes
			// the whole lookup return "". The separator is added on the first pass only, because
			// later passes already see it.
			for (int i = 0; i < listFileNames.size(); i++) {
				if (!dicDirectory.endsWith(File.separator))
				{
					dicDirectory = dicDirectory + File.separator;
				}
				File file = new File(dicDirectory + listFileNames.get(i));
				if (!file.exists() || !file.isFile()) {
					ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "module file not found :" + moduleName);
					return "";
				}
			}
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "module file in lib :" + moduleName);
			// The returned directory ends with a separator, so callers can append a file name
			// directly.
			return dicDirectory;
			
		} else {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "module file in moduleDir :" + moduleName);
		}
		return moduleString;
	}
	
	/**
	 * 获取本地文件路径
	 * 
	 * @param moduleName
	 * @param fileName
	 * @return 空字符串代表文件不存在
	 */
	public String GetLocalFilePath(String moduleName,String fileName)
	{
		if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(fileName)) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "some params invalid. moduleName =" + moduleName + ", fileName =" + fileName);
			ReportInfoFactory.getReportInfo().Report(259, 2, 1, 0, fileName, proxyVersionAfter, moduleName, 0);
			return "";
		}
		
		String filePath = mCheckFile.GetLocalFilePath(moduleName, fileName);
		if (TextUtils.isEmpty(filePath))
		{
			// mContext is set only by InitTSystemLoad, so before a successful init call this
			// fallback is skipped and the method returns "".
			if (null == mContext) {
				return "";
			}
			File dic = FileSystem.getInternalDirectory(mContext);
			if (null == dic || null == dic.getPath())
			{
				return "";
			}
			// 获取lib目录下文件名  例如：/data/data/com.tencent…/lib/
			String dicDirectory = dic.getPath().substring(0, dic.getPath().lastIndexOf(File.separator)) + File.separator + "lib" + File.separator;
			filePath = dicDirectory + fileName;
		}
		// Whichever path was chosen, downloaded or lib, is returned only if it is an existing
		// regular file.
		File filePathFile = new File(filePath);
		if (!filePathFile.exists() || !filePathFile.isFile())
		{
			// 加载文件不存在
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "file name not exists. moduleName =" + moduleName + ", fileName =" + fileName);
			return "";
		}
		return filePath;
	}

	/**
	 * 原始加载接口
	 * 
	 * @param strFileName 文件名称，例如：libxxxxxx.so
	 * @return 加载是否成功。
	 */
	public boolean NativeLoadLibrary(String strFileName)
	{
		boolean result = false;
		// The name must contain "lib" and ".so"; any other name is rejected before
		// System.loadLibrary, which adds the prefix and suffix itself.
		if (strFileName.indexOf("lib") == -1 || strFileName.lastIndexOf(".so") == -1)
		{
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "所需load文件名异常：, fileName =" + strFileName);
			return false;
		}
		// 去掉文件名前缀和后缀，例如：xxxxx
		String FileName = strFileName.substring(strFileName.indexOf("lib") + 3, strFileName.lastIndexOf(".so"));
		if (TextUtils.isEmpty(FileName))
		{
			return false;
		}
		try {
			// Throwable is caught so that an UnsatisfiedLinkError from the loader turns into a
			// false result instead of propagating.
			System.loadLibrary(FileName);// xxxxxx
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "[LoadLibrary] lib目录下的原始文件加载成功. fileName =" + strFileName);
			result = true;
		} catch (Throwable e) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate","[LoadLibrary] 加载lib目录下的原始文件失败. fileName =" + strFileName + e.toString());
		}
		return result;
	}
	
	/**
	 * so文件加载接口
	 * 
	 * @param moduleName
	 * @param fileName
	 * @return so加载是否成功
	 */
	public boolean LoadLibrary(String moduleName,String fileName) 
	{
		
		String filePath = mCheckFile.GetLocalFilePath(moduleName, fileName);
		if (!TextUtils.isEmpty(filePath)) {
			// The parent directory of the downloaded file; if loading throws, this whole directory
			// is deleted, e.g. "/m/x/libfoo.so" removes "/m/x".
			String tempPath = filePath.substring(0, filePath.lastIndexOf(File.separator));
			File filePathFile = new File(filePath);
			if (filePathFile.exists() && filePathFile.isFile()) {
				try {
					System.load(filePath);
					ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "[LoadLibrary] 加载成功. moduleName =" + moduleName + ", fileName =" + fileName + "文件路径：" + filePath);
					return true;
				} catch (Throwable e) {
					// delete the module info
					mCheckFile.DeleteModuleInfo(moduleName);
					// delete the dir
					FileOperat.deleteDirectory(tempPath);
					ReportInfoFactory.getReportInfo().Report(295, 2, 3, 0, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
				}
			}else {
				ReportInfoFactory.getReportInfo().Report(297, 2, 3, 0, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
			}
		}
		// 原始加载路径加载
		boolean bRet = NativeLoadLibrary(fileName);
		if (!bRet)
		{
			ReportInfoFactory.getReportInfo().Report(292, 2, 3, 0, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
		}
		return bRet;
	}
	
	/**
	 *检查模块是否更新
	 *
	 * @param moduleNameString
	 * @param fileVersionString
	 * @param fileNamesStrings
	 * @return 模块版本以更新成功返回true
	 */
	public boolean CheckModuleIsUpdate(  String moduleNameString, String fileVersionString, String[] fileNamesStrings) {
		
		// Empty arguments are reported with the stored module name, not moduleNameString, while
		// later failures report the caller's values.
		if (TextUtils.isEmpty(moduleNameString) || TextUtils.isEmpty(fileVersionString) || fileNamesStrings.length < 1) {
			ReportInfoFactory.getReportInfo().Report(259, 2, 4, 0, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
			return false;
		}
		boolean result = false;
		int i = mCheckFile.CheckModuleIsUpdate(moduleNameString, fileVersionString, fileNamesStrings);
		// Codes 0, 281 and 283 from CheckFile are all treated as success; every other code is
		// reported together with the caller's version and module name.
		if (i == 0 || i == 283 || 281 == i)
		{
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "check Module: moduleNameString =" + moduleNameString + ", fileVersionString =" + fileVersionString);
			result = true;
		}
		else
		{
			ReportInfoFactory.getReportInfo().Report(i, 2, 4, 0, fileVersionString, proxyVersionAfter, moduleNameString, 0);
			result = false;
		}
		return result;
	}

	/**
	 * 设置是否使用网络接口
	 * 
	 * @param enUseNetWork 网络状态，小于0视为无效
	 * @return 参数有效返回true
	 */
	public boolean SetUseNetWork(int enUseNetWork) {
		// Negative values are rejected without reaching CheckFile; zero and positive values are
		// passed on unchanged.
		if (enUseNetWork < 0) {
			return false;
		}
		mCheckFile.SetUseNetWork(enUseNetWork);
		return true;
	}

	/***
	 * 关闭模块化接口
	 * 
	 */
	public void CloseUpdateModule() {
		mCheckFile.CloseUpdateModule();
	}
	
	/***
	 * 重载config 配置文件
	 */
	public void reLoadConfig() {
		mCheckFile.reLocalConfig();
	}
	
}
