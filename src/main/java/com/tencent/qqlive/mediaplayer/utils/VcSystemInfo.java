package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What the player knows of the device: app version, ids, network, screen and CPU, and the play
 * levels worked out from them. Every reading falls back to an empty or zero value when a
 * permission, service or file is missing.
 * <p/>
 * Levels share one scale with the definitions: 11 sd (up to 172800 pixels), 16 hd (up to
 * 409920), 21 shd (up to 942080, 720p), 26 fhd (up to 2073600, 1080p), 31 uhd. A device level is
 * the highest of these the device can decode in software.
 */
public class VcSystemInfo {

    private static final String FILE_NAME = "VcSystemInfo.java";
    private static final String TAG = "VcSystemInfo";

    /**
     * Levels go up in steps of 5 and match the scale of getDefnLevelByWidthHeight.
     */
    private static final int LEVEL_SD = 11;
    private static final int LEVEL_HD = 16;
    private static final int LEVEL_SHD = 21;
    private static final int LEVEL_FHD = 26;
    private static final int LEVEL_UHD = 31;

    /** {cores, max frequency in kHz, level}, best first, for H.264 and for HEVC. */
    private static final int[][] PLAYER_LEVELS = {
            {4, 1800000, LEVEL_FHD}, {4, 1200000, LEVEL_SHD}, {2, 1000000, LEVEL_HD}};
    /**
     * Rows are best first because levelOf returns the first row met. Frequencies are in kHz, so
     * 2000000 is 2.0 GHz.
     */
    private static final int[][] HEVC_LEVELS = {
            {8, 2000000, LEVEL_FHD}, {4, 1500000, LEVEL_SHD}, {2, 1200000, LEVEL_HD}, {1, 1000000, LEVEL_SD}};

    private static final String CPU_DIR = "/sys/devices/system/cpu/";

