/*
 * Measures total and available space in megabytes for the system root, the app's internal
 * directory and, when one exists, its external directory. The measurement runs once, when the
 * shared instance is built, since update is called only from the constructor. StatFs is used
 * through its long-returning methods on API 18 and above, with the int-based methods used
 * otherwise or after a failure. The setters overwrite cached figures without reading the disk.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

/**
 * 磁盘工具类
 * <p/>
 * 封装基本硬盘信息，包括应用内部、外部、sdcard、rom存储空间分别弄个多大，多少剩余空间
 * 
 */
public class DiskStorage {

    public static final String TAG = "DiskStorage";
    public static final String FILE_NAME = "DiskStorage.java";

    /**
     * Cleared in update after the newer StatFs path fails, so later update calls go straight to
     * the int-based path; it is static, so the choice outlives any one instance.
     */
    private static boolean isStatFsAboveJBAvaiable = true;

    /**
     * 单例模式
     */
    private volatile static DiskStorage sInstance = null;

    private String mRootPath = Environment.getRootDirectory().getAbsolutePath();
    private String mInternalPath;
    /**
     * Stays null when FileSystem reports no external directory; the external sizes then stay 0.
     */
    private String mExternalPath;

    private StatFs mStatFs;

    /**
     * All size fields hold whole megabytes after integer division, so anything under 1 MB reads as
     * 0.
     */
    private long mRootTotal;
    private long mRootAvailable;

    private long mInternalTotal;
    private long mInternalAvailable;

    private long mExternalTotal;
    private long mExternalAvailable;

    /**
     * 1,048,576 bytes; dividing a byte count by it gives whole megabytes, rounded down.
     */
    private static final long MB = 1024L * 1024L;

    /**
     * Private constructor
     */
    private DiskStorage(Context context) {
        if (FileSystem.getInternalDirectory(context) != null) {
            mInternalPath = FileSystem.getInternalDirectory(context).getAbsolutePath();
        }
        if (FileSystem.getExternalDirectory(context) != null) {
            mExternalPath = FileSystem.getExternalDirectory(context).getAbsolutePath();
        }
        // Fills every size field once; fields start at 0 and keep that value for any path whose
        // measurement is skipped or fails.
        update();
    }

    /**
     * 单例模式
     * 
     * @return 工具类instance
     */
    public static DiskStorage getInstance(Context context) {
        // Double-checked locking: the outer check avoids taking the lock once the instance exists,
        // and the inner one stops two threads that both saw null from building two instances. A
        // context passed on later calls is ignored.
        if (sInstance == null) {
            synchronized (DiskStorage.class) {
                if (sInstance == null) {
                    sInstance = new DiskStorage(context);
                }
            }
        }
        return sInstance;
    }

    /** Get rootTotal */
    public long getRootTotal() {
        return mRootTotal;
    }

    /** Set rootTotal */
    public void setRootTotal(long rootTotal) {
        // Like the other setters, this replaces only the cached figure; it reads no disk and
        // checks no range.
        this.mRootTotal = rootTotal;
    }

    /** Get RootAvailable */
    public long getRootAvailable() {
        return mRootAvailable;
    }

    /** Set Root Available */
    public void setRootAvailable(long rootAvailable) {
        this.mRootAvailable = rootAvailable;
    }

    /** Get Sdcard Total */
    public long getExternalTotal() {
        return this.mExternalTotal;
    }

    /** Set Sdcard Total */
    public void setExternalTotal(long mExternalTotal) {
        this.mExternalTotal = mExternalTotal;
    }

    /** Get Sdcard Available */
    public long getExternalAvailable() {
        return this.mExternalAvailable;
    }

    /** Set Sdcard Available */
    public void setExternalAvailable(long externalAvailable) {
        this.mExternalAvailable = externalAvailable;
    }

    /** Get Internal Total space */
    public long getInternalTotal() {
        return mInternalTotal;
    }

    /** Set Internal Total space */
    public void setInternalTotal(long internalTotal) {
        this.mInternalTotal = internalTotal;
    }

    /** Get Internal vailable space */
    public long getInternalAvailable() {
        return mInternalAvailable;
    }

