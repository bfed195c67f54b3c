package com.tencent.moduleupdate;

/**
 * Hands out the one ReportInfo that every part of the updater reports through.
 */
public class ReportInfoFactory {

	private static ReportInfo mReportInfo = null;

	/**
	 * Synchronized, so two threads can't each create their own ReportInfo.
	 */
	public static synchronized ReportInfo getReportInfo() {
		if (mReportInfo == null) {
			mReportInfo = new ReportInfo();
		}
		return mReportInfo;
	}
}
