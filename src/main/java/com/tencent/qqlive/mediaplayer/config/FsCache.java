/*
 * Keeps a small file cache of strings and serialized objects, stored on external storage when it
 * is mounted and writable and otherwise under the app's folder in /data/data. One lazily created
 * instance fixes two folders at construction: .info for keyed entries and search history, and
 * .saveReport for pending quality reports. Every key maps to a file named by the hex of its hash
 * code plus ".cache", so the put, get, getDataObj and remove calls for a key all meet on the same
 * file. Entries are judged fresh by file modification time; saved reports are written one per
 * file, capped by count, and later replayed and deleted by reportSaveReportObject. Read and write
 * methods synchronize on the instance and log I/O failures, turning them into a null result or a
 * skipped write.
 */
package com.tencent.qqlive.mediaplayer.config;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.logic.PlayerQualityReport;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Date;

//缓存工具类
public class FsCache
{
    /**
     * FILE_NAME and TAG label every log line printed through QLogUtil.
     */
    private static final String FILE_NAME = "FsCache.java";
    private static final String TAG = "MediaPlayerMgr";
    /**
     * Created once by getInstance; both folder paths are set only in the constructor, so a later
     * change in storage state is not picked up.
     */
    private static FsCache _instance = null;
    /**
     * put(String, String) stores only text longer than this, checked by isValidString: a
     * 15-character value is dropped, a 16-character one is stored.
     */
    public static final int CACHE_MIN_SIZE = 15;
    /**
     * Folder for keyed entries, used by put, get, getDataObj, hasValidCache and putSearchKey, and
     * scanned by clearInfoCache and calculateCacheDirectorySize.
     */
    private String secondLevelCacheDir;
    /**
     * Reports get their own folder so reportSaveReportObject can list and drain every file in it
     * without touching ordinary entries.
     */
    private String saveReportCacheDir;
    private static final String SysCacheDir = "/data/data";
    private static final String SUFFIX = "cache";

    // cache清除规则
    public static final long CACHE_EXPIRE_TIME_NONE = 0;// 不缓存
    public static final long CACHE_EXPIRE_TIME_INFINITY = -1;// 缓存文件永不过期
    /**
     * Expiry values are milliseconds and are compared by hasValidCache with a file's age; this one
     * is 10 * 60 * 1000 = 600000.
     */
    public static final long CACHE_EXPIRE_TIME_10MINUTE = 10 * 60 * 1000;// 10
                                                                          // 分钟
    public static final long CACHE_EXPIRE_TIME_15MINUTE = 15 * 60 * 1000;// 15
                                                                          // 分钟
    public static final long CACHE_EXPIRE_TIME_30MINUTE = 30 * 60 * 1000;// 30
                                                                          // 分钟
    public static final long CACHE_EXPIRE_TIME_1HOUR = 1 * 60 * 60 * 1000;// 1
                                                                          // 小时
    public static final long CACHE_EXPIRE_TIME_2HOUR = 2 * 60 * 60 * 1000;// 2
                                                                          // 小时
    
    private FsCache(boolean isSystemCache)
    {
        // The choice between external and internal storage is made once here, from
        // isExtStorageAvailable.
        if (isExtStorageAvailable())
        {
            secondLevelCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Android/data/" + TencentVideo.getPackageName() + "/files/.info";
            saveReportCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/" + TencentVideo.getPackageName() + "/files/.saveReport";
        }
        else
        {
            secondLevelCacheDir = SysCacheDir + "/" + TencentVideo.getPackageName() + "/files"
                    + "/.info";
            saveReportCacheDir =  SysCacheDir + "/" + TencentVideo.getPackageName() + "/files"
            + "/.saveReport";
        }
        // 尝试创建以上目录
        createDirectories();
        // Results of mkdirs are ignored here; put, the search-history writer and saveReportObject
        // call the create methods again before each write, so a folder that is missing later is
        // recreated.
        createSaveReportDirectories();
    }

    /**
     * Synchronized so two threads calling at once cannot build two instances.
     */
    public static synchronized FsCache getInstance()
    {
        if (_instance == null)
        {
            _instance = new FsCache(false);
        }
        return _instance;
    }

