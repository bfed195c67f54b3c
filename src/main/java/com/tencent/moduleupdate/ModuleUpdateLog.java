/*
 * Sends module-update log messages either to a caller-installed IModuleUpdateLog or, when none is
 * installed, to QLogUtil. The sink sits in one static field, so a setUtils call affects every
 * later printTag call in the process. printTag drops empty messages and fills in a default file
 * name and tag. Only the fallback path folds the file and line into the message text.
 */
package com.tencent.moduleupdate;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

public class ModuleUpdateLog {
	private static final String FILE_NAME = "Utils.java";
	private static final String TAG = "ModuleUpdate";
	/**
	 * These level values match android.util.Log's constants, from VERBOSE = 2 to ASSERT = 7.
	 */
	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;
	public static final int ASSERT = 7;

	/**
	 * Null by default, which selects the QLogUtil fallback in printTag. Reads and writes are
	 * unsynchronized.
	 */
	private static IModuleUpdateLog mUtils = null;

	/***
	 * 设置自行实现的日志打印接口
	 * @param utils 实现日志打印接口IModuleUpdateLog
	 */
	public static void setUtils(IModuleUpdateLog utils) {
		ModuleUpdateLog.mUtils = utils;
	}

	/***
	 * 获取外部日志打印接口
	 * @return IModuleUpdateLog
	 */
	public static IModuleUpdateLog getUtils() {
		return mUtils;
	}

	/**
	 * 日志打印
	 * 
	 * @param fileName
	 *            文件名
	 * @param dLine
	 *            行号
	 * @param dLeve
	 *            日志类型,包括VERBOSE,DEBUG,INFO,WARN,ERROR,ASSERT
	 * @param pszTag
	 *            日志标题
	 * @param message
	 *            日志内容
	 */
	public static void printTag(String fileName, int dLine, int dLeve,
			String pszTag, String message) {
		// 判读信息是否为空
		if (!TextUtils.isEmpty(message)) {
			// 判读文件名是否为空
			if (TextUtils.isEmpty(fileName)) {
				// 当文件名为空时,传值一个默认值
				fileName = "moduleupdate_default_name";
			}
			// 判读TAG是否为空
			if (TextUtils.isEmpty(pszTag)) {
				// 当TAG为空时,传值一个默认value
				pszTag = "moduleupdate_default_tag";
			}
			if (mUtils == null) {
				// 当utils为空时,使用默认的日志打印方式
				try {
					// 格式化数据,把  [ 文件名 : 行号],一起消息一起传送
					String messgTemp = String.format(
							"[%s:%s] %s", fileName,
							Integer.toString(dLine), message);
					// 默认的日志输出
					printLog_default(4,// INFO
							pszTag, messgTemp);
				} catch (Exception e) {
					// A formatting failure is printed and swallowed, so logging never throws back
					// to the caller.
					e.printStackTrace();
				}
			} else {
				// 使用工具类的日志打印
				mUtils.printLog(fileName, dLine,
						dLeve,
						pszTag, message);
			}

		}
	}
	/***
	 * 默认日志处理,VERBOSE和ASSERT不输出
	 * @param logType 日志类型
	 * @param tag TAG
	 * @param content 内容
	 */
	public static void printLog_default(int logType, String tag, String content) {
		switch (logType) {
		case ModuleUpdateLog.ERROR:
			QLogUtil.printTag(FILE_NAME, 0, 10, tag, content);
			break;
		case ModuleUpdateLog.WARN:
			QLogUtil.printTag(FILE_NAME, 0, 20, tag, content);
			break;
		case  ModuleUpdateLog.INFO:
			QLogUtil.printTag(FILE_NAME, 0, 40, tag, content);
			break;
		case ModuleUpdateLog.DEBUG:
			QLogUtil.printTag(FILE_NAME, 0, 50, tag, content);
			break;
		default:
				return;
		}
		
	}
}
