/*
 * Builds report sinks: createReporter returns a new ReportMgr on every call, while
 * createPrivateReport returns a PlayerParamReportMgr only when the private-data-report config flag
 * is set.
 */
package com.tencent.qqlive.mediaplayer.qualityreportapi;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.qualityreport.PlayerParamReportMgr;
import com.tencent.qqlive.mediaplayer.qualityreport.ReportMgr;

public class ReportFactory 
{
	/**
	 * create one report instance
	 */
	static public IReportBase createReporter(Context context)
	{
		return new ReportMgr(context);
	}

	static public IReportBase createPrivateReport(Context context)
	{
		// Returns null when the flag is off, so callers must check the result.
		return (MediaPlayerConfig.PlayerConfig.is_private_data_report)? (new PlayerParamReportMgr(context)) : null;
	}
}
