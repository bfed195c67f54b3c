/*
 * Keeps one process's module-update state: device and app details in a LocalInfo, a
 * LocalConfigDesc saved to disk with Java serialization, and a map of per-module LocalInfoRecord
 * entries. SetContext should come before SaveLocalInfo, which fills LocalInfo once, and before
 * UpdateConfigFileInfo, which uses the context to name the per-process file. ReadConfigFile loads
 * a descriptor, CheckConfigFile compares it with LocalInfo and a fixed dat version, and
 * UpdateConfigFileInfo records a finished module and writes the descriptor back. Failures come
 * back as numeric codes rather than exceptions, and only the read and write methods are
 * synchronized.
 */
package com.tencent.moduleupdate;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoadConfig {
	/**
	 * Set only as the last step of SaveLocalInfo's try block, so an exception before that leaves
	 * it false and the next call gathers everything again.
	 */
	private boolean isInitConfig = false;
	private static final String FILENAME = "LoadConfig.java";
	// 本地信息描述
	public LocalInfo mLocalInfo = new LocalInfo();
	// 本地配置文件描述
	public LocalConfigDesc mLocalConfigDesc = new LocalConfigDesc();
	// 本地模块信息描述
	public Map<String, LocalInfoRecord> mLocalInfoRecordMap = new HashMap<String, LocalInfoRecord>();
	/**
	 * May stay null: SaveLocalInfo then skips the context-dependent fields, and
	 * GlobalInfo.getCurProcessName receives it as is.
	 */
	private Context mContext;
	public LoadConfig() {
		super();
	}

	public void SetContext(Context context){
		this.mContext=context;
	}
	
	/**
	 * 读取配置文件
	 * 
	 * @param configFileNameString
	 *            配置文件存储的完整路径
	 * @return 返回错误码 value: 0: succcess <br>
	 *         262 ERRO_READFILE: IOException or other error <br>
	 *         263 ERRO_PARAM: the path is null <br>
	 *         264 ERRO_READFILE: StreamCorruptedException <br>
	 *         265 ERRO_READFILE_FileNotFoundException <br>
	 *         266 ERRO_READFILE: closing the file failed <br>
	 *         267 ERRO_READFILE: ClassNotFoundException <br>
	 */
	public  synchronized int ReadConfigFile(String configFileNameString) {
		// Every failure sets mLocalConfigDesc to null, so CheckConfigFile then returns 287 and
		// UpdateConfigFileInfo returns 2 until another descriptor is set.
		ObjectInputStream mObjectInputStream = null;
		int iRet = 0;

		if (TextUtils.isEmpty(configFileNameString)) {
			ModuleUpdateLog.printTag(FILENAME, 0, 4,
 					"ModuleUpdate", "config file path is null");
			return 263;
		}
		try {
			// 用数组流读取配置文件的内容
			mObjectInputStream = new ObjectInputStream(new FileInputStream(configFileNameString));
			// A file holding some other serialized type fails this cast with ClassCastException,
			// which the Throwable branch turns into 262.
			this.mLocalConfigDesc = (LocalConfigDesc) mObjectInputStream
					.readObject();

		} catch (StreamCorruptedException e) {
			e.printStackTrace();
			this.mLocalConfigDesc = null;
			iRet = 264;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			this.mLocalConfigDesc = null;
			iRet = 265;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			this.mLocalConfigDesc = null;
			iRet = 267;
		} catch (IOException e) {
			e.printStackTrace();
			this.mLocalConfigDesc = null;
			iRet = 262;
		} catch (Throwable e) {
			this.mLocalConfigDesc = null;
			iRet = 262;
		} finally {
			try {
				if (mObjectInputStream != null) {
					mObjectInputStream.close();
				}
				// Runs in finally after failures as well, so this success message appears even
				// when a code other than 0 is returned.
				ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate",
						"ReadConfigFile():read config file success"
								+ " path:" + configFileNameString);
			} catch (IOException e) {
				e.printStackTrace();
				this.mLocalConfigDesc = null;
				// 只有读取成功时才以关闭失败作为错误码
				if (iRet == 0) {
					iRet = 266;
				}
			} catch (Throwable e) {
				this.mLocalConfigDesc = null;
				if (iRet == 0) {
					iRet = 266;
				}
			}
		}
		return iRet;
	}

	/**
	 * 写配置文件
	 * 
	 * @param configFileNameString
	 *            配置文件存储的完整路径
	 * @return iRet : 错误号
	 */
	public synchronized int WriteConfigFile(String configFileNameString) {

		FileOutputStream fileOutputStream = null;
		ObjectOutputStream objectOutputStream = null;
		int iRet = 0;
		if (TextUtils.isEmpty(configFileNameString)) {
			ModuleUpdateLog.printTag(FILENAME, 0, 4,
 					"ModuleUpdate", "config file path is null");
			return 263;
		}

		// File.delete reports failure through its return value, so 271 comes only from a thrown
		// exception such as SecurityException.
		File file = new File(configFileNameString);
		if (file.exists() && file.isFile()) {
			try {
				file.delete();
			} catch (Exception e) {
				iRet = 271;
				return iRet;
			}
		}

		try {
			// A missing parent directory makes this throw FileNotFoundException, giving 263, the
			// same code as an empty path.
			fileOutputStream = new FileOutputStream(configFileNameString);
			objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(this.mLocalConfigDesc);
			objectOutputStream.flush();
			ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate",
					"WriteConfigFile():write config file success");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ModuleUpdateLog.printTag(FILENAME, 0, 4,
 					"ModuleUpdate", "WriteConfigFile():config file path Invalid"
							+ ", path:" + configFileNameString);
			iRet = 263;
		} catch (Exception e) {
			ModuleUpdateLog.printTag(FILENAME, 0, 4,
 					"ModuleUpdate", "WriteConfigFile():write config file failed"
							+ ", path:" + configFileNameString);
			e.printStackTrace();
			iRet = 284;
		} finally {
			// Closing the ObjectOutputStream also closes the wrapped file stream, so the second
			// close below finds it already closed.
			if (objectOutputStream != null) {
				try {
					objectOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != fileOutputStream) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return iRet;
	}

	/**
	 * Returns 2 for a missing argument or null descriptor, 283 for an unknown module, 281 for a
	 * module without files, otherwise the WriteConfigFile result.
	 */
	public int UpdateConfigFileInfo(String moduleNameString,
			int moduleSize, String moduleVersionString,
			String moduleMD5String) {

		if (TextUtils.isEmpty(moduleNameString)
				|| TextUtils.isEmpty(moduleVersionString)
				|| TextUtils.isEmpty(moduleMD5String)
				|| this.mLocalConfigDesc == null) {
			ModuleUpdateLog.printTag(FILENAME, 0, 4,
 					"ModuleUpdate", "config file path is null");
			return 2;
		}

		// These descriptor fields are changed before the module lookup, so they are updated in
		// memory even when 283 or 281 is returned.
		this.mLocalConfigDesc.setAppVersionString(mLocalInfo
				.getAppVersionNameString());
		this.mLocalConfigDesc.setAppBuildString(mLocalInfo
				.getAppVersionBuildString());
		this.mLocalConfigDesc.setsDKVersionString(mLocalInfo
				.getSdkVersionString());
		this.mLocalConfigDesc.setModuleDirectoryString(mLocalInfo
				.getFileStoragePathString());
		this.mLocalConfigDesc.setDatFileVersionString("1.0.0.19");

		LocalInfoRecord moduleitem = this.getLocalInfoRecordMap().get(
				moduleNameString);
		if (null == moduleitem) {
			ModuleUpdateLog.printTag(FILENAME, 0, 4,
 					"ModuleUpdate", "UpdateConfigFileInfo():module not exist, erro:283");
			return 283;
		}
		moduleitem.setModuleSize(moduleSize);
		moduleitem.setModuleVersionString(moduleVersionString);
		moduleitem.setModuleMD5String(moduleMD5String);
		// For example module "player" at version "2.1" gets the relative path "player_2.1".
		moduleitem.setRelativePathString(moduleNameString + "_"+moduleVersionString);
		// The record is changed before the file-map check, so a 281 return leaves it marked
		// updated in memory but not added to the descriptor or written.
		moduleitem.setIsUpdateOver(true);
		
 
		Map<String, LocalFileInfo> LocalFileInfoSMap = moduleitem
				.getFileInfosMap();
		if (LocalFileInfoSMap == null || LocalFileInfoSMap.size() <= 0) {
			ModuleUpdateLog.printTag(FILENAME, 0, 4,
 					"ModuleUpdate", "UpdateConfigFileInfo():file not exist, erro:281");
			return 281;
		}

		Iterator<String> localFileInfoMapiterator = LocalFileInfoSMap.keySet()
				.iterator();
		// put with a key already present only replaces the value, so iterating the key set while
		// doing it is allowed.
		while (localFileInfoMapiterator.hasNext()) {
			String key = localFileInfoMapiterator.next();
			LocalFileInfo fileitem = LocalFileInfoSMap.get(key);
			fileitem.setFileVersionString(moduleVersionString);
			LocalFileInfoSMap.put(key, fileitem);
		}

		moduleitem.setFileInfosMap(LocalFileInfoSMap);
		this.getLocalInfoRecordMap().put(moduleNameString, moduleitem);
		this.mLocalConfigDesc.getModuleDescMap().put(moduleNameString,
				moduleitem);

		String configFileName = null;
		
		// A process named "com.example:play" writes "com.example:play_fileDesc.dat"; an empty name
		// falls back to "fileDesc.dat".
		String processName = GlobalInfo.getCurProcessName(mContext);
		if (TextUtils.isEmpty(processName)) {
			configFileName = "fileDesc.dat";

		} else {
			configFileName = processName + "_fileDesc.dat";

		}
		ModuleUpdateLog.printTag(FILENAME, 0, 4,
				"ModuleUpdate", "UpdateConfigFileInfo configFileName："+configFileName);
		 
		// The storage path is joined to the file name with no separator, so it has to end with
		// one.
		int iRet = this.WriteConfigFile(mLocalInfo
				.getFileStoragePathString() + configFileName);

		// 写入失败时重试一次
		if (iRet != 0) {
			iRet = this.WriteConfigFile(mLocalInfo
					.getFileStoragePathString() + configFileName);
		}

		return iRet;
	}

	/**
	 * 检查配置文件
	 * 
	 * @return 0 表示配置文件与本地信息一致，否则为错误码
	 */
	public int CheckConfigFile() {
		try {
			if (mLocalConfigDesc == null) {
				return 287;
			} else if (!(mLocalConfigDesc.getDatFileVersionString()
					.equals("1.0.0.19"))) {
				return 291;
			} else if (!(mLocalConfigDesc.getAppVersionString()
					.equals(mLocalInfo.getAppVersionNameString()))) {
				return 288;
			} else if (!(mLocalConfigDesc.getAppBuildString()
					.equals(mLocalInfo.getAppVersionBuildString()))) {
				return 289;
			} else if (!(mLocalConfigDesc.getsDKVersionString()
					.equals(mLocalInfo.getSdkVersionString()))) {
				return 290;
			}
		} catch (Exception e) {
			return 304;
		}

		return 0;
	}

	/**
	 * Removes the module only from the descriptor's map, not from mLocalInfoRecordMap, and writes
	 * nothing; saving it needs a later WriteConfigFile call.
	 */
	public void DeleteModuleInfo(String mName) {
		if (this.mLocalConfigDesc != null) {
			Map<String, LocalInfoRecord> mLocalInfoRecordMap = this.mLocalConfigDesc
					.getModuleDescMap();
			if (!mLocalInfoRecordMap.isEmpty()) {
				ModuleUpdateLog.printTag(FILENAME, 0,
						4, "ModuleUpdate", "删除模块：" + mName);
				mLocalInfoRecordMap.remove(mName);
			}
		}
	}

	public LocalConfigDesc getLocalConfigDesc() {
		return mLocalConfigDesc;
	}

	public void setLocalConfigDesc(LocalConfigDesc mLocalConfigDesc) {
		this.mLocalConfigDesc = mLocalConfigDesc;
	}

	public LocalInfo getLocalInfo() {
		return mLocalInfo;
	}

	public void setLocalInfo(LocalInfo mLocalInfo) {
		this.mLocalInfo = mLocalInfo;
	}

	public Map<String, LocalInfoRecord> getLocalInfoRecordMap() {
		return mLocalInfoRecordMap;
	}

	public void setLocalInfoRecordMap(
			Map<String, LocalInfoRecord> mLocalInfoRecordMap) {
		this.mLocalInfoRecordMap = mLocalInfoRecordMap;
	}

	/**
	 * 初始化本地信息
	 */
	public void SaveLocalInfo() {
		// The outer catch means a failure partway leaves LocalInfo partly filled and isInitConfig
		// still false.
		try {
			if (isInitConfig == false) {
				if (mContext != null) {
					this.getLocalInfo().setDeviceIDString(
							VcSystemInfo.getDeviceID(mContext));
					String marketId = String.valueOf(VcSystemInfo
							.getMarketId(mContext));
					this.getLocalInfo().setMarketIDString(marketId);
				}

				String devtype = android.os.Build.MODEL;
				try {
					// URLEncoder turns spaces into plus signs, so a model "Pixel 7" is stored as
					// "Pixel+7".
					devtype = URLEncoder.encode(devtype.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					devtype = "encodeErr";
				} catch (Throwable e) {
					e.printStackTrace();
					devtype = "unKnownException";
				}

				this.getLocalInfo().setoSTypeString("2");
				this.getLocalInfo().setOsVersion(
						String.valueOf(android.os.Build.VERSION.SDK_INT));
				this.getLocalInfo().setpTypeString("12");
				this.getLocalInfo().setSdkVersionString(
						PlayerStrategy.getPlayerVersion());
				this.getLocalInfo().setDeviceTypeString(devtype);
				this.getLocalInfo().setcGIVersionString("1");
				this.getLocalInfo().setAppIDString(
						PlayerStrategy.getPlayerChannelId());
				ModuleUpdateLog.printTag(FILENAME, 0,
						4, "ModuleUpdate",
						"APPID：" + PlayerStrategy.getPlayerChannelId());

				this.getLocalInfo().setGuidString(
						TencentVideo.getStaGuid());
				if (mContext != null) {

					this.getLocalInfo().setImeiString(
							VcSystemInfo.getDeviceIMEI(mContext));
					this.getLocalInfo().setImsiString(
							VcSystemInfo.getDeviceIMSI(mContext));
					this.getLocalInfo().setMacString(
							VcSystemInfo.getDeviceMacAddr(mContext));
				}
				this.getLocalInfo().setNumofcpucoreString(
						String.valueOf(VcSystemInfo.getNumCores()));
				// Integer division: a reading of 1800000 is stored as "1800".
				this.getLocalInfo().setCpufreqString(
						String.valueOf(VcSystemInfo.getCurrentCpuFreq() / 1000L));
				this.getLocalInfo().setCpuarchString(
						String.valueOf(VcSystemInfo.getCpuArchitecture()));
				// Math.random gives a double in [0, 1), stored as text such as "0.4172".
				this.getLocalInfo().setRandnum(String.valueOf(Math.random()));

				// Encoded again separately; if this throws, the model field keeps its earlier
				// value.
				try {
					this.getLocalInfo().setModelString(
							URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				}

				this.getLocalInfo().setSysverString(
						android.os.Build.VERSION.RELEASE);
				this.getLocalInfo().setQqString(
						TencentVideo.getQQ());
				this.getLocalInfo().setPlatformString(
						PlayerStrategy.getPlatform());
				this.getLocalInfo().setSdtformString(
						PlayerStrategy.getSdtfrom());
				isInitConfig = true;

			}
		} catch (Throwable e) {

			ModuleUpdateLog.printTag(FILENAME, 0, 4,
 					"ModuleUpdate", "初始化本地信息失败：" + e.toString());
		}
	}

	/**
	 * Clears the descriptor in memory only; the file on disk keeps its contents until the next
	 * write.
	 */
	public void LocalConfigClear() {
		if (this.mLocalConfigDesc != null) {
			this.mLocalConfigDesc.clear();
		}
	}
}