    private void createDirectories()
    {
        // 尝试创建以上目录
        File cacheDir = new File(secondLevelCacheDir);
        // mkdirs also creates missing parent folders and does nothing if the folder already
        // exists.
        cacheDir.mkdirs();

    }
    private void createSaveReportDirectories()
    {
        // 尝试创建以上目录
        File fsCacheDir = new File(saveReportCacheDir);
        fsCacheDir.mkdirs();

    }
    /**
     * Returns true only when the key's file exists and its modification time is within
     * cacheExpireTime of now; it does not open or check the content.
     */
    public boolean hasValidCache(String key, long cacheExpireTime)
    {

        boolean isvalid = false;
        File cacheInfo = getInfoFile(key);
        if (cacheInfo.exists())
        {
            long last_modified = cacheInfo.lastModified();
            long now = new Date().getTime();
            // The absolute difference means a timestamp in the future counts the same as one in
            // the past: a file touched 300000 ms ago passes a 600000 ms limit, and so would one
            // 300000 ms ahead.
            long diff = Math.abs(now - last_modified);
            if (diff <= cacheExpireTime)
            {
                isvalid = true;
            }
        }
        return isvalid;
    }

    /**
     * Deletes the key's file in the .info folder; a missing file is ignored.
     */
    public synchronized void remove(String key)
    {
        File cacheInfo = getInfoFile(key);
        if (cacheInfo.exists())
            cacheInfo.delete();
    }
    /**
     * Returns the whole text of the key's file, or null when the file is missing, unreadable or
     * fails to read.
     */
    public synchronized String get(String key)
    {
        InputStream is = null;
        String info = null;
        try
        {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[get]get cache :" + key);
            File cacheInfo = getInfoFile(key);
            if (cacheInfo.exists() && cacheInfo.canRead())
            {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[get]get cache and file canRead");
                is = new FileInputStream(cacheInfo);
                // Every line read gets "\n" appended, so the result ends with a newline even when
                // the stored text did not, and "\r\n" line ends come back as "\n".
                info = convertStreamToString(is);
            }
        }
        catch (Throwable e)
        {
            // Catching Throwable keeps any failure, errors included, from leaving get; info stays
            // null.
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "[put]failed to get cache info");
        }
        finally
        {
            if (is != null)
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "[get]stream exception ,"
                            + e.toString());
                }
        }
        return info;
    }
    /**
     * Overwrites the key's file with the text, but only when isValidString accepts it; shorter or
     * null text leaves any existing entry unchanged.
     */
    public synchronized void put(String key, String info)
    {
        if (!isValidString(info))
        {
            return;
        }
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[put]save cache :" + key);
        // Recreating the folder first lets a write succeed after clearInfoCache or an outside
        // deletion removed it.
        createDirectories();
        File saveInfoFile = getInfoFile(key);
        FileOutputStream os = null;
        try
        {
            // createNewFile does nothing if the file exists; opening the FileOutputStream then
            // truncates it, so old content is replaced, not appended to, and getBytes uses the
            // platform default charset.
            saveInfoFile.createNewFile();
            if (saveInfoFile.canWrite())
            {
                os = new FileOutputStream(saveInfoFile);
                os.write(info.getBytes());
            }
        }
        catch (Exception e)
        {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "[put]failed to save cache info:" + key);
        }
        finally
        {
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
                            "[put]stream exception ," + e.toString());
                }
            }
        }
    }
    
    /**
     * Serializes the object into the key's .info file, replacing what was there; a null object is
     * ignored. Read it back with getDataObj(String).
     */
    public synchronized void put(String key, Object dataObj)
    {
        if (dataObj == null)
        {
            return;
        }
        createDirectories();
        File saveInfoFile = getInfoFile(key);
        ObjectOutputStream os = null;
        try
        {
            if(!saveInfoFile.exists())
            {
                saveInfoFile.createNewFile();
            }
            if (saveInfoFile.canWrite())
            {
                // Opening the FileOutputStream truncates the old entry before writeObject runs, so
                // a failed write still loses the previous content.
                os = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(saveInfoFile)));
                os.writeObject(dataObj);
                // Pushes the buffered bytes out before close, so the whole serialized object
                // reaches the file.
                os.flush();
            }
        }
        catch (Exception e)
        {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "failed to save cache info:" + key);
        }
        finally
        {
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
                            "[put] stream exception ," + e.toString());
                }
            }
        }
    }
    
    /**
     * Queues a report object as its own file in .saveReport for a later reportSaveReportObject
     * call. Nothing is written while the folder holds more than 20 files.
     */
    public synchronized void saveReportObject(String key, Object dataObj)
    {
        if (dataObj == null)
        {
            return;
        }
        createSaveReportDirectories();
        File saveInfoFile = null;
        ObjectOutputStream os = null;
        try
        {
        	File cacheDirFile = new File(saveReportCacheDir);
            File[] files = cacheDirFile.listFiles();
            // The count includes the file this key would overwrite: with 20 files a 21st is still
            // written, with 21 the call returns, even for a key already present.
            if (files != null && files.length > 20)
            {
            	return;
            }
            // Same hash-based name as getInfoFile but in the report folder, so one key can have an
            // entry in each folder.
            saveInfoFile = getSaveReportFile(key);
            if(!saveInfoFile.exists())
            {
            	saveInfoFile.createNewFile();
            }
            if (saveInfoFile.canWrite())
            {
                os = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(saveInfoFile)));
                os.writeObject(dataObj);
                os.flush();
            }
        }
        catch (Exception e)
        {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "failed to save cache info:" + e.toString());
        }
        finally
        {
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
                            "[put] stream exception ," + e.toString());
                }
            }
        }

    }
    /**
     * Drains the report folder: each file is read back, sent as a saved report, then deleted.
     */
    public synchronized void reportSaveReportObject()
    {
    	try
    	{
	    	createSaveReportDirectories();
	    	File files[] = null;
	        File cacheDirFile = new File(saveReportCacheDir);
	        files = cacheDirFile.listFiles();
	    	if (files!= null && files.length > 0)
	    	{
	    		for (int i=0; i<files.length; i++)
	    		{
	    			File dataFile = files[i];
	    			try
	    			{
		    			// Reads through the class filter in getDataObj(File); a rejected or
		    			// corrupt file gives null and is only deleted.
		    			Object result = getDataObj(dataFile);
		    			if(result != null)
		    			{
		    			    // An object of any other type throws ClassCastException here, caught
		    			    // by the inner catch so the loop moves on to the next file.
		    			    PlayerQualityReport reportObj = (PlayerQualityReport)result;
		    			    reportObj.setSaveReport(1);
		    				// setSaveReport(1) is called first so the report is sent marked as one
		    				// restored from disk.
		    				reportObj.finishPlay(TencentVideo.getApplicationContext(), true);
		    			}
	    			}
	    			catch(Exception e) 
	    	        {
						QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
								"[reportSaveReportObject]" + e.toString());
	    	        }
	    			// Deletion happens whether or not reading or sending succeeded, so a file that
	    			// fails is dropped, not retried on the next call.
	    			deleteFile(dataFile);
	    		}
	    	}
    	}catch(Exception e)
    	{
    		QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "[reportSaveReportObject] "
					+ e.toString());
    	}
    }
    
    /**
     * Deserializes one file through CacheObjectInputStream; returns null for a null, missing or
     * unreadable file, or when reading throws.
     */
    private synchronized Object getDataObj(File saveReportFile)
    {
    	if(saveReportFile == null)
        {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "[getDataObj],file is null");
            return null;
        }
    	Object result = null;
    	ObjectInputStream is = null;
    	try
        {
            if (saveReportFile.exists() && saveReportFile.canRead())
            {
                
                is = new CacheObjectInputStream(new BufferedInputStream(new FileInputStream(saveReportFile)));
                // Only classes passing CacheObjectInputStream.resolveClass are loaded; any other
                // class makes readObject throw, and result stays null.
                result = is.readObject();
            }
        }
    	catch(Exception e) 
        {
			QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
					"[getDataObj],file operation Exception, " + e.toString());
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                	 QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
     						"[getDataObj],file operation Exception, " + e.toString());
                }
            }
        }
        return result;
    }
    /**
     * Counterpart of put(String, Object): reads the key's .info file through the same class
     * filter, returning null on any failure.
     */
    public synchronized Object getDataObj(String key)
    {
        ObjectInputStream is = null;
        Object result = null;
        try
        {
            File cacheInfo = getInfoFile(key);
            if (cacheInfo.exists() && cacheInfo.canRead())
            {
                
                is = new CacheObjectInputStream(new BufferedInputStream(new FileInputStream(cacheInfo)));
                result = is.readObject();
            }
        }
        catch(Exception e) 
        {
			QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
					"[getDataObj],file operation Exception, " + e.toString());
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                	 QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
     						"[getDataObj],file operation Exception, " + e.toString());
                }
            }
        }
        return result;
    }

    
    /**
     * Same effect as remove, but exceptions from the file calls are logged instead of thrown.
     */
    public synchronized void deleteFile(String key)
    {
        try
        {
            File cacheInfo = getInfoFile(key);
            if (cacheInfo.exists())
                cacheInfo.delete();
        }
        catch(Exception e)
        {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
					"[deleteFile] file operation Exception, " + e.toString());
        }
    }
    /**
     * Null-safe delete used by reportSaveReportObject and deleteSaveReportFile.
     */
    public synchronized void deleteFile(File file)
    {
        try
        {
            if(file != null && file.exists())
                file.delete();
        }
        catch(Exception e)
        {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
					"[deleteFile] file operation Exception, " + e.toString());
        }
    }
    /**
     * Removes a queued report by key before it is replayed.
     */
    public synchronized void deleteSaveReportFile(String key)
    {
        try
        {
        	File cacheInfo = getSaveReportFile(key);
        	deleteFile(cacheInfo);
        }
        catch(Exception e)
        {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
					"[deleteFile] file operation Exception, " + e.toString());
        }
    }
    /**
     * Keeps at most 12 older search entries by default.
     */
    public synchronized void putSearchKey(String key, String info)
    {
        putSearchKey(key, info, 12);
    }
    /**
     * Instance-wide value overwritten by every putSearchKey call, so the last holdernum passed
     * applies.
     */
    private int MAX_LENGTH = 12;
    
    /**
     * Rewrites the key's file as a newline-separated history with info first, followed by the
     * older entries that survive de-duplication or the cap. Empty or null info is ignored.
     */
    public synchronized void putSearchKey(String key, String info, int holdernum)
    {
        MAX_LENGTH = holdernum;
        if (!TextUtils.isEmpty(info))
        {
            createDirectories();
            File saveInfoFile = getInfoFile(key);
            FileWriter mFileWriter = null;
            BufferedWriter mBufferedWriter = null;
            FileOutputStream mFileOutputStream = null;
            try
            {
                // 为了过滤重复的关键词以及限制搜索记录的最大条数，这里先要把之前的搜索记录添加到缓冲区去，再重新写入
                if(!saveInfoFile.exists())
                {
                    saveInfoFile.createNewFile();
                }
                // The append-mode writer is opened before the file is truncated below; since it
                // appends, its output lands at the end of the then-empty file.
                mFileWriter = new FileWriter(saveInfoFile, true);
                mBufferedWriter = new BufferedWriter(mFileWriter);
                StringBuffer mFilterBuffer = new StringBuffer();
                // History must be read before truncation; get takes the same monitor again, which
                // is allowed because Java monitors are reentrant.
                String mHistory = get(key);
                // Opening a non-append stream empties the file; the empty write and close leave a
                // zero-length file for the writer above.
                mFileOutputStream = new FileOutputStream(saveInfoFile);
                mFileOutputStream.write(new String("").getBytes());
                mFileOutputStream.close();
                if (!TextUtils.isEmpty(mHistory))
                {
                    String mArrayStrs[] = mHistory.split("\n");
                    int mLen = mArrayStrs.length;
                    // 已有该关键词时先剔除旧记录；否则只保留前 MAX_LENGTH 条历史记录
                    if (mHistory.contains(info))
                    {
                        // contains is a substring test, while removal needs an exact line match:
                        // for info "cat" and history "category", no line is removed, and this
                        // branch applies no cap.
                        for (int k = 0; k < mLen; k++)
                        {
                            String mFilter = mArrayStrs[k];
                            if (!mFilter.equals(info))
                            {
                                mFilterBuffer.append(mFilter).append("\n");
                            }
                        }
                    }
                    else
                    {
                        // Only the first MAX_LENGTH old lines are kept: with holdernum 3 and
                        // history a, b, c, d, the result is new, a, b, c.
                        if (mArrayStrs.length >= MAX_LENGTH)
                        {
                            mLen = MAX_LENGTH;
                        }
                        for (int k = 0; k < mLen; k++)
                        {
                            String mFilter = mArrayStrs[k];
                            mFilterBuffer.append(mFilter).append("\n");
                        }
                    }

                }
                // The newest entry goes first, so get returns the history newest to oldest.
                StringBuffer mBuffer = new StringBuffer();
                mBuffer.append(info).append("\n");
                mBuffer.append(mFilterBuffer.toString());
                mBufferedWriter.append(mBuffer);
                mBufferedWriter.flush();
                mFilterBuffer.delete(0, mFilterBuffer.length());
                mBuffer.delete(0, mBuffer.length());
            }
            catch (IOException e)
            {
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
                        "[putSearchKey] file operation Exception, " + e.toString());
            }
            finally
            {
                if (mBufferedWriter != null)
                {
                    try
                    {
                        mBufferedWriter.close();
                    }
                    catch (Exception e)
                    {
                        QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
                                "[putSearchKey] file operation Exception, " + e.toString());
                    }

                }
                if (mFileWriter != null)
                {
                    try
                    {
                        mFileWriter.close();
                    }
                    catch (Exception e)
                    {
                        QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
                                "[putSearchKey] file operation Exception, " + e.toString());
                    }
                }
                if (mFileOutputStream != null)
                {
                    try
                    {
                        mFileOutputStream.close();
                    }
                    catch (Exception e)
                    {
                        QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
                                "[putSearchKey] file operation Exception, " + e.toString());
                    }
                }
            }
        }
    }
    /**
     * Deletes the entries of the .info folder and returns how many were listed, which may be more
     * than were deleted; returns 0 when the folder cannot be listed. The report folder is not
     * touched.
     */
    public int clearInfoCache()
    {
        File cahefile = new File(secondLevelCacheDir);
        File[] files = cahefile.listFiles();
        int len = files == null ? 0 : files.length;
        if (files != null)
            for (File f : files)
            {
                f.delete();

            }
        return len;
    }
    private File getInfoFile(String key)
    {
        // The hash's hex form names the file: key "ab" has hash 3105, giving "c21.cache". Keys
        // with equal hash codes share one file, and a negative hash gives eight hex digits.
        String file_name = secondLevelCacheDir + "/" + Integer.toHexString(key.hashCode()) + "."
                + SUFFIX;
        return new File(file_name);
    }
    private File getSaveReportFile(String key)
    {
        String file_name = saveReportCacheDir + "/" + Integer.toHexString(key.hashCode()) + "."
                + SUFFIX;
        return new File(file_name);
    }
    /**
     * True only when external storage is mounted and its root is writable; any exception counts as
     * unavailable.
     */
    private boolean isExtStorageAvailable()
    {
        boolean mExternalStorageAvailable = false;
        String state = null;
        try
        {
            state = Environment.getExternalStorageState();
            if ((Environment.MEDIA_MOUNTED.equals(state))
                    && Environment.getExternalStorageDirectory().canWrite())
                mExternalStorageAvailable = true;
            else
                mExternalStorageAvailable = false;
        }
        catch (Exception e)
        {
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    }

    /**
     * Sums the byte lengths of the regular files directly inside .info; subfolders and their
     * contents are not counted.
     */
    public long calculateCacheDirectorySize()
    {
        long directorySize = 0;
        File directory = new File(secondLevelCacheDir);
        File[] list = directory.listFiles();
        if(list != null)
        {
            for (File file : list)
            {
                if (file.isFile())
                {
                    directorySize += file.length();
                }
            }
        }
        return directorySize;
    }

    /**
     * Reads with the platform default charset, line by line; see get for how line ends come back.
     */
    private String convertStreamToString(InputStream is) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null)
        {
            sb.append(line + "\n");
        }
        return sb.toString();
    }

    /**
     * Null-safe length check shared with callers outside this class; true only above
     * CACHE_MIN_SIZE characters.
     */
    public static boolean isValidString(String data)
    {
        boolean valid = false;
        if (data != null && data.length() > CACHE_MIN_SIZE)
        {
            valid = true;
        }
        return valid;
    }

    /**
     * The cache folders lie on shared storage when it is mounted, so their files are read back only as
     * the SDK's own cache classes and the JDK types that these hold (lists, boxed numbers, strings).
     */
    private static class CacheObjectInputStream extends ObjectInputStream
    {
        CacheObjectInputStream(InputStream in) throws IOException
        {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
        {
            String name = desc.getName();
            // Number is listed because deserializing an Integer also resolves its superclass
            // Number; strings are stored as string records and never pass through resolveClass.
            if (!name.startsWith("com.tencent.qqlive.mediaplayer.") && !name.equals(ArrayList.class.getName())
                    && !name.equals(Integer.class.getName()) && !name.equals(Number.class.getName()))
            {
                // Thrown from inside readObject, so both getDataObj methods catch it and return
                // null.
                throw new InvalidClassException(name, "not a cache class");
            }
            return super.resolveClass(desc);
        }
    }
}