    // ---- app ----

    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be null in the package info.
            return name == null ? "" : name;
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "getAppVersionName: " + e.toString());
            return "";
        }
    }

    /**
     * The version code of the named package as a decimal string, "" when it is not installed.
     */
    @SuppressWarnings("deprecation")
    public static String getAppVersionCode(Context context, String packageName) {
        try {
            // Catching here covers NameNotFoundException, so a package that is not installed gives
            // "".
            return String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "getAppVersionCode: " + e.toString());
            return "";
        }
    }

    /**
     * The host's market (distribution channel) id, from the integer meta-data "market_id" of its
     * manifest application; 0 when not given.
     */
    public static int getMarketId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // getInt also returns 0 when "market_id" is present but not an integer.
            return info.metaData == null ? 0 : info.metaData.getInt("market_id", 0);
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- device ids ----

    /**
     * The Android id of this device and user, "" when unavailable.
     */
    public static String getDeviceID(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The IMEI; "" without the phone-state permission or a phone.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceIMEI(Context context) {
        try {
            // Catching Throwable covers the SecurityException raised without the phone-state
            // permission, and a null service.
            String imei = getTelephony(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The IMSI of the SIM; "" without the phone-state permission or a SIM.
     */
    public static String getDeviceIMSI(Context context) {
        try {
            String imsi = getTelephony(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The Wi-Fi MAC address, "" when unavailable.
     */
    public static String getDeviceMacAddr(Context context) {
        try {
            // The application context is used for the Wi-Fi service. Recent Android versions
            // report a fixed placeholder here instead of the real address.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The mobile country code of the current operator, 0 when unknown.
     */
    public static int getMCC(Context context) {
        String op = getNetworkOperator(context);
        // The operator string is the 3-digit MCC followed by the MNC. "310260" gives MCC 310.
        return op.length() >= 3 ? Utils.optInt(op.substring(0, 3), 0) : 0;
    }

    /**
     * The mobile network code of the current operator, 0 when unknown.
     */
    public static int getMNC(Context context) {
        String op = getNetworkOperator(context);
        // "310260" gives MNC 260. Leading zeros are lost, so "46001" gives 1.
        return op.length() > 3 ? Utils.optInt(op.substring(3), 0) : 0;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    // ---- network ----

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkTypeMobile(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The kind of connection: 0 none or other, 1 Wi-Fi, 2 mobile, 5 wired (Ethernet).
     */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Codes 3 and 4 are never returned. Types such as Bluetooth or VPN give 0.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            case ConnectivityManager.TYPE_ETHERNET:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * The network class: 0 none or unknown, 1 Wi-Fi, and for mobile its generation 2 (2G), 3 (3G),
     * 4 (4G) or 5 (5G).
     */
    public static int getNetworkClass(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        // The TelephonyManager constants are compile-time ints, so naming newer ones like NR still
        // runs on older devices. IWLAN is counted as 4G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * The device's own IPv4 address on its first non-loopback interface that is up, "" if none.
     */
    public static String getIP(Context context) {
        try {
            // getNetworkInterfaces may return null, which Collections.list rejects. The catch then
            // leads to "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // The first IPv4 address in the system's enumeration order wins. IPv6
                    // addresses are skipped.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "getIP: " + e.toString());
        }
        return "";
    }

    // ---- screen ----

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // ---- CPU ----

    /**
     * The number of CPU cores (cpu0, cpu1, ... under /sys), else the processors the VM sees.
     */
    public static int getNumCores() {
        // list gives null when the folder cannot be read. The regex leaves out entries such as
        // "cpufreq" and "cpuidle", and every cpuN present is counted, online or not.
        String[] names = new File(CPU_DIR).list();
        int count = 0;
        if (names != null) {
            for (String name : names) {
                if (name.matches("cpu[0-9]+")) {
                    count++;
                }
            }
        }
        return count > 0 ? count : Runtime.getRuntime().availableProcessors();
    }

    /**
     * The current frequency of cpu0 in kHz, 0 when it cannot be read.
     */
    public static long getCurrentCpuFreq() {
        // 0 means the frequency could not be read or parsed.
        return readLong(CPU_DIR + "cpu0/cpufreq/scaling_cur_freq");
    }

    /**
     * The "Hardware" name of /proc/cpuinfo (for example "rtd299x"), else Build.HARDWARE.
     */
    public static String getCpuHarewareName() {
        String name = readCpuInfo("Hardware");
        return name.length() > 0 ? name : Build.HARDWARE;
    }

    /**
     * The ARM architecture version ("CPU architecture" of /proc/cpuinfo, e.g. 7 or 8), else taken
     * from the device's first ABI; 0 when not ARM.
     */
    public static int getCpuArchitecture() {
        String arch = readCpuInfo("CPU architecture");
        int i = 0;
        // Only the leading digits are used. "7" gives 7, while "AArch64" has none and falls back
        // to the ABI.
        while (i < arch.length() && Character.isDigit(arch.charAt(i))) {
            i++;
        }
        if (i > 0) {
            return Utils.optInt(arch.substring(0, i), 0);
        }
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        if (abi.startsWith("arm64")) {
            return 8;
        }
        if (abi.startsWith("armeabi-v7")) {
            return 7;
        }
        // armeabi without v7 gives 5. x86 and other ABIs give 0.
        return abi.startsWith("armeabi") ? 5 : 0;
    }

    // ---- levels ----

    /**
     * The highest definition level the device plays in software (H.264), from its cores and
     * maximum CPU frequency; at least 11 (sd).
     */
    public static int getPlayerLevel() {
        // A device that meets no row still gets sd (11).
        return levelOf(PLAYER_LEVELS, LEVEL_SD);
    }

    /**
     * The highest definition level the device decodes HEVC in software; 0 when it cannot.
     */
    public static int getPlayerHevcLevel() {
        // A device that meets no row gets 0, meaning no software HEVC.
        return levelOf(HEVC_LEVELS, 0);
    }

    /**
     * The level of a video of this size, by its pixel count.
     */
    public static int getDefnLevelByWidthHeight(int width, int height) {
        // The product is taken in long so large sizes cannot overflow int. 640x480 = 307200 gives
        // 16, 1280x720 = 921600 gives 21, and 1920x1080 = 2073600 gives 26.
        long pixels = (long) width * height;
        if (pixels <= 172800) {
            return LEVEL_SD;
        } else if (pixels <= 409920) {
            return LEVEL_HD;
        } else if (pixels <= 942080) {
            return LEVEL_SHD;
        } else if (pixels <= 2073600) {
            return LEVEL_FHD;
        }
        return LEVEL_UHD;
    }

    /**
     * The level that playing the named definition (msd, sd, mp4, hd, shd, fhd, uhd) in HEVC needs;
     * defaultLevel for any other name.
     */
    public static int getDefnHevcLevel(String defn, int defaultLevel) {
        // The null check is needed because a switch on a null String throws.
        if (defn == null) {
            return defaultLevel;
        }
        // Matching is case-sensitive, so "HD" falls to defaultLevel.
        switch (defn) {
            case "msd":
            case "sd":
                return LEVEL_SD;
            case "mp4":
            case "hd":
                return LEVEL_HD;
            case "shd":
                return LEVEL_SHD;
            case "fhd":
                return LEVEL_FHD;
            case "uhd":
                return LEVEL_UHD;
            default:
                return defaultLevel;
        }
    }

    // ---- helpers ----

    /** The first row of the table the device meets; an unreadable frequency counts as met. */
    private static int levelOf(int[][] table, int lowest) {
        int cores = getNumCores();
        // Only cpu0's maximum is read. It is 0 when the file cannot be read.
        long maxFreq = readLong(CPU_DIR + "cpu0/cpufreq/cpuinfo_max_freq");
        for (int[] row : table) {
            // An unreadable frequency lets the core count alone decide. With 4 cores at 1500000
            // kHz, the H.264 table gives 21, since 1800000 is not met but 1200000 is. The HEVC
            // table also gives 21.
            if (cores >= row[0] && (maxFreq <= 0 || maxFreq >= row[1])) {
                return row[2];
            }
        }
        return lowest;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo gives null when there is no default network, and callers treat
            // that as no connection.
            return cm.getActiveNetworkInfo();
        } catch (Throwable e) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "getActiveNetwork: " + e.toString());
            return null;
        }
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String getNetworkOperator(Context context) {
        try {
            String op = getTelephony(context).getNetworkOperator();
            return op == null ? "" : op;
        } catch (Throwable e) {
            return "";
        }
    }

    private static long readLong(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            // Only the first line is parsed. Empty or non-numeric content gives 0.
            return line == null ? 0 : Long.parseLong(line.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The value after "key :" of the first matching line of /proc/cpuinfo, "" if none. */
    private static String readCpuInfo(String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // colon > 0 skips lines that start with ":". The first matching line wins, so on
                // multi-core devices the first processor's entry is used.
                if (colon > 0 && line.substring(0, colon).trim().equals(key)) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "readCpuInfo: " + e.toString());
        }
        return "";
    }
}
