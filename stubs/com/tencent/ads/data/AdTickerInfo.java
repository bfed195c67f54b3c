/*
 * Stand-in for the ad SDK's ticker info (an outside SDK, not part of this project). The SDK hands a
 * list of these to AdListener.onGetTickerInfoList; the stand-in serves no tickers, so it never makes
 * one.
 */
package com.tencent.ads.data;

public class AdTickerInfo {
}
