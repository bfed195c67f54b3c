/*
 * Static file helpers for the update module: recursive directory deletion, single-file deletion,
 * and removal of stale version directories of a module. They return 0 on success and 272 or 271 on
 * failure.
 */
package com.tencent.moduleupdate;

import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileOperat {
	private static final String FILENAME = "FileOperat.java";

	/***************************************************************************
	 * 功能： 删除目录
	 * 
	 * 输入：sPath - 目录路径(完整路径)
	 **************************************************************************/
	public static int deleteDirectory(String sPath) {
		// A null, empty or blank path returns 272; a path that is missing or is not a directory
		// returns 0.
		if (!TextUtils.isEmpty(sPath) && sPath.trim().length() != 0) {
			int iRet = 0;
			if (!sPath.endsWith(File.separator)) {
				sPath = sPath + File.separator;
			}
			File dir = new File(sPath);
			// 如果dir对应的文件不存在，或者不是一个目录，则退出
			if (!dir.exists() || !dir.isDirectory()) {
				return 0;
			}
			// 获取路径下的所有子文件和子文件夹
			File[] files = dir.listFiles();
			// Files are removed with deleteFile and subdirectories by recursion, so the tree is
			// emptied before the directory itself is deleted.
			for (int i = 0; i < files.length; i++) {
				// 删除子文件
				if (files[i].isFile()) {
					iRet = deleteFile(files[i].getAbsolutePath());
				}
				// 删除子目录
				else {
					iRet = deleteDirectory(files[i].getAbsolutePath());
				}
			}
			// 删除当前目录
			if (iRet == 0) {
				if (dir.delete()) {
					return 0;
				}
				return 272;
			}
			return iRet;
		}
		return 272;
	}

	public static int deleteFile(String sPath) {
		// 路径为文件且存在则进行删除
		File file = new File(sPath);
		// Returns 0 whether or not delete succeeds; 271 comes only from an exception.
		if (file.isFile() && file.exists()) {
			try {
				file.delete();
			} catch (Exception e) {
				return 271;
			}
		}
		return 0;
	}

	/**
	 * Deletes entries in modulePathString whose names start with moduleNameString, except the
	 * exact "<name>_<version>" entry, once their age in milliseconds exceeds maxSaveTime. For
	 * example, with name "player", version "2" and maxSaveTime 300000, a "player_1" entry modified
	 * 10 minutes ago is deleted. modulePathString must end with a separator, because entry names
	 * are appended directly.
	 */
	public static int delFilesByPath(String modulePathString,
			String moduleNameString, String moduleVersionString,long maxSaveTime) {
		int iRet = 0;

		File m_directoryFile = new File(modulePathString);
		File[] tempFile = m_directoryFile.listFiles();
		if (tempFile == null) {
			return iRet;
		}
		for (int i = 0; i < tempFile.length; i++) {
			if (tempFile[i].getName().startsWith(moduleNameString)) {
				if (!(tempFile[i].getName().equals(moduleNameString + "_" + moduleVersionString))) {
					long curTime = System.currentTimeMillis();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy年-MM月dd日-HH时mm分ss秒"); 
					Date date = new Date(curTime); 
					String curtimeString = formatter.format(date);
					Date oldDate = new Date(tempFile[i].lastModified());
					String oldtimeString = formatter.format(oldDate);
					ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", 
							"旧版本模块名：" + tempFile[i].getName() + "当前时间：" + curtimeString
								+ "，上次修改时间：" + oldtimeString
								+ ", 已存在时间:" + ((curTime - tempFile[i].lastModified()) / 1000) + "秒");
					// Age is the current time minus the entry's last-modified time, in
					// milliseconds.
					if (curTime - tempFile[i].lastModified() > maxSaveTime) {
						ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", 
								"delFilesByPath():将被删除的文件名:" + tempFile[i].getName());
    					String tempPath = modulePathString + tempFile[i].getName();
    					iRet = FileOperat.deleteDirectory(tempPath);
    					if (iRet == 0) {
    						ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "delFilesByPath():模块文件夹 " + tempFile[i].getName() +" 删除成功");
    					} else {
    						ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "delFilesByPath():模块文件夹 " + tempFile[i].getName() +" 删除失败");
    					}
					}
				}
			}
		}
		// Returns the result of the last deletion attempted, or 0 if none was needed.
		return iRet;
	}
}
