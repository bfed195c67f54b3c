/*
 * Picks a player configuration from a JSON list of strategies by matching each entry's condition
 * against facts about this device and player, and also finds a definition's position in a list.
 * parseStrategys queues a pool task that first stores the device facts in static fields, then the
 * two matchers read those fields in the same run. A first pass accepts any entry whose force
 * condition matches; a second pass accepts an entry whose priority condition fully matches. The
 * first hit is handed to MediaPlayerConfig.parsePlayerConfig.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerStrategyHelper {
	private static final String FILE_NAME = "PlayerStrategyHelper.java";
	private static final String TAG = "MediaPlayerMgr";

	/** 
	 * 获取当前清晰度对应在List中的索引，默认返回-1
	 * @param curDefnInfo
	 * @param defnInfos
	 * @return
	 */
	public static int definitionIndex(TVK_NetVideoInfo.DefnInfo curDefnInfo, List<TVK_NetVideoInfo.DefnInfo> defnInfos) {
		// Compares with equals on getmDefn(), so the first entry with the same definition wins: a
		// current definition equal to the second entry's gives 1. Null inputs, or no match, leave
		// -1.
		int defnIndex = -1;
		
		if (curDefnInfo == null || defnInfos == null) {
			return defnIndex;
		}
		
		for (int i = 0; i < defnInfos.size(); ++i) {
			if (curDefnInfo.getmDefn().equals(defnInfos.get(i).getmDefn()) ) {
				defnIndex = i;
				break;
			}
		}
		
		return defnIndex;
	}

	/**
	 * Device and player facts written by the parseStrategys task before matching and read by both
	 * matchers; they stay null until a task reaches that point.
	 */
	private static String uin = null;
	private static String model = null;
	private static String os_ver = null;
	private static String guid = null;
	private static String device_id = null;
	private static String imei = null;
	private static String player_channel_id = null;
	private static String cpuname = null;
	private static String player_ver = null;
	/**
	 * 解析json数据并执行策略逻辑
	 * @param strategys
	 */
	public static void parseStrategys(final String strategys) {
		// Null or empty input is logged and ignored, so no task is queued.
		if (TextUtils.isEmpty(strategys)) {
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "parseStrategys(), strategys is empty");
			return;
		}
		
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "parseStrategys()" + strategys);
		
		// Parsing, fact gathering and matching run off the caller's thread, so this method returns
		// at once and any config is applied later.
		ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject objStrategys = new JSONObject(strategys);
					if (objStrategys == null) {
						return;
					}
					
				    //1) 收集本机信息
					uin = TencentVideo.getQQ();
					model = Build.MODEL;
					os_ver = Build.VERSION.RELEASE;
					guid = TencentVideo.getStaGuid();
					device_id = VcSystemInfo.getDeviceID(TencentVideo.getApplicationContext());
					imei = VcSystemInfo.getDeviceIMEI(TencentVideo.getApplicationContext());
					player_channel_id = PlayerStrategy.getPlayerChannelId();
					cpuname = VcSystemInfo.getCpuHarewareName();
					player_ver = PlayerStrategy.getPlayerVersion();
					
					// If the strategys key is missing, jsonArr is null; the exception that follows
					// is caught below and only logged.
					JSONArray jsonArr = objStrategys.optJSONArray("strategys");
					
					//2) 强制策略
					for (int i = 0; i < jsonArr.length(); ++i) {
						boolean bHit = false;
						JSONObject jsonStrategys = jsonArr.optJSONObject(i);
						if (jsonStrategys != null) {
							bHit = isHitForceStrategy(jsonStrategys);
						}

						if (bHit) {
							// Only the first hit is applied; return skips the remaining entries
							// and the priority pass.
							MediaPlayerConfig.parsePlayerConfig(jsonStrategys);
							return;
						}
					}
					//3) 优先级策略
					for (int i = 0; i < jsonArr.length(); ++i) {
						boolean bHit = false;
						JSONObject jsonStrategys = jsonArr.optJSONObject(i);
						if (jsonStrategys != null) {
							bHit = isHitOptStrategy(jsonStrategys);
						}

						if (bHit) {
							MediaPlayerConfig.parsePlayerConfig(jsonStrategys);
							return;
						}
					}
					
				} catch (Throwable e) {
					QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "parseStrategys()" + e.toString());
				}
			}
		});
		
		
	}
	
	/**
	 * 强制策略命中当且仅当 uin，device_id，guid，imei，models 和对应的值完全相等的时候才命中。对于配置了多个 strategys 元素，有一个命中满足即可
	 * @param strategys
	 * @return
	 */
	private static boolean isHitForceStrategy(JSONObject strategys) {
		// Works as an OR: each listed field is trimmed and compared without case. Once one
		// comparison matches, bHit stays true, because the !bHit guard sends every later check to
		// the true branch. For example, uin matching while guid differs still hits. Fields absent
		// from the condition come back empty from optString and are skipped.
		boolean bHit = false;
		JSONObject objCondition = strategys.optJSONObject("condition");
		if (objCondition != null) {
			String modelValue = null;
			//uin
			modelValue = objCondition.optString("uin");
			if (!TextUtils.isEmpty(modelValue)) {
				if (!bHit && !modelValue.trim().equalsIgnoreCase(uin)) {
					bHit = false;
				} else {
					bHit = true;
				}
			}
			modelValue = null;
			
			//guid
			modelValue = objCondition.optString("guid");
			if (!TextUtils.isEmpty(modelValue)) {
				if (!bHit && !modelValue.trim().equalsIgnoreCase(guid)) {
					bHit = false;
				} else {
					bHit = true;
				}
			}
			modelValue = null;
			
			//imei
			modelValue = objCondition.optString("imei");
			if (!TextUtils.isEmpty(modelValue)) {
				if (!bHit && !modelValue.trim().equalsIgnoreCase(imei)) {
					bHit = false;
				} else {
					bHit = true;
				}
			}
			modelValue = null;
			
			//device_id
			modelValue = objCondition.optString("device_id");
			if (!TextUtils.isEmpty(modelValue)) {
				if (!bHit && !modelValue.trim().equalsIgnoreCase(device_id)) {
					bHit = false;
				} else {
					bHit = true;
				}
			}
			modelValue = null;
			
			//models
			JSONArray array = objCondition.optJSONArray("models");
			if (array != null) {
				JSONObject obj = null;
				int length = array.length();
				// Each model in the array is one more OR alternative, so matching any listed model
				// is a hit.
				for (int i = 0; i < length; ++i) {
					obj = array.optJSONObject(i);
					modelValue = obj.optString("model");
					if (!TextUtils.isEmpty(modelValue)) {
						if (!bHit && !modelValue.trim().equalsIgnoreCase(model)) {
							bHit = false;
						} else {
							bHit = true;
						}
					}
					modelValue = null;
				}
			}
		}
		
		return bHit;
	}
	
	/**
	 * 优先级策略命中条件是根据 player_channel_id，player_ver，cpuname，player_channel_id，os_ver 是否相等来判定，
	 * 只有全相等才命中，中间有一个不等都不命中，而且不出现在条件中的值不比较，当前不比较 uin，imei，device_id，guid。对于配置了多个 strategys 元素，只命中第一个
	 * @param strategys
	 * @return
	 */
	private static boolean isHitOptStrategy(JSONObject strategys) {
		// Works as an AND: bHit starts true, and any listed field that differs sets it false for
		// good, because the bHit guard then forces the else branch. bCompared makes a missing
		// condition, or one with no listed fields, return false instead of matching everything.
		// For example, cpuname matching while os_ver differs gives false.
		boolean bCompared = false;//没有可比较的元素的时候返回false
		boolean bHit = true;
		
		JSONObject objCondition = strategys.optJSONObject("condition");
		if (objCondition != null) {
			String modelValue = null;
			//player_channel_id
			modelValue = objCondition.optString("player_channel_id");
			if (!TextUtils.isEmpty(modelValue)) {
				// equalsIgnoreCase against a null fact is false, so a listed field whose device
				// value is null fails the condition.
				if (bHit && modelValue.trim().equalsIgnoreCase(player_channel_id)) {
					bHit = true;
				} else {
					bHit = false;
				}
				
				bCompared = true;
			}
			modelValue = null;
			
			//player_ver
			modelValue = objCondition.optString("player_ver");
			if (!TextUtils.isEmpty(modelValue)) {
				if (bHit && modelValue.trim().equalsIgnoreCase(player_ver)) {
					bHit = true;
				} else {
					bHit = false;
				}
				
				bCompared = true;
			}
			modelValue = null;
			
			//cpuname
			modelValue = objCondition.optString("cpuname");
			if (!TextUtils.isEmpty(modelValue)) {
				if (bHit && modelValue.trim().equalsIgnoreCase(cpuname)) {
					bHit = true;
				} else {
					bHit = false;
				}
				
				bCompared = true;
			}
			modelValue = null;

			//player_channel_id
			modelValue = objCondition.optString("player_channel_id");
			if (!TextUtils.isEmpty(modelValue)) {
				if (bHit && modelValue.trim().equalsIgnoreCase(player_channel_id)) {
					bHit = true;
				} else {
					bHit = false;
				}
				
				bCompared = true;
			}
			modelValue = null;
			
			//os_ver
			modelValue = objCondition.optString("os_ver");
			if (!TextUtils.isEmpty(modelValue)) {
				if (bHit && modelValue.trim().equalsIgnoreCase(os_ver)) {
					bHit = true;
				} else {
					bHit = false;
				}
				
				bCompared = true;
			}
			modelValue = null;
		}
		
		return bHit && bCompared;
	}
	
}
