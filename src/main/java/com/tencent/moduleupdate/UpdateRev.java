/*
 * Downloads, checks and installs module updates on a background worker thread. ThreadProc starts a
 * loop that, while holding mLockRevThread, hands the shared update list to sendAndRecv or waits
 * when the list is empty. For the head entry, sendAndRecv checks the URL host and clears the old
 * archive. It then calls DownloadFile, checkMD5 and UnzipFile, deletes the archive, updates the
 * config, reports the result and prunes old directories. DownloadFile leaves the file size and
 * speed in fields that sendAndRecv reads afterwards, so the two must run in that order on the same
 * thread.
 */
package com.tencent.moduleupdate;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UpdateRev {
	private static final String FILENAME = "UpdateRev.java";

	private ListInfo     mListInfo;

	/**
	 * Output file of the current download, opened and closed inside DownloadFile.
	 */
	private RandomAccessFile oSavedFile;

	/**
	 * Stop flag read by the worker loop at the start of each pass; once it is set, the next pass
	 * returns and ends the thread.
	 */
	private boolean         isClose;

	/**
	 * Monitor the worker holds while processing and waits on when the list is empty. wait()
	 * returns only on notify, an interrupt or a spurious wakeup.
	 */
	public Object mLockRevThread;
	public Thread         thread;
	private int             downloadSpeed; // 下载速度，KB/S

	/**
	 * Reset to 0 at the start of each download, then set from Content-Length or from the saved
	 * file's length.
	 */
	private int g_moduleFileSize; //由HTTP请求返回包中获取的文件大小；

	private LoadConfig      mLoadConfig;
	private ReportInfo      mReportInfo;

	public UpdateRev(LoadConfig loadConfig, ListInfo listInfo) {
		this.mListInfo        = listInfo;
		this.mLockRevThread   = new Object();
		this.isClose          = false;
		this.downloadSpeed    = 0;
		this.g_moduleFileSize = 0;
		this.mReportInfo    = ReportInfoFactory.getReportInfo();
		this.mLoadConfig = loadConfig;
		oSavedFile = null;
	}

	public void SetClose() {
		this.isClose = true;
	}

	/**
	 * Creates and starts the worker thread. Each call makes a new thread and overwrites the thread
	 * field.
	 */
	public void ThreadProc() throws InterruptedException{
		thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				for(;;)
				{
					// The lock stays held for the whole sendAndRecv run, so each download happens
					// while the monitor is owned.
					synchronized (mLockRevThread) {

						if(isClose)
							return;

						try {
							if(!mListInfo.getUpdateModuleList().isEmpty())
							{
								sendAndRecv();
							}
							else
							{
								// wait() releases the monitor until woken, then the loop rechecks
								// isClose and the list.
								mLockRevThread.wait();
							}
						} catch (InterruptedException e) {
							// An interrupt does not end the worker; the loop simply goes round
							// again, and only isClose stops it.
							e.printStackTrace();
						}
					}
				}
			}
		});

		if(null == thread){
			mReportInfo.Report(12288, 2, 1, 0, "", "", "",0);
			ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "thread create failed");
		}else {
			thread.start();
		}
	}

	private void sendAndRecv() throws InterruptedException {

		// Counts download failures for the entry at the head of the list; it is reset only once it
		// passes three.
		int trytimes = 0;
		int iRet;

		if (!mListInfo.getUpdateModuleList().isEmpty())
		{
			trytimes = 0;

			// Always works on index 0. Every outcome removes that entry, except a download failure
			// under the retry limit, which leaves it in place so the next pass retries it.
			while (mListInfo.getUpdateModuleList().size() > 0)
			{
				String module_name= "";
				String version_belfore = "";
				String version_next = "";
				try {
					// A null head entry returns without removing it.
					UpdateMode updateMode = mListInfo.getUpdateModuleList().get(0);
					if (null == updateMode) {
						return;
					}

					String update_url;
					update_url = updateMode.getUpdateUrl();

					//for log 在往数组中取数据前做好日志记录
					module_name = updateMode.getModuleNameString();
					LocalInfoRecord localInfoRecord = mLoadConfig.getLocalInfoRecordMap().get(updateMode.getModuleNameString());
					if (null != localInfoRecord) {
						version_belfore = localInfoRecord.getModuleVersionString();
					} else {
						version_belfore = "";
					}
					version_next = updateMode.getModuleVersionString();

					String host_name = "";
					host_name = GetHostName(update_url);

					// An empty host is reported with code 270 and the entry is dropped before any
					// file work.
					if (TextUtils.isEmpty(host_name)) {
						//错误上报
						mReportInfo.Report(270,
								1, 5, 0, version_belfore, version_next, module_name, 0);

						if (mListInfo.getUpdateModuleList().size() > 0) {
							mListInfo.getUpdateModuleList().remove(0);
						}

						ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "sendAndRecv(): url request failed, erro:270");
						continue;
					}

					// Archive path is the storage directory plus the module name, e.g.
					// "/data/mods/" + "core" gives "/data/mods/core".
					String path = mLoadConfig.getLocalInfo().getFileStoragePathString() + updateMode.getModuleNameString();

					// Removing the old archive first matters because DownloadFile opens the path
					// in "rw" mode, which does not truncate an existing file.
					iRet = FileOperat.deleteFile(path);
					if (iRet != 0) {
						//错误上报
						mReportInfo.Report(iRet,
								2, 5, 0, version_belfore, version_next, module_name, 0);

						if (mListInfo.getUpdateModuleList().size() > 0) {
							mListInfo.getUpdateModuleList().remove(0);
						}

						ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "sendAndRecv(): delete old file failed, erro:" + iRet);
						continue;
					}

					//block operation
					iRet = DownloadFile(update_url, path);
					// The partial file is deleted each time. With trytimes starting at 0, the
					// entry is only reported and dropped on the fourth consecutive failure.
					if (iRet != 0) {
						FileOperat.deleteFile(path);
						//错误上报
						//如果重试三次失败，则跳过
						trytimes++;
						if (trytimes > 3) {
							trytimes = 0;

							// Code 277, set by DownloadFile for any exception, is reported with 2
							// as the second argument; HTTP and argument errors use 1.
							if (iRet == 277) {
								mReportInfo.Report(iRet,
										2, 5, 0, version_belfore, version_next, module_name, 0);
							}else{
								mReportInfo.Report(iRet,
										1, 5, 0, version_belfore, version_next, module_name, 0);
							}

							if (mListInfo.getUpdateModuleList().size() > 0) {
								mListInfo.getUpdateModuleList().remove(0);
							}

							ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "sendAndRecv(): download file failed, erro:" + iRet);
						}
						continue;
					}

					// A mismatch or any read error gives false, and the entry is dropped with code
					// 279.
					boolean check = checkMD5(path, updateMode.getModuleMD5String());
					if (!check) {
						FileOperat.deleteFile(path);
						//错误上报
						mReportInfo.Report(279,
								2, 6, 0, version_belfore, version_next, module_name, 0);

						if (mListInfo.getUpdateModuleList().size() > 0) {
							mListInfo.getUpdateModuleList().remove(0);
						}

						ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "sendAndRecv(): check md5 failed, erro:" + iRet);
						continue;
					}


					// Unzip is attempted a second time before giving up. On final failure both the
					// archive and the partly filled "_version" directory are removed.
					if (0 != UnzipFile(path, updateMode.getModuleVersionString())) {
						iRet = UnzipFile(path, updateMode.getModuleVersionString());
						if (iRet != 0) {
							FileOperat.deleteFile(path);
							FileOperat.deleteDirectory(path + "_" + updateMode.getModuleVersionString());

							//错误上报
							mReportInfo.Report(iRet,
									2, 7, 0, version_belfore, version_next, module_name, 0);

							if (mListInfo.getUpdateModuleList().size() > 0) {
								mListInfo.getUpdateModuleList().remove(0);
							}

							ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "sendAndRecv(): unzip file failed, erro:" + iRet);
							continue;
						}
					}

					//解压后删除下载的压缩包
					iRet = FileOperat.deleteFile(path);
					if (iRet != 0) {
						//错误上报
						mReportInfo.Report(iRet,
								2, 7, 0, version_belfore, version_next, module_name, 0);

						if (mListInfo.getUpdateModuleList().size() > 0) {
							mListInfo.getUpdateModuleList().remove(0);
						}

						ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "sendAndRecv(): delete new module file failed, erro:" + iRet);
						continue;
					}

					// g_moduleFileSize here is the value left by the DownloadFile call for this
					// same entry.
					iRet = mLoadConfig.UpdateConfigFileInfo(
							updateMode.getModuleNameString(),
							g_moduleFileSize,
							updateMode.getModuleVersionString(),
							updateMode.getModuleMD5String()
					);

					if (iRet != 0) {
						FileOperat.deleteFile(path);
						FileOperat.deleteDirectory(path + "_" + updateMode.getModuleVersionString());
						//错误上报
						mReportInfo.Report(iRet,
								2, 8, 0, version_belfore, version_next, module_name, 0);

						if (mListInfo.getUpdateModuleList().size() > 0) {
							mListInfo.getUpdateModuleList().remove(0);
						}

						ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "sendAndRecv(): update config file failed, erro:" + iRet);
						continue;
					}

					// The entry is removed before the success report, so a failure in reporting or
					// cleanup goes to the catch block with the list already advanced.
					if(mListInfo.getUpdateModuleList().size()>0){
						mListInfo.getUpdateModuleList().remove(0);
					}

					//更新成功后的上报;
					mReportInfo.Report(16386, 2, 5, 0, version_belfore, version_next,module_name,downloadSpeed);

					//unzip后的文件夹删除时机，有更新的，当前存在的文件夹非当前文件夹时，都需要删除文件夹
					FileOperat.delFilesByPath(mLoadConfig.getLocalInfo().getFileStoragePathString(),
							updateMode.getModuleNameString(),updateMode.getModuleVersionString(),432000000L); //5*24*60*60*1000; 5天的过期时间

					ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "sendAndRecv(): 模块更新成功. moduleName:"
							+ updateMode.getModuleNameString()
							+ ", moduleVersion:"
							+ updateMode.getModuleVersionString()
					);
				}catch (Throwable e){

					// Any unexpected throwable drops the head entry and reports 513, so one bad
					// entry cannot stall the loop.
					if(mListInfo.getUpdateModuleList().size()>0){
						mListInfo.getUpdateModuleList().remove(0);
					}

					//错误上报
					mReportInfo.Report(513,
							2, 5, 0, version_belfore, version_next, module_name, 0);
					ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "sendAndRecv(): 下载流程未知错误, error:" + e.toString());
				}
			}

		}
	}

	private int DownloadFile(String update_url, String storageModulePath) {
		int ret = 0; // 成功
		HttpURLConnection con = null;
		InputStream inputStream = null;
		long startTimeMillis = 0;
		long endTimeMillis;
		long costTimeMillis;
		URL url;

		// Empty URL or path returns 2 before any network work.
		if(TextUtils.isEmpty(update_url) ||
		   TextUtils.isEmpty(storageModulePath))
		{
			ret = 2;
			return ret;
		}

		g_moduleFileSize = 0;

        try {
            url = new URL(update_url);
            con =  (HttpURLConnection) url.openConnection();
            if(con != null)
			{
				// Timeouts are in milliseconds: 10 s to connect and 15 s between reads.
				con.setConnectTimeout(10000);
				con.setReadTimeout(15000);
				int rspCode = con.getResponseCode();
				// Status mapping: 302 gives 4101, other 3xx give 4102, 404 gives 4103, other 4xx
				// give 4104, and 500–598 give 4105. Any other code, such as 200, goes on to the
				// download.
				if(302 == rspCode)
				{
					ret = 4101;
					return ret;
				}
				else if( rspCode>=300 && rspCode<400 )
				{
					ret = 4102;
					return ret;
				}


				if( rspCode==404)
				{
					ret = 4103;
					return ret;
				}
				else if( 400 <= rspCode && rspCode< 500 )
				{
					ret = 4104;
					return ret;
				}
				else if( 500 <= rspCode && rspCode < 599 )
				{
					ret = 4105;
					return ret;
				}


				// Index 0 of HttpURLConnection headers usually holds the status line with a null
				// key, so scanning from 0 would stop at once.
				int headerIndex = 1;
				String value;
				String key;
				while(true){
					key = con.getHeaderFieldKey(headerIndex);
					if(key == null){
						break;
					}
					headerIndex++;
					// The match is case-sensitive, so a header spelled "content-length" is skipped
					// and the file-length fallback below is used.
					if(key.equals("Content-Length")){
						value = con.getHeaderField(key);
						// A non-numeric value throws here; the generic catch then returns 277.
						g_moduleFileSize = Integer.parseInt(value);
						break;
					}
				}

			}
			else
			{
				ret = 4097;
				return ret;
			}


            byte[] bytes = new byte[1024 * 10];
            oSavedFile = new RandomAccessFile(storageModulePath, "rw");

			inputStream = con.getInputStream();
			int size = 0;

            if(null != inputStream)
			{
				startTimeMillis = System.currentTimeMillis();
			}
			else
			{
				return 4112;
			}

			// read returns -1 only at end of stream; each chunk of up to 10 KB is appended in
			// order.
			while((size = inputStream.read(bytes, 0, bytes.length)) > -1)
			{
				oSavedFile.write(bytes, 0, size);
			}

			endTimeMillis = System.currentTimeMillis();

			//下载的文件的大小没有从http返回包获取到文件长度，则从收到的字节数组长度给予;
			if(0 == g_moduleFileSize)
			{
				File moduleFile = new File(storageModulePath);
				if (moduleFile.isFile() && moduleFile.exists())
					g_moduleFileSize = (int) moduleFile.length();
			}

			//计算下载速度
			costTimeMillis = endTimeMillis-startTimeMillis;
			// Bytes per millisecond roughly equals KB/s; e.g. 2,048,000 bytes over 1000 ms gives
			// 2048. A zero duration keeps the previous speed.
			if (0 != costTimeMillis)
				downloadSpeed = (int) (g_moduleFileSize / (costTimeMillis));

			//释放连接
			con.disconnect();

			ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "DownloadFile(): 耗费时间："
					+ costTimeMillis
					+ "ms。下载速度："
					+ downloadSpeed
					+ "KB/S。url:"
					+ update_url
			);

        } catch (IOException e) {
            // Any I/O failure deletes the partial file and returns 277.
            ret = 277;
            e.printStackTrace();

			FileOperat.deleteFile(storageModulePath);
        } catch (Throwable e) {
			FileOperat.deleteFile(storageModulePath);
			ret = 277;

		} finally
		{
			// Both streams are closed here on every path, including the early HTTP-code returns.
			if (oSavedFile != null) {
				try {
					oSavedFile.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

        return ret;
    }

	/**提取主机名字*/
	private String GetHostName(String url)
	{
		String hostName = "";

		if(TextUtils.isEmpty(url)){
			return hostName;
		}

		String splitString = "/";

		String[] hostsplit = url.split(splitString);

		if(url.startsWith("http://")){ //http://domain/path
			if(hostsplit.length >= 3){
				hostName = hostsplit[2];
			}
		}else{
			if(hostsplit.length >= 1){
				hostName = hostsplit[0];
			}
		}

		return hostName;
	}

	/**
	 * Extracts the archive into a directory named after it plus "_" and the version. Returns 0 on
	 * success or an error code.
	 */
	private int UnzipFile(String filename, String version){
		int unzip_err = 0;
		ZipInputStream zin = null;
		BufferedInputStream bin = null;
		FileOutputStream out = null;
		BufferedOutputStream bout = null;

		if(TextUtils.isEmpty(filename) ||
				TextUtils.isEmpty(version))
		{
			// Empty filename or version returns 0, which callers take as success without
			// extracting anything.
			return 0;
		}

		try {


			String moduleDirString;
			boolean mkdir;

			zin = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(filename)));
			bin = new BufferedInputStream(zin);

			ZipEntry entry;

			File foutTmp;
			long startTimeMillis = 0, endTimeMillis = 0;

			// E.g. "/data/mods/core" with version "1.2" extracts into "/data/mods/core_1.2". Any
			// existing directory of that name is removed first, so stale files never mix in.
			moduleDirString = filename + "_" + version;
			foutTmp = new File(moduleDirString);
			if (foutTmp.exists() && foutTmp.isDirectory()) {
				FileOperat.deleteDirectory(moduleDirString);
			}
			// mkdir does not create parents, so it fails when the storage directory is missing;
			// that returns 273.
			mkdir = new File(moduleDirString).mkdir();
			if (!mkdir) {
				return 273;
			}

			startTimeMillis = System.currentTimeMillis();
			try {

				while ((entry = zin.getNextEntry()) != null) {
					if (!TextUtils.isEmpty(entry.getName()) ) {
						// Entry names holding "../" abort extraction so files cannot land outside
						// the target directory.
						if (entry.getName().contains("../")) {
							throw new Exception("contain ../, throw err");
						}
					}

					File file = new File(moduleDirString, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					File parent = file.getParentFile();
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					out = new FileOutputStream(file);
					bout = new BufferedOutputStream(out);
					byte[] b = new byte[100 * 1024];
					int len = 0;
					// bin wraps zin, so reading stops at -1 at the end of the current entry rather
					// than the whole archive.
					while ((len = bin.read(b, 0, b.length)) != -1) {
						bout.write(b, 0, len);
					}
					bout.flush();
					bout.close();

				}
			} catch (Throwable ex) {
				ex.printStackTrace();
				// Any failure while extracting entries returns 28677, leaving whatever was already
				// written in place.
				return 28677;
			}

			endTimeMillis = System.currentTimeMillis();
			ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "UnzipFile(): 耗费时间： "
					+ (endTimeMillis - startTimeMillis)
					+ " ms。解压成功！ moduleName:"
					+ filename);
		} catch (Throwable e) {
			// Failures opening the archive or preparing the directory give 28672.
			unzip_err = 28672;
			e.printStackTrace();
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bin != null) {
				try {
					bin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bout != null) {
				try {
					bout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return unzip_err;
	}

	/**
	 * Returns true only when the file's MD5, as hex, equals the given string ignoring case. Empty
	 * inputs or any read error give false.
	 */
	private boolean checkMD5(String filename, String MD5){
		byte[] digest;
		String hexString;
		String hexByte;
		FileInputStream in = null;
		boolean ret = false;
		BufferedInputStream bufin = null;
		ByteArrayOutputStream ioOut = null;

		if(TextUtils.isEmpty(filename) ||
		   TextUtils.isEmpty(MD5))
			return ret;

		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			File file = new File(filename);
			in = new FileInputStream(file);
			bufin = new BufferedInputStream(in);


			ioOut = new ByteArrayOutputStream();
			hexString = "";

			// An empty file has no available bytes, so it fails the check.
			if(bufin.available() > 0)
			{
				byte[] buffer = new byte[bufin.available()];
				// 将整个文件读入buffer
				while (bufin.read(buffer, 0, buffer.length) != -1) {
				}

				md5.update(buffer);
				digest = md5.digest();
				for (byte digestByte : digest) {
					// Each digest byte becomes two uppercase hex digits, giving a 32-character
					// string for comparison.
					hexByte = String.format("%02X", digestByte);
					hexString += hexByte;
				}

				if (hexString.equalsIgnoreCase(MD5)) {
					ret = true;
				}
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// 读取失败视为校验不通过
		} finally {
			if (ioOut != null) {
				try {
					ioOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bufin != null) {
				try {
					bufin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return ret;

	}
}