    /** Set Internal Avaiable space */
    public void setInternalAvailable(long internalAvailable) {
        this.mInternalAvailable = internalAvailable;
    }

    /** Update disk inforation */
    @TargetApi(18)
    private void update() {
        try {
            // Both checks are needed: the flag turns the newer path off after a failure, and
            // SDK_INT keeps the Long methods from being called where they do not exist.
            if (isStatFsAboveJBAvaiable() && Build.VERSION.SDK_INT >= 18) {
                updateSizeAbove18();
            } else {
                updateSizeBelow18();
            }
        } catch (Throwable e) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "DiskStorage()," + e.toString());
            try {
                // Clearing the flag first makes any later update call skip the newer path.
                setIsStatFsAboveJBAvaiable(false);
                updateSizeBelow18();
            } catch (Throwable ee) {
                // empty
            }

        }
    }

    private void updateSizeBelow18() {
        // One try covers all three paths, so a failure partway leaves the earlier fields updated
        // and the later ones unchanged.
        try {
            long blockSize, availableCount;

            mStatFs = new StatFs(mRootPath);
            blockSize = mStatFs.getBlockSize();
            // blockSize is a long, so the int block count is widened before multiplying; for
            // example 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes, and dividing by MB
            // gives 7812.
            mRootTotal = mStatFs.getBlockCount() * blockSize / MB;
            availableCount = mStatFs.getAvailableBlocks();
            mRootAvailable = blockSize * availableCount / MB;

            // Skipped when there is no external directory, which leaves the external sizes at 0.
            if (!TextUtils.isEmpty(mExternalPath)) {
                mStatFs = new StatFs(mExternalPath);
                blockSize = mStatFs.getBlockSize();
                mExternalTotal = mStatFs.getBlockCount() * blockSize / MB;
                availableCount = mStatFs.getAvailableBlocks();
                mExternalAvailable = blockSize * availableCount / MB;
            }

            mStatFs = new StatFs(mInternalPath);
            blockSize = mStatFs.getBlockSize();
            mInternalTotal = mStatFs.getBlockCount() * blockSize / MB;
            availableCount = mStatFs.getAvailableBlocks();
            mInternalAvailable = blockSize * availableCount / MB;
        } catch (Throwable e) {
            // empty
        }

    }

    @TargetApi(18)
    private void updateSizeAbove18() {
        try {
            // Repeats the version check so the Long methods are never reached on older releases,
            // even if this method is called directly.
            if (Build.VERSION.SDK_INT >= 18) {
                long blockSize, availableCount;

                mStatFs = new StatFs(mRootPath);
                // The Long variants return block counts as long, so volumes with more blocks than
                // an int can hold are still counted correctly.
                blockSize = mStatFs.getBlockSizeLong();
                mRootTotal = mStatFs.getBlockCountLong() * blockSize / MB;
                availableCount = mStatFs.getAvailableBlocksLong();
                mRootAvailable = blockSize * availableCount / MB;

                if (!TextUtils.isEmpty(mExternalPath)) {
                    mStatFs = new StatFs(mExternalPath);
                    blockSize = mStatFs.getBlockSizeLong();
                    mExternalTotal = mStatFs.getBlockCountLong() * blockSize / MB;
                    availableCount = mStatFs.getAvailableBlocksLong();
                    mExternalAvailable = blockSize * availableCount / MB;
                }

                mStatFs = new StatFs(mInternalPath);
                blockSize = mStatFs.getBlockSizeLong();
                mInternalTotal = mStatFs.getBlockCountLong() * blockSize / MB;
                availableCount = mStatFs.getAvailableBlocksLong();
                mInternalAvailable = blockSize * availableCount / MB;
            }
        } catch (Throwable e) {
            // empty
        }

    }

    /**
     * Private accessors for the static flag; update is their only caller.
     */
    private static void setIsStatFsAboveJBAvaiable(boolean isEnable) {
        isStatFsAboveJBAvaiable = isEnable;
    }

    private static boolean isStatFsAboveJBAvaiable() {
        return isStatFsAboveJBAvaiable;
    }
}
