package com.tencent.moduleupdate;

/**
 * The host's hook for module updates: when set on UpdateLibHelper, it loads the libraries, gives
 * their paths and checks a module for an update instead of the SDK's own loader.
 */
public interface IModuleUpdateListener {

    /**
     * Every call names the module and one file of that module.
     */
    boolean LoadSystemLibrary(String moduleName, String fileName);

    boolean LoadUpdateLibrary(String moduleName, String fileName);

    String GetSystemFilePath(String moduleName, String fileName);

    String GetUpdateFilePath(String moduleName, String fileName);

    /**
     * The version is the one the module has now; nothing comes back from this call.
     */
    void checkModuleUpdate(String moduleName, String version);
}
