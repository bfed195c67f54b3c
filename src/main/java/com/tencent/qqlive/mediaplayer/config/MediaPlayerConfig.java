package com.tencent.qqlive.mediaplayer.config;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's tunable settings: the player settings in PlayerConfig (one set for the process, which a
 * matched server strategy can overwrite) and the ad settings in AdConfig (one set per cid).
 */
public class MediaPlayerConfig {
    private static final String FILE_NAME = "MediaPlayerConfig.java";
    private static final String TAG = "MediaPlayerMgr";

    /**
     * Keyed by cid, with null stored under "". Only getAdConfig reads or writes it, under the
     * class lock, and no entry is ever removed.
     */
    private static final Map<String, AdConfig> mAdConfigMap = new HashMap<String, AdConfig>();

    /**
     * Player settings. Times are in ms unless the name or comment says seconds; retry counts are
     * counts. parsePlayerConfig overwrites them by field name.
     */
    public static class PlayerConfig {
        // proxy, CGI and P2P
        public static boolean use_proxy = true;
        public static int vod_device_level = 0;                 // <= 0: measured from the device
        public static int encrypt_ver = 0;
        public static boolean is_use_jce = false;
        public static boolean is_use_cgi_cache_for_vod = false;
        /**
         * 600 s is 10 minutes.
         */
        public static int cgi_cache_save_time_for_vod = 600;    // seconds
        public static String vod_cgi_url = "http://vinfo.video.example/getvinfo";   // the video-info CGI
        public static String live_cgi_url = "http://liveinfo.video.example/getliveinfo";   // the live-info CGI
        public static boolean is_shouq = false;
        public static int cache_default_service_type = 0;
        public static String preload_default_url = "";
        public static String preload_download_folder = "preload";

        // self player: open, buffering and retries (handed over as extra parameters)
        public static int max_play_timeout = 30;                // seconds
        public static int max_retry_times = 3;
        public static int max_retry_times_once = 3;
        public static int primary_url_retry_times = 2;
        public static int bak_url_retry_times = 2;
        public static int min_buffering_time = 1000;
        public static int max_buffering_time = 30000;
        public static int least_buffer_size_for_seeking = 0;    // <= 0: the player's own
        public static boolean hls_keep_alive = false;
        public static boolean is_calculate_sample_diff = false;
        public static int selfplayer_onprepared_timeout_1080p = 30000;
        public static int buffer_timeout_1080 = 0;              // TV only; <= 0: off
        public static boolean enable_multi_decode_thread = true;
        public static int skip_max_frame = 0;                   // both skip values > 0: frame skipping on
        public static long skip_internal_time = 0;              // seconds
        public static boolean enable_ffmpeg_cache = false;
        /**
         * 20 * 1024 * 1024 = 20,971,520 bytes. The L makes the product a long.
         */
        public static long max_cache_size_byte = 20L * 1024 * 1024;
        public static long start_delay_time = 0;

        // ad player
        public static int buffer_pool_ad = 10;
        public static int ad_primary_url_retry_times = 1;
        public static int ad_bak_url_retry_times = 1;
        public static int ad_max_retry_times_once = 1;
        public static boolean is_mid_ad_use_ha = false;

        // decoders and audio
        public static String player_audio_decode_mode = "default";   // "mediacodec" or other
        public static String player_audio_render_type = "default";   // "default", "java_audiotrack", "native_audiotrack", "opensl"
        public static int audio_render_type = 0;                // 0: queued on a render thread; else direct
        public static int audio_render_queue_size = 10;
        public static boolean is_use_aac_ha = false;
        public static boolean is_use_dolby_ha = false;
        public static boolean is_use_soft_decode_mode_old = false;
        public static boolean is_use_native_opengl = false;
        public static int mediacodec_inputbuffer_timeout = 50;  // missed dequeues
        public static int mediacodec_outputbuffer_timeout = 50; // missed dequeues
        public static int mediacodec_retry_times = 2;
        public static boolean mediacodec_set_input_buffer_size = false;
        public static boolean is_use_codec_config = false;
        public static boolean is_split_h264_bitstream = false;
        public static boolean is_deal_eof = true;
        public static boolean is_not_stop_on_early_stage = false;
        public static boolean ha_stop_call_flush = false;

        // system player
        public static int time_interval_checkpreparing = 30000;
        public static long on_completion_threshold = 5000;
        public static long start_auto_seek_delay_time = 3000;
        public static boolean check_buffer_by_position = true;
        public static boolean seek_complete_pause = false;
        public static boolean sys_player_asyn_stop = false;
        public static boolean system_player_set_surface_on_open = false;
        public static boolean vinfo_duration_enable = false;

