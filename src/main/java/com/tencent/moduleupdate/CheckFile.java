/*
 * Loads a per-process module description file, keeps an in-memory record of each registered
 * module, and answers queries for a module's version, directory and file paths. InitUpdateModule
 * must run first: it sets the context, reads and checks the local config file, and starts the
 * assembly and receive threads. CheckModuleIsUpdate then checks a module against the loaded
 * description, registers it in the record map and module list, and wakes the assembly thread if it
 * is waiting. The LoadConfig and ListInfo objects are shared with UpdateRev and UpdateAssembly, so
 * changes made here are seen by those threads.
 */
package com.tencent.moduleupdate;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CheckFile
{
    private static final String     FILENAME     = "CheckFile.java";
    /**
     * Guards the local check in CheckModuleIsUpdate and its writes to the record map and module
     * list.
     */
    private Lock                    lock         = new ReentrantLock();
    
    /**
     * Set in InitUpdateModule's finally block, so a later call returns 0 at once even if thread
     * start failed.
     */
    private boolean                 isInit       = false;
    /**
     * True only after the config file was both read and passed CheckConfigFile;
     * CheckModuleIsUpdate skips the local module check when it is false.
     */
    private boolean                 ismLoadConfig = false;
    /**
     * Read and written by CheckModuleIsUpdate while holding the assembly lock; it stays true only
     * when a module was added while the assembly thread was not waiting.
     */
    private boolean                  isAddCGI     = false;
    private LoadConfig              mLoadConfig  = new LoadConfig();
    private ListInfo                mlistInfo    = new ListInfo();
    /**
     * Built from the same LoadConfig and ListInfo instances, so both threads share one view of the
     * module data.
     */
    private UpdateRev               mUpdateRev   = new UpdateRev(mLoadConfig, mlistInfo);
    private UpdateAssembly          mUpdateAssembly;
    
    private Context                mContext;

    public CheckFile()
    {
        // Hands the shared LoadConfig to the report singleton before any thread starts using it.
        ReportInfoFactory.getReportInfo().setLoadConfig(mLoadConfig);
        // Created here rather than at the field because it needs a reference to this object.
        mUpdateAssembly = new UpdateAssembly(this.mUpdateRev, this.mLoadConfig, this.mlistInfo,this);
    }

    /**
     * <APIInfo>
     * Description: config intialize</br></br>
     *            </APIInfo>
     * @param fileStoragePath    文件存储路径
     * @param serviceAddeRString  下载获取配置文件的url
     * @param port       端口号
     * @param hostName     下载配置文件的主机名
     * @param srvPath    下载配置文件的服务路径
     * @param context    应用上下文实例 
     */
    public int InitUpdateModule(String fileStoragePath, String serviceAddeRString, int port, String hostName,
            String srvPath, Context context)
    {
        int erro = 0;
        // A repeat call logs and returns 0 without touching any state.
        if (true == isInit)
        {
        	ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "模块升级已经初始化，不能多次初始化");
            return erro;
        }

        // The context must be set before LocalConfigFile runs, because the config file name comes
        // from the current process name.
        mContext = context;

        mLoadConfig.SetContext(mContext);

        // 本地配置文件数据加载
        // 并检查本地配置文件数据完整性
        mLoadConfig.getLocalInfo().setFileStoragePathString(fileStoragePath);
        mLoadConfig.getLocalInfo().setSrvPathString(srvPath);
        mLoadConfig.getLocalInfo().setRequestURLString(serviceAddeRString);
        mLoadConfig.getLocalInfo().setRequestHostString(hostName);
        mLoadConfig.getLocalInfo().setRequestPortsString(Integer.toString(port));

        // Fills app and SDK version details before the config file is read.
        SetLocalInfo();
        erro = LocalConfigFile( mLoadConfig.getLocalInfo().getFileStoragePathString());
        // 280 means no config file exists yet, which is still a valid starting point, so the
        // threads start in that case too.
        if (erro == 0 || erro == 280)
        {
            try
            {
            	mUpdateAssembly.ThreadProc();
            	mUpdateRev.ThreadProc();
            } catch (InterruptedException e)
            {
                // Any other Throwable is swallowed and erro keeps its value from LocalConfigFile.
                e.printStackTrace();
                erro = 12288;
                ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "thread start failed, erro:" + erro);
            } catch (Throwable e)
            {
                // 其他异常不向外抛出
            } finally {
                isInit = true;
            }
        } else
        {
        	ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate",
            "load local config file failed. filepath:" + mLoadConfig.getLocalInfo().getFileStoragePathString() +
            " erro:" + erro);
        }
        return erro;
    }
    
    /**
     * Reloads the config file from the stored path; the missing-file code 280 is reported to the
     * caller as 0.
     */
    public int reLocalConfig() {
    	int erro = 0;
    	erro=this.LocalConfigFile(this.mLoadConfig.getLocalInfo().getFileStoragePathString());
		if (erro != 0 && erro != 280) {
			ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate",
					"load local config file failed. filepath:"+ this.mLoadConfig.getLocalInfo().getFileStoragePathString() + " erro:" + erro);
		} else {
			erro = 0;
		}
		return erro;
    }

    /**
     * Builds "<process>_fileDesc.dat", or "fileDesc.dat" when no process name is found, under
     * path. For example, process "app:remote" and path "/data/mod/" give
     * "/data/mod/app:remote_fileDesc.dat". The path must end with a separator, since the name is
     * appended directly. It returns 280 for a missing file, the read or check error code on
     * failure, and 271 if clearing the bad file throws.
     */
    private int LocalConfigFile(String path)
    {
        int erro = 0;
        String configFileName;
		String cpname=GlobalInfo.getCurProcessName(mContext);
		if (TextUtils.isEmpty(cpname)) {
			configFileName="fileDesc.dat";
		}
		else {
			configFileName=cpname+"_fileDesc.dat";
		}
		ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "LocalConfigFile configFileName："+configFileName);
        String pathString;

        pathString = path + configFileName;

        File file = new File(pathString);
        if (!file.isFile() || !file.exists())
        {
        	ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "config file not exist, path:" + path);
            erro = 280;
            return erro;
        }

        // A failed read is retried once before the file is treated as corrupt.
        erro = mLoadConfig.ReadConfigFile(pathString);
        if (0 != erro)
        {
            erro = mLoadConfig.ReadConfigFile(pathString);
        }
        if (0 != erro)
        {
            // 配置文件清空,并删除文件
            try {
           	 // An unreadable file is emptied and deleted so the next start begins without it.
           	 LocalConfigClear(file);
           	 if (!file.delete()) {
           		 ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "配置文件删除失败");
           	 }
           }
           catch (Exception e) {
           	return 271;
           }
        	
        	ismLoadConfig = false;
            return erro;
        }

        // The file parsed, but its contents failed the consistency check, so it is discarded the
        // same way.
        erro = mLoadConfig.CheckConfigFile();
        if (0 != erro)
        {
        	// 配置文件清空,并删除文件
             try {
            	 LocalConfigClear(file);
            	 if (!file.delete()) {
            		 ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "配置文件删除失败");
            	 }
            }
            catch (Exception e) {
            	return 271;
            }
        	
        	ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "配置文件信息不配置,ret: " + erro + " path:" + path);
            ismLoadConfig = false;
        } else
        {
            ismLoadConfig = true;
        }
        return erro;
    }

    /**
     * <APIInfo>
     * Description: checkmodule</br></br></APIInfo>
     * @param   moduleName     module name
     * @param moduleVersion  module version
     * @param fileNames    The set of names of module objects
     */
    public int CheckModuleIsUpdate(String moduleName, String moduleVersion, String fileNames[])
    {
        int erro = 0;
        // lock covers the local check and the updates to the record and list maps. Every early
        // return must unlock it by hand, because the finally block covers only registration.
        lock.lock();
        
        // Without a loaded config there is nothing to compare against, so the module is just
        // registered and 0 is returned.
        if (true == ismLoadConfig) { 
			//检查模块是否存在
			erro = CheckModule(moduleName, moduleVersion, fileNames);
			
			//模块不存在时需要去除该模块的LocalInfo信息
			if (281 == erro) {
				// On 281 (file names missing or module directory gone) the stale description is
				// dropped before the module is re-registered.
				mLoadConfig.getLocalConfigDesc().getModuleDescMap().remove(moduleName);
			}
			
			// Only 0, 283 (module not yet known) and 281 go on to registration; every other code
			// returns here.
			if (erro != 0 && erro != 283 && 281 != erro) {
				lock.unlock();
				return erro;
			}
		}
        
        //重新生成列表或添加模块信息
        try
        {
            // Replaces any earlier record for this module name and queues it in the module list,
            // so calling again for the same name overwrites the record.
            AddFileDescInfo(moduleName, moduleVersion, fileNames);
            AddUpdateInfo(moduleName, moduleVersion);
        } finally
        {
            lock.unlock();
        }
        
		
		long curtime = System.currentTimeMillis();
		ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "开始时间：" + curtime);
        
        try
        {
            mUpdateAssembly.lock.lock();
               
            // Set first so a request is recorded even when the assembly thread is busy; it is
            // cleared below only when the thread is woken right away.
            isAddCGI=true;          
            if ( mUpdateAssembly.isWait)
            {
            	ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "cgi线程为await状态，唤醒线程");
                // 让子线程运行
            	isAddCGI=false; 
            	// notify needs the monitor of mLockAssemblyThread, and isWait is cleared inside it
            	// before the notify.
            	synchronized (mUpdateAssembly.mLockAssemblyThread)
                {
            		mUpdateAssembly.isWait = false;
            		mUpdateAssembly.mLockAssemblyThread.notify();
                }
            }
        } catch (Exception e)
        {

        } finally
        {
        	  // 解锁
        	mUpdateAssembly.lock.unlock();
        }
		ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "耗时时间：" + (System.currentTimeMillis() - curtime));
        // The caller still sees 283 or 281 even though the module was registered.
        return erro;
    }

    /**
     * Builds a fresh record with size 0, not finished, type 1, and one LocalFileInfo per file name
     * carrying the module version. Duplicate names collapse to one map entry, while fileNumber
     * still counts the array length.
     */
    private int AddFileDescInfo(String moduleName, String version, String fileName[])
    {
        LocalInfoRecord localInfoRecord = new LocalInfoRecord();

        localInfoRecord.setModuleNameString(moduleName);
        localInfoRecord.setModuleVersionString(version);

        localInfoRecord.setModuleSize(0);
        localInfoRecord.setIsUpdateOver(false);
        localInfoRecord.setFileType(1);
        localInfoRecord.setFileNumber(fileName.length);

        // The type is set to 1 just above, so the file map is always built.
        if (localInfoRecord.getFileType() == 1)
        {
            Map<String, LocalFileInfo> fm = new HashMap<String, LocalFileInfo>();
            for (int i = 0; i < fileName.length; i++)
            {
                LocalFileInfo fileInfo = new LocalFileInfo();
                fileInfo.setFileNamesString(fileName[i]);

                fileInfo.setFileVersionString(version);
                fm.put(fileName[i], fileInfo);
            }
            localInfoRecord.setFileInfosMap(fm);
        }

        mLoadConfig.getLocalInfoRecordMap().put(moduleName, localInfoRecord);

        return 0;
    }

    /**
     * Appends the name and version to the shared ListInfo that the update threads process.
     */
    private void AddUpdateInfo(String moduleName, String version)
    {
        ModuleInfo moduleInfo = new ModuleInfo();
        moduleInfo.setModuleNameString(moduleName);
        moduleInfo.setModuleVersionString(version);
        mlistInfo.addModuleInfos(moduleInfo);
    }

    /**
     * Return codes: 287 when no config description exists, 267 when it lists no modules, 283 when
     * the module is absent, 281 when file names are empty, a listed file is missing or the module
     * directory is gone, and 0 when the version already matches. On a version change it returns
     * the result of writing the config file.
     */
    private int CheckModule(String moduleNameString, String moduleVersionString, String fileNameString[])
    {
        int iRet = 0;

        // 配置文件初始化失败
        if (null == mLoadConfig.getLocalConfigDesc())
        {
            return 287;
        }

        // 遍历目录，获取模块列表
        Map<String, LocalInfoRecord> descMap = mLoadConfig.getLocalConfigDesc().getModuleDescMap();
        // An empty description map gives 267, before the module lookup, even if other modules
        // could be registered later.
        if (descMap.size() <= 0)
        {
            return 267;
        }

        LocalInfoRecord desc = descMap.get(moduleNameString);
        if (null == desc)
        {
            return 283;
        }

        // 比较文件版本
        Map<String, LocalFileInfo> fileDescMap = desc.getFileInfosMap();
        if (null == fileNameString || fileNameString.length <= 0)
        {
            // 客户端填入文件名称有误
            return 281;
        }

        for (String name : fileNameString)
        {
            if (null == fileDescMap.get(name))
            {
                // 模块中缺少需要的文件
                return 281;
            }
        }

        // 比较模块版本
        if (moduleVersionString.equals(desc.getModuleVersionString()))
        {
            // 已是最新版本
            return iRet;
        }

        // 新版本的相对路径
        String relativePathString = desc.getRelativePathString().replace(desc.getModuleVersionString(),
                moduleVersionString);
        String oldVersionString = desc.getModuleVersionString();
        String ESDpaTHString = mLoadConfig.getLocalInfo().getFileStoragePathString() + desc.getRelativePathString();
        String pathString = mLoadConfig.getLocalInfo().getFileStoragePathString() + relativePathString;

        File file = new File(ESDpaTHString);
        // The directory for the old version must exist, or the module counts as missing (281).
        if (!file.isDirectory())
        {
        	//模块不存在
            return 281;
        }

        // The on-disk directory is renamed to match the new version's path before the in-memory
        // record is updated.
        file.renameTo(new File(pathString));

        // 更新本地信息 ,的相对存储路径和版本
        desc.setRelativePathString(relativePathString);

        desc.setModuleVersionString(moduleVersionString);

        // Only the files named by the caller get the new version; other entries in the module's
        // file map keep their old one.
        for (String name : fileNameString)
        {
            LocalFileInfo itr = fileDescMap.get(name);

            if (null != itr)
            {
                itr.setFileVersionString(moduleVersionString);
            }
        }
        
        ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", 
        		"模块名：" + desc.getModuleNameString() + "； 错误版本号："+ oldVersionString +"； 新版本号：" + desc.getModuleVersionString());

        String configFileName;
		// Uses the same per-process file name rule as LocalConfigFile, so the file read at
		// start-up is the one rewritten here.
		String cpname=GlobalInfo.getCurProcessName(mContext);
		if (TextUtils.isEmpty(cpname)) {
			configFileName="fileDesc.dat";
		}
		else {
			configFileName=cpname+"_fileDesc.dat";
		}
		ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "CheckModule configFileName："+configFileName);
        
        // 保存实时内容到文件
        iRet = mLoadConfig.WriteConfigFile(mLoadConfig.getLocalInfo().getFileStoragePathString() + configFileName);
        // A failed write is retried once; the second result is returned.
        if (0 != iRet)
        {
            iRet = mLoadConfig.WriteConfigFile(mLoadConfig.getLocalInfo().getFileStoragePathString() + configFileName);
        }

        // 上报模块版本变更
        ReportInfoFactory.getReportInfo().Report(285, 2, 1, 0, oldVersionString, desc.getModuleVersionString(),
                desc.getModuleNameString(), 0);

        return iRet;
    }

    /***************************************************************************
     * <APIInfo><intfName>GetLocalModuleVersion</intfName>
     * <description>obtaing local module verson</description>
     ***************************************************************************/
    public String GetLocalModuleVersion(String name)
    {
        // 判断参数
        if (TextUtils.isEmpty(name))
        {
            // An empty string stands for every failure: a bad name, a failed config check, an
            // unknown module, or a module still updating.
            return "";
        }

        // 配置文件初始化失败
        int iRet = mLoadConfig.CheckConfigFile();
        if (0 != iRet)
        {
            return "";
        }

        // 遍历目录，获取模块列表
        Map<String, LocalInfoRecord> descMap = mLoadConfig.getLocalConfigDesc().getModuleDescMap();
        if (descMap == null || descMap.size() <= 0)
        {
            return "";
        }

        LocalInfoRecord desc = descMap.get(name);
        if (null == desc)
        {
            return "";
        }

        // 模块正在升级,使用模块会有问题
        if (desc.getIsUpdateOver())
        {
            return desc.getModuleVersionString();
        }

        return "";
    }

    /***************************************************************************
     * <APIInfo>
     * <intfName>GetLocalModulePath</intfName>
     * <description>obtain modulepath</description>
     ***************************************************************************/
    public String GetLocalModulePath(String moduleNameString, List<String> fileNameStrings)
    {
        // Returns the module directory only if the module is finished and every requested name
        // exists there as a regular file; otherwise it returns "".
        String modulePathString = "";
        // 判断参数
        if (TextUtils.isEmpty(moduleNameString))
        {
            return modulePathString ;
        }

        if (null == fileNameStrings || fileNameStrings.size() <= 0)
        {
            return modulePathString ;
        }
        
            // 配置文件初始化失败
        int iRet = mLoadConfig.CheckConfigFile();
        if (0 != iRet)
        {
            return modulePathString ;
        }

        // 遍历目录，获取模块列表
        Map<String, LocalInfoRecord> descMap = mLoadConfig.getLocalConfigDesc().getModuleDescMap();
        if (descMap == null || descMap.size() <= 0)
        {
            return modulePathString ;
        }

        LocalInfoRecord desc = descMap.get(moduleNameString);
        if (null == desc)
        {
            return modulePathString ;
        }

        // 模块正在升级,使用模块会有问题
        if (!desc.getIsUpdateOver())
        {
            return modulePathString ;
        }

        // Storage path plus relative path, for example "/data/mod/" + "player_1.1/".
        modulePathString = mLoadConfig.getLocalInfo().getFileStoragePathString() + desc.getRelativePathString();
        
        // 检查文件存储路径
        File dirFile = new File(modulePathString);
        if (dirFile.isDirectory() && dirFile.exists())
        {
        	// 检查模块文件下是否存在fileNameStrings中的文件
			for (int j = 0; j < fileNameStrings.size(); ++j) {
				File pfile;
				// A separator is added only when the directory path lacks one, so no double
				// separator is produced.
				if (!modulePathString.endsWith(File.separator)) {
					pfile = new File(modulePathString + File.separator
							+ fileNameStrings.get(j));
				} else {
					pfile = new File(modulePathString + fileNameStrings.get(j));
				}
				if (!pfile.exists()) {
					// A single missing file or non-file entry makes the whole result empty.
					modulePathString = "";
					break;
				} else {
					if (!pfile.isFile()) {
						modulePathString = "";
						break;
					}
				}
			}
		}else{
			modulePathString = "";
		}
        
        return modulePathString;
    }
    
    /***************************************************************************
     * <APIInfo>
     * <intfName>GetLocalFilePath</intfName>
     * <description>obtain Path of file</description>
     **************************************************************************/
    public String GetLocalFilePath(String moduleNameString, String fileNameString)
    {
        // Works like GetLocalModulePath for one file and returns the full file path, or "" if the
        // module is unfinished, its directory is missing, or the file is not a regular file.
        String filePathString = "";
        
        // 判断参数
        if (TextUtils.isEmpty(moduleNameString)
        		|| TextUtils.isEmpty(fileNameString)) {
			return filePathString;
		}

        // 配置文件初始化失败
        int iRet = mLoadConfig.CheckConfigFile();
        if (0 != iRet)
        {
            return filePathString;
        }

        // 遍历目录，获取模块列表
        Map<String, LocalInfoRecord> descMap = mLoadConfig.getLocalConfigDesc().getModuleDescMap();
        LocalInfoRecord infoRecord = descMap.get(moduleNameString);
        
        if (null == infoRecord)
        {
            return filePathString;
        }

        // 模块正在升级,使用模块会有问题
        if (!infoRecord.getIsUpdateOver())
        {
            return filePathString;
        }

        String modulePathString = mLoadConfig.getLocalInfo().getFileStoragePathString()
                + infoRecord.getRelativePathString();

        // 检查文件存储路径
        File dirFile = new File(modulePathString);
        // When the module directory is missing, filePathString stays "".
        if ( dirFile.isDirectory() && dirFile.exists())
        {
			if (!modulePathString.endsWith(File.separator)) {
				filePathString = modulePathString + File.separator + fileNameString;
			} else {
				filePathString = modulePathString + fileNameString;
			}
        
            // 检查模块文件下是否存在该文件
            File pfile = new File(filePathString);
            if (!pfile.exists())
            {
                filePathString = "";
            } else
            {
                if (!pfile.isFile())
                {
                    filePathString = "";
                    
                }
            }
        }
        return filePathString;
    }

    /**
     * <APIInfo>
     * Description: delete module info</br></br></APIInfo>
     * @param   moduleName module name
     */
    public void DeleteModuleInfo(String moduleName)
    {
        // 删除表中的信息
        mLoadConfig.DeleteModuleInfo(moduleName);
    }

    /**
     * Ignores flag and always returns true.
     */
    public boolean SetUseNetWork(int flag) {
    	
		return true;

    }

    /**
     * Writes the in-memory config back to the per-process file and returns 0 whatever the write
     * result.
     */
    public int CloseUpdateModule()
    {
    	String configFileName;
		String cpname=GlobalInfo.getCurProcessName(mContext);
		if (TextUtils.isEmpty(cpname)) {
			configFileName="fileDesc.dat";
		}
		else {
			configFileName=cpname+"_fileDesc.dat";
		}
		ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "CloseUpdateModule configFileName："+configFileName);
    	
        mLoadConfig.WriteConfigFile(mLoadConfig.getLocalInfo().getFileStoragePathString() + configFileName);
        return 0;
    }

    // //////////////////////////////////////////////////////////////////////////
    // 获取成员变量
    public boolean isAddCgi() {
		// Polled together with the assembly thread's lock and wait state; see CheckModuleIsUpdate.
		return isAddCGI;
	}

	public void setAddCGI(boolean isAddCGI) {
		this.isAddCGI = isAddCGI;
	}
    
    public LoadConfig getLoadConfig() {
		return mLoadConfig;
	}

	public UpdateRev getmUpdateRev() {
		return mUpdateRev;
	}

	public UpdateAssembly getmUpdateAssembly() {
		return mUpdateAssembly;
	}

    private void SetLocalInfo()
    {
        // The LocalInfo is taken from the CheckFile held by SystemLoadFactory, which is this
        // object only when this instance is the one the factory holds.
        LocalInfo mlocalInfo = SystemLoadFactory.getSystemLoad().getCheckFile().getLoadConfig().getLocalInfo();

        if (null == mlocalInfo)
        {
            return;
        }

        // get soft version string
        try
        {
            // With no context the version fields stay unset.
            if(null != mContext)
            {
	            String strVer = VcSystemInfo.getAppVersionName(mContext);
	            // The app version name and build number both come from the single version-name
	            // string.
	            mlocalInfo.setAppVersionNameString(Utils.getAppVersion(strVer));
	            mlocalInfo.setAppVersionCodeString(String.valueOf(Utils.getBuildNumber(strVer)));
	            
	            mlocalInfo.setAppVersionBuildString(String.valueOf(com.tencent.qqlive.mediaplayer.utils.Utils.getBuildNumber(strVer)));
	            
	            mlocalInfo.setSdkVersionString(PlayerStrategy.getPlayerVersion());
	            	            
            }
        }catch (Throwable e) {
        	// Any failure is only logged, so initialisation carries on without version details.
        	ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "初始化本地信息失败：" + e.toString());
        }
    }
    
    /**
     * Clears the in-memory config, then truncates the file by writing an empty string; returns
     * true only if the write succeeded.
     */
    private boolean LocalConfigClear(File file) {
    	mLoadConfig.LocalConfigClear();
    FileWriter fw = null;
        try {
            fw = new FileWriter(file);
            fw.write("");
            fw.close();
            return true;
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        finally {
            // Runs after a successful close too; closing a FileWriter again has no effect.
            if (fw != null) {
                try {
                    fw.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
