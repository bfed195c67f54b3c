/*
 * Loads native libraries for named modules and resolves their file paths, choosing between updated
 * and bundled copies by two static flags, checkUpdate and soLoad. Both flags start true.
 * initUpdateLib reloads them from a multi-process SharedPreferences file once it finds a context,
 * and setServerConfig overwrites and persists them from a server JSON string. LoadLibrary and
 * GetLocalFilePath defer to a registered IModuleUpdateListener when one is set, picking its system
 * or update variant by soLoad; without one they use System.loadLibrary or the app's lib directory.
 * checkModuleUpdate forwards version checks to the listener only while checkUpdate is true.
 */
package com.tencent.moduleupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.httpproxy.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.FileSystem;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLibHelper {

	public static final String LIB_P2P_PROXY = "libp2pproxy.so";
	public static final String LIB_P2P_LIVE = "libp2plive.so";
	public static final String LIB_WASABI_JNI = "libWasabiJni.so";
	public static final String LIB_STA_JNI = "libsta_jni.so";
	public static final String LIB_TX_CODEC = "libTxCodec.so";
	public static final String LIB_TX_CODEC_NEON = "libTxCodec_neon.so";
	public static final String LIB_TX_CODEC_MIPS = "libTxCodec_mips.so";
	public static final String LIB_TX_CODEC_X86 = "libTxCodec_x86.so";
	public static final String LIB_C_KEY_GENERATATOR = "libckeygenerator.so";
	public static final String LIB_C_KEY_GENERATATOR_MIPS = "libckeygenerator_mips.so";
	public static final String LIB_C_KEY_GENERATATOR_X86 = "libckeygenerator_x86.so";
	public static final String LIB_PlAYER_CORE = "libPlayerCore.so";
	public static final String LIB_PLAYER_CORE_NEON = "libPlayerCore_neon.so";
	public static final String LIB_PLAYER_CORE_MIPS = "libPlayerCore_mips.so";
	public static final String LIB_PLAYER_CORE_X86 = "libPlayerCore_x86.so";
	public static final String LIB_PLAYER_CORE_64 = "libPlayerCore_64.so";
	public static final String LIB_PLAYER_HW_DEC_9 = "libHWDec9.so";
	public static final String LIB_PLAYER_HW_DEC_14 = "libHWDec14.so";
	public static final String LIB_PLAYER_HW_DEC_16 = "libHWDec16.so";
	public static final String LIB_PLAYER_HW_DEC_17 = "libHWDec17.so";
	public static final String LIB_PI_LOG = "libpilog.so";

	public static final String MODULE_P2P = "p2p";
	public static final String MODULE_WASABI = "wasabi";
	public static final String MODULE_CKEY = "ckey";
	public static final String MODULE_CKEY_MIPS = "ckey_mips";
	public static final String MODULE_CKEY_X86 = "ckey_x86";
	public static final String MODULE_PLAYER_CORE_C = "player_core_c";
	public static final String MODULE_PLAYER_CORE_NENO = "player_core_neon";
	public static final String MODULE_PLAYER_CORE_MIPS = "player_core_mips";
	public static final String MODULE_PLAYER_CORE_X86 = "player_core_x86";
	public static final String MODULE_PLAYER_CORE_64 = "player_core_64";
	public static final String MODULE_OMX_HW_DEC_9 = "omx_hw_dec_9";
	public static final String MODULE_OMX_HW_DEC_14 = "omx_hw_dec_14";
	public static final String MODULE_OMX_HW_DEC_16 = "omx_hw_dec_16";
	public static final String MODULE_OMX_HW_DEC_17 = "omx_hw_dec_17";
	public static final String MODULE_LOG = "log";
	public static final String MODULE_STATISTICS = "statistics";
	public static final String MODULE_STATISTICS_MIPS = "statistics_mips";
	public static final String MODULE_STATISTICS_X86 = "statistics_x86";

	public static final String MODULE_DEFAULT_VERSION = "V0.0.0.0";
	public static final String MODULE_DEFAULT_VERSION_MIPS = "V_MIPS0.0.0.0";
	public static final String MODULE_DEFAULT_VERSION_X86 = "V_X860.0.0.0";

	private static final String strTAG = "ModuleUpdate";
	private static final String TAG = "P2PProxy";
	private static final String FILE_NAME = "UpdateLibHelper.java";

	/**
	 * Both flags default to true and keep that value until initUpdateLib reads stored preferences
	 * or setServerConfig replaces them.
	 */
	private static boolean checkUpdate = true;
	private static boolean soLoad = true;

	private static UpdateLibHelper mInstance;

	/**
	 * Set once by initUpdateLib. While it is null, GetLocalFilePath returns an empty string, even
	 * when a listener is set.
	 */
	private static Context mContext = null;
	private static Context mApplicationContext = null;
	/**
	 * Becomes true only after a context is found and preferences are read, so an init that finds
	 * no context is retried on the next call.
	 */
	private static boolean isInit = false;
	private static IModuleUpdateListener mListener = null;

	private static final String UpdateLibConfigName = "TencentVideo_Android_UpdateLibConfig";
	private static final String UpdateLibConfigName_checkUpdate = "TencentVideo_Android_UpdateLibConfig_checkUpdate";
	private static final String UpdateLibConfigName_soLoad = "TencentVideo_Android_UpdateLibConfig_soLoad";

	private static final String MODULEUPDATE_CONFIG = "moduleupdate_config";

	/**
	 * An instance method that writes a static field, so the listener is shared by every caller of
	 * the class.
	 */
	public void setModuleUpdateListener(IModuleUpdateListener listener) {
		mListener = listener;
	}

	/**
	 * 设置 Applicationcontext.
	 * 
	 * @param context
	 */
	public static void setApplicationContext(Context context) {
		// initUpdateLib falls back to this context when it is given none, so set it before
		// getInstance if the singleton should initialize on construction.
		mApplicationContext = context;
	}

	private UpdateLibHelper() {
		// Passing null means init succeeds here only if mContext or mApplicationContext is already
		// set; otherwise it stays pending.
		initUpdateLib(null);
	}

	public synchronized static UpdateLibHelper getInstance() {
		if (mInstance == null) {
			mInstance = new UpdateLibHelper();
		}
		return mInstance;
	}

	/**
	 * 设置服务端下发的配置信息
	 * 
	 * @param json
	 * @param context
	 */
	public static void setServerConfig(String json, Context context) {
		// The nested value is parsed again as its own JSON, so it may arrive as a string, e.g.
		// {"moduleupdate_config":"{\"autoUpdateLib\":1,\"autoLoadUpdateLib\":0}"}, giving
		// checkUpdate true and soLoad false. A missing inner key reads as 0, which turns that flag
		// off.
		try {
			Utils.printTag(FILE_NAME, 0, 4, TAG, "json:" + json);
			JSONObject jsonResult = new JSONObject(json);

			// When the outer key is absent, neither the in-memory flags nor the stored preferences
			// change.
			if (jsonResult.has(MODULEUPDATE_CONFIG)) {
				String config = jsonResult.optString(MODULEUPDATE_CONFIG);
				JSONObject moduleUpdateConfig = new JSONObject(config);
				Utils.printTag(FILE_NAME, 0, 4, TAG, "json:" + config);

				int autoUpdateLib = moduleUpdateConfig.optInt("autoUpdateLib");
				if (1 == autoUpdateLib)
					checkUpdate = true;
				else
					checkUpdate = false;

				int autoLoadUpdateLib = moduleUpdateConfig
						.optInt("autoLoadUpdateLib");
				if (1 == autoLoadUpdateLib)
					soLoad = true;
				else
					soLoad = false;

				// The in-memory flags are already updated at this point; with a null context they
				// just aren't persisted.
				setUpdateLibConfig(context, checkUpdate, soLoad);
			}
		} catch (JSONException e) {
			Utils.printTag(FILE_NAME, 0, 4, TAG, "设置下发配置错误："+e.toString());
			 e.printStackTrace();
		} catch (Throwable e) {
			Utils.printTag(FILE_NAME, 0, 4, TAG, "设置下发配置错误："+e.toString());
			 e.printStackTrace();
		}		
	}

	private static int MODE_SPEC = 0;
	static {
		// On SDK levels above 10, MODE_MULTI_PROCESS makes each getSharedPreferences call reload
		// the file, so values written by another process are seen; older levels use mode 0.
		MODE_SPEC = Build.VERSION.SDK_INT > 10 ? Context.MODE_MULTI_PROCESS : 0;
	}

	private static SharedPreferences getSharedPreferences(Context context,
			String name, int mode) {
		// The caller's mode is ORed in, and every caller here passes 0.
		return context.getSharedPreferences(name, MODE_SPEC | mode);
	}

	private static void getUpdateLibConfig(Context context) {
		if (context != null) {
			// Absent keys read as true, matching the field defaults.
			checkUpdate = getSharedPreferences(context,
					UpdateLibConfigName, 0).getBoolean(
					UpdateLibConfigName_checkUpdate, true);
			soLoad = getSharedPreferences(context,
					UpdateLibConfigName, 0).getBoolean(
					UpdateLibConfigName_soLoad, true);
		}
	}

	private static void setUpdateLibConfig(Context context, boolean checkUpdate,
			boolean soLoad) {
		if (context != null) {
			// Each flag is committed in its own synchronous edit, so a failure between the two can
			// leave only checkUpdate written.
			getSharedPreferences(context, UpdateLibConfigName, 0)
					.edit().putBoolean(UpdateLibConfigName_checkUpdate,
							checkUpdate).commit();
			getSharedPreferences(context, UpdateLibConfigName, 0)
					.edit().putBoolean(UpdateLibConfigName_soLoad, soLoad)
					.commit();
		}
	}

	public synchronized static void initUpdateLib(Context context) {
		// The context is the first non-null of the existing mContext, the argument, and
		// mApplicationContext.
		if (!isInit) {
			if (mContext == null)
				mContext = context;
			if (mContext == null) {
				mContext = mApplicationContext;
			}
			if (mContext == null) {
				Utils.printTag(FILE_NAME, 0, 4, TAG,
						"[initUpdateLib] context is null");
				return;
			}
			getUpdateLibConfig(mContext);
			isInit = true;
		}
	}

	private static boolean NativeLoadLibrary(String fileName) {
		boolean loaded = false;
		// Uses the first "lib" and the last ".so" in the name. A name missing either one is
		// rejected with false.
		if (fileName.indexOf("lib") == -1 || fileName.lastIndexOf(".so") == -1) {
			Utils.printTag(FILE_NAME, 0, 4, TAG, "所需load文件名异常："
					+ ", fileName =" + fileName);
			return loaded;
		}
		// strip the "lib" prefix and ".so" suffix to get the name for System.loadLibrary
		String str = fileName
				.substring(fileName.indexOf("lib") + 3, fileName.lastIndexOf(".so"));
		if (!str.isEmpty()) {
			// A failed load throws (typically UnsatisfiedLinkError), which is caught here and
			// reported as false instead of propagating.
			try {
				System.loadLibrary(str);
				Utils.printTag(FILE_NAME, 0, 4, TAG,
						"[LoadLibrary] lib目录下的原始文件加载成功. fileName =" + fileName);
				loaded = true;
			} catch (Throwable e) {
				loaded = false;
				Utils.printTag(FILE_NAME, 0, 4, TAG,
						"[LoadLibrary] 加载lib目录下的原始文件失败. fileName =" + fileName+e.toString());

			}
		}
		return loaded;
	}

	/**
	 * 加载 soname。
	 * 
	 * @param moduleName
	 * @param fileName
	 * @return
	 */
	public boolean LoadLibrary(String moduleName, String fileName) {
		boolean bSuccess = false;
		// An empty module or file name returns false without logging.
		if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(fileName)) {
			return bSuccess;
		}

		Utils.printTag(FILE_NAME, 0, 4, TAG, "[LoadLibrary] module = "
				+ moduleName + " fileName = " + fileName);

		// With soLoad false the listener's system-library loader is used, and with it true the
		// update loader is used. Without a listener, both cases fall back to NativeLoadLibrary.
		if (!soLoad) {
			Utils.printTag(FILE_NAME, 0, 4, TAG,
					"[LoadLibrary]不load升级的模块 moduleName =" + moduleName
							+ ", fileName =" + fileName
							+ ", soload:" + soLoad);
			if (mListener != null) {
				bSuccess = mListener.LoadSystemLibrary(moduleName,
						fileName);
			} else {
				bSuccess = NativeLoadLibrary(fileName);
			}
		} else {
			if (mListener != null) {
				bSuccess = mListener.LoadUpdateLibrary(moduleName,
						fileName);
			} else {
				bSuccess = NativeLoadLibrary(fileName);
			}
		}
		return bSuccess;
	}

	/**
	 * 获取 soname。
	 * 
	 * @param moduleName
	 * @param fileName
	 * @return
	 */
	public static String GetLocalFilePath(String moduleName, String fileName) {
		if (mContext == null || TextUtils.isEmpty(moduleName)
				|| TextUtils.isEmpty(fileName)) {
			return "";
		}

		// Branches the same way as LoadLibrary, but without a listener it only finds files in the
		// app's lib directory.
		if (!soLoad) {
			if (mListener != null) {
				return mListener.GetSystemFilePath(moduleName, fileName);
			} else {
				return GetSystemPath(fileName);
			}
		} else {
			if (mListener != null) {
				return mListener.GetUpdateFilePath(moduleName, fileName);
			} else {
				return GetSystemPath(fileName);
			}
		}
	}

	private static String GetSystemPath(String fileName) {
		
		String systemFilePath = "";
		File libPath = FileSystem.getInternalDirectory(mContext);
		if (libPath == null) {
			return "";
		}
		// the app's native lib directory is a sibling of the internal directory
		String libDir = libPath.getPath().substring(0,
				libPath.getPath().lastIndexOf("/"))
				+ "/lib";
		// For example, an internal directory of /x/app/files gives /x/app/lib/libp2pproxy.so.
		systemFilePath = libDir + "/" + fileName;
		File file = new File(systemFilePath);
		// An empty string means the library is not in that directory. Callers can't tell this
		// apart from a missing context or internal directory.
		if (!file.exists()) {
			systemFilePath = "";
		}
		
		return systemFilePath;
	}

	public static void checkModuleUpdate(String moduleName, String version) {
		// Empty arguments are logged. A false checkUpdate or an absent listener makes the call do
		// nothing, without logging.
		if (!TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(version)) {
			if (checkUpdate) {
				if (null != mListener) {
					mListener.checkModuleUpdate(moduleName, version);
				}
			}
		} else {
			Utils.printTag(FILE_NAME, 0, 4, TAG,
					"[checkModuleUpdate] param error, moduleName: "
							+ moduleName + "version: " + version);
		}
	}
}