        // second-buffer check
        public static int check_buffing_time = 1000;
        public static int equal_max_times = 3;
        public static long secondbuffer_endtime_interval = 3000;
        public static long seek_complete_delay = 1000;

        // reports
        public static boolean is_private_data_report = true;
        /**
         * 100 reports every live session.
         */
        public static int live_process_report_sample = 100;     // percent of live sessions reported
        public static long no_buffering_interval_to_end = 2000;

        // views and renderers
        public static boolean reset_del_view = false;
        public static boolean use_ratio = true;
        public static boolean use_beautifyface = true;
    }

    /**
     * Ad settings of one cid (see getAdConfig). Times are in seconds; the player-choice fields
     * are shared by all cids.
     */
    public static class AdConfig {
        /**
         * These three are static, so one value holds for every cid. The instance fields below are
         * kept per cid.
         */
        public static String mid_ad_player = "self";            // "self": joint play may be used
        public static String mid_ad_single_player = "self";     // "system", "self" or "soft_self"
        public static boolean use_joint_play = false;

        public boolean use_ad = true;
        public boolean loop_ad_on = true;
        public boolean mid_ad_on = true;
        public boolean super_ivb_use_ad = true;
        public boolean offline_video_use_ad = true;
        public boolean is_use_download = true;

        public int ad_times_one_day = -1;                       // < 0: no limit
        public int num_of_ad_for_one_video = -1;                // < 0: no limit
        public int get_ad_timeout = 5;
        public int offline_get_ad_timeout = 3;
        public int max_adloading_timeout = 10;
        public int max_adplay_timeout = 15;
        public int max_adretry_times = 2;
        public int play_mid_ad_countdown_time = 5;
        public int min_interval_ad = 0;
        public int min_interval_thesame_ad = 0;
        public int min_videosize_for_play_ad = 0;
        public int min_videosize_for_show_skip_button = 0;
        public int min_videosize_for_can_skip_video = 0;
        public int show_ad_detail_time = 5;
        public int show_ad_mode = 0;

        public boolean is_show_ad_detail = true;
        public boolean full_screen_can_click = true;
        public boolean use_fullscreen_click_detail = true;
        public boolean is_use_mma = true;
        public boolean isSpecielDealForSkipWarner = false;
        public String skip_ad_text = "";
        public String url_list = "";
        public int url_list_type = 0;                           // 0: url_list is an intercept list

        public boolean show_return = true;
        public boolean show_countdown = true;
        public boolean show_skip = true;
        public boolean show_outputmute = true;
        public boolean show_detail = true;
        public boolean show_fullscreen = true;
    }

    /**
     * Sets each PlayerConfig field whose name is a key of strategy to that key's value; other
     * keys (such as "condition") and values of the wrong type are skipped.
     */
    public static void parsePlayerConfig(JSONObject strategy) {
        // A null strategy leaves every setting as it was.
        if (strategy == null) {
            return;
        }
        // Only PlayerConfig's own fields are matched, by exact name. Renaming a field changes
        // which JSON key sets it.
        for (Field field : PlayerConfig.class.getDeclaredFields()) {
            String name = field.getName();
            int mod = field.getModifiers();
            // Final fields are skipped because setting one by reflection would throw.
            if (!strategy.has(name) || !Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
                continue;
            }
            try {
                Class<?> type = field.getType();
                // org.json converts compatible values, such as a numeric string for an int. A
                // value it cannot convert throws, and the field keeps its old value.
                if (type == int.class) {
                    field.setInt(null, strategy.getInt(name));
                } else if (type == long.class) {
                    field.setLong(null, strategy.getLong(name));
                } else if (type == boolean.class) {
                    field.setBoolean(null, strategy.getBoolean(name));
                } else if (type == String.class) {
                    field.set(null, strategy.getString(name));
                }
                // The value is read back after the set, so the log shows what the field now holds.
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "parsePlayerConfig, " + name + " = " + field.get(null));
            } catch (Exception e) {
                // The catch is per field, so one bad value doesn't stop the remaining fields from
                // being applied.
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "parsePlayerConfig, bad value of " + name + ": " + e.toString());
            }
        }
    }

    /**
     * The ad settings of a cid, created with the defaults on first use and the same object
     * afterwards; a null cid is the empty cid.
     */
    public static synchronized AdConfig getAdConfig(String cid) {
        // A null cid and an empty cid share one entry.
        String key = cid == null ? "" : cid;
        AdConfig config = mAdConfigMap.get(key);
        // The first call creates the defaults. Later calls return that same object, so a change
        // made through it is seen by every caller for that cid.
        if (config == null) {
            config = new AdConfig();
            mAdConfigMap.put(key, config);
        }
        return config;
    }
}
