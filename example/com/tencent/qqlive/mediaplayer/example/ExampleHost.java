/*
 * Plays a scripted session against a media SDK inside one Robolectric JUnit test, printing each
 * step and each thing the SDK reports. The test starts the platform server, builds the host
 * activity, and then walks through a fixed sequence. Each SDK call is followed by await, which
 * pumps the main looper until a listener has printed a line with the expected prefix. Each pump
 * also scans the views over the video, the subtitle text and the render log, and prints what
 * changed. The printed lines and the await cursor act as one ordered queue, so later steps depend
 * on the events that earlier awaits consumed.
 */
package com.tencent.qqlive.mediaplayer.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.httpproxy.api.DownloadParam;
import com.tencent.httpproxy.api.IDownloadListener;
import com.tencent.httpproxy.api.IDownloadManager;
import com.tencent.moduleupdate.SystemLoadFactory;
import com.tencent.moduleupdate.TSystemLoad;
import com.tencent.odk.player.StatService;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_IVideoFrameCapture;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.info.InfoCallBack;
import com.tencent.qqlive.mediaplayer.info.InfoFactory;
import com.tencent.qqlive.mediaplayer.info.episode.EpisodeInfo;
import com.tencent.qqlive.mediaplayer.info.recommend.RecommendInfo;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.logic.MediaPlayerManager;
import com.tencent.qqlive.mediaplayer.utils.FileSystem;
import com.tencent.qqlive.mediaplayer.tvsubtitle.api.ISubtitleManager;
import com.tencent.qqlive.mediaplayer.tvsubtitle.api.SubtitleManagerFactory;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.view.PostProcessorParameters;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;
import com.tencent.tads.main.AdManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gldevice.ShadowDeviceSurfaceView;
import platformserver.PlatformServer;

/**
 * The README's example: a host app's activity that starts the SDK and puts its video view in the
 * layout; it asks for a vid's recommendations and episodes, updates a native module, plays the vid
 * (with a pause, a seek and a resume on the way, through the player's controls over the video) with a
 * subtitle file of its own, read also by the TV subtitle controller, then a DRM vid, then a media URL, then a
 * live program for a few seconds and an unknown one, captures the URL's frames and downloads the vid, printing
 * what comes back. Robolectric is the Android host; the stand-in platform server answers the SDK's requests.
 * Inputs: -Dvid=... -Ddrmvid=... -Durl=... -Dlive=... -Dmodule=... -Dfiles=a.so,b.so (defaults from the server's
 * catalogue); -Dfilter=TYPE[,param[,colour-blindness type]] or -Dvr[=FILE_NAME=picture.png] have the view draw
 * the plays through its post-processor or VR renderer; -Dplayerconfig={...} is the player config (e.g.
 * {"is_shouq":true} for the caching proxy); -Dpreroll=URL,seconds -Dmidroll=URL,seconds -Dmidpoint=ms have it
 * play the vid once more with these ads.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** The host's activity. */
    public static class HostActivity extends Activity {
        /**
         * The rest of the code casts this view to View and ViewGroup, so the SDK's view is
         * expected to be a ViewGroup that holds its overlays and controls.
         */
        IVideoViewBase mVideoView;
        TVK_IMediaPlayer mPlayer;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The SDK is initialised before the view and the player are made from it. The player
            // gets the same view object that becomes the content view, so what it draws and adds
            // lands in this activity's layout.
            TVK_SDKMgr.initSdk(this, "10001", "example-guid");
            mVideoView = TVK_SDKMgr.createVideoView(this);
            setContentView((View) mVideoView);
            mPlayer = TVK_SDKMgr.createMediaPlayer(this, mVideoView);
        }
    }

    /**
     * This is the wall-clock origin for the millisecond stamps that print writes. The stamps
     * therefore include the real sleeps done in runMainLooper.
     */
    private final long mStart = System.currentTimeMillis();
    /**
     * Every printed line is kept here in order; this is the log that await searches. It only grows
     * during the run.
     */
    private final List<String> mEvents = new ArrayList<String>();
    /**
     * Index of the first event not yet consumed by an await; it only moves forward. For example,
     * with events [preparing, prepared, completion], await("completion") consumes all three, so a
     * later await("prepared") needs a new one.
     */
    private int mAwaited = 0;
    private HostActivity mHost;
    /**
     * Holds each child of the video view and the line last printed for it. The map is replaced by
     * a fresh one on every scan.
     */
    private Map<View, String> mOverlays = new HashMap<View, String>();
    /**
     * Number of ShadowLog entries already scanned, so each log line is matched against RENDER_LOG
     * only once.
     */
    private int mLogRead = 0;
    /** The renderer's making, its GL, its filters or sphere, a picture it can't read, and its end. */
    private static final String[] RENDER_LOG = {"[AdTVK_PlayerVideoView.java:0] createRender",
            "[AdTVK_PlayerVideoView.java:0] stopRender", "[VERenderMgr.java:0] --------initGL done",
            "[VRRenderMgr.java:0] --------initGL done", "[VideoLayerRender.java:0] updateRenderList",
            "[VRRender.java:0] onSurfaceCreated", "[Utils.java:0] getTextureFromBitmap"};
    /**
     * Starts empty, so nothing is printed until subtitle text first appears.
     */
    private String mSubtitleShown = "";

    /**
     * Synchronized because the SDK's listeners may print from other threads while the test thread
     * reads mEvents in nextEvent. The %5d pads the elapsed time, e.g. 42 ms prints as "[   42
     * ms]".
     */
    private synchronized void print(String line) {
        System.out.println(String.format("[%5d ms] %s", System.currentTimeMillis() - mStart, line));
        mEvents.add(line);
        notifyAll();
    }

    /** Runs the main looper, as an app does, until the next event that starts with prefix has come. */
    private void await(String prefix) throws InterruptedException {
        // The 30-second limit is checked only between pumps, so a failing await overruns it by at
        // most one pump.
        long end = System.currentTimeMillis() + 30000;
        // The check comes before any pump, so an event that was printed earlier returns at once
        // without running the looper.
        while (!nextEvent(prefix)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + prefix);
            }
            runMainLooper();
        }
    }

    /**
     * Returns at the first match, leaving the cursor just past it. When nothing matches, the
     * cursor ends at the end of the list, and the events it passed over cannot satisfy any later
     * await.
     */
    private synchronized boolean nextEvent(String prefix) {
        while (mAwaited < mEvents.size()) {
            if (mEvents.get(mAwaited++).startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Runs what is due on the main looper for 20 ms, and prints what the SDK shows over the video. */
    private void runMainLooper() throws InterruptedException {
        // idleFor advances the paused looper's clock by 20 ms and runs what is due. The sleep then
        // gives the same 20 ms of wall time to work done off the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
        // Overlays and subtitles are read only after run has stored the activity; the render log
        // is always scanned.
        if (mHost != null) {
            watchOverlays((ViewGroup) mHost.mVideoView);
            watchSubtitle();
        }
        watchRenderLog();
    }

    /** -Dfilter or -Dvr: the view is to draw the plays through its post-processor or VR renderer. */
    private boolean renderer(IVideoViewBase view) {
        // When both properties are set, the filter wins. The boolean returned tells run to tear
        // the activity down at the end, so the renderer's stop is printed.
        String filter = System.getProperty("filter");
        String vr = System.getProperty("vr");
        if (filter != null) {
            // For example, "TYPE,0.5,kind" gives filter TYPE, float parameter 0.5 and
            // colour-blindness type "kind". An unknown TYPE makes valueOf throw
            // IllegalArgumentException.
            String[] parts = filter.split(",");
            PostProcessorParameters parameters = new PostProcessorParameters();
            parameters.setFilterType(PostProcessorParameters.FilterType.valueOf(parts[0]));
            if (parts.length > 1) {
                parameters.setFilterFloatParam(Float.parseFloat(parts[1]));
            }
            if (parts.length > 2) {
                parameters.setColorBlindnessType(parts[2]);
            }
            print("post-processor parameters: " + filter);
            view.setPostProcessorParameters(parameters);
        } else if (vr != null) {
            Map<String, String> settings = new HashMap<String, String>();
            // A bare -Dvr gives an empty string, which yields an empty map but still sets the VR
            // config. indexOf > 0 skips pairs that have no '=' or start with one. Only the first
            // '=' splits a pair, so "a=b=c" maps a to "b=c".
            for (String pair : vr.split(",")) {
                if (pair.indexOf('=') > 0) {
                    settings.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
            print("VR settings: " + settings);
            view.setVRConfig(settings);
        }
        return filter != null || vr != null;
    }

    /** Prints what the SDK's log (Robolectric's logcat) tells of the view's renderer. */
    private void watchRenderLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // The loop variable is the field itself, so the position carries over from one pump to the
        // next.
        for (; mLogRead < logs.size(); mLogRead++) {
            String line = logs.get(mLogRead).msg;
            for (String mark : RENDER_LOG) {
                if (line.startsWith(mark)) {
                    print("renderer: " + line);
                }
            }
        }
    }

    @Test
    public void run() throws Exception {
        // The server must answer before anything below makes its first request.
        PlatformServer.start();
        // The player config is parsed before the activity and player are built, and so before any
        // open.
        if (System.getProperty("playerconfig") != null) {
            MediaPlayerConfig.parsePlayerConfig(new JSONObject(System.getProperty("playerconfig")));
        }
        // setup drives the activity through create, start and resume, so onCreate's SDK init runs
        // here.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity host = controller.get();
        mHost = host;
        // The renderer settings are applied before any play, so every play below is drawn through
        // them.
        boolean rendered = renderer(host.mVideoView);
        String vid = System.getProperty("vid", "k0010abcd01");
        // Both steps here run before the player's listeners exist. Their awaits rely only on lines
        // printed by their own callbacks.
        lists(vid);
        updateModule(host, System.getProperty("module", "ckey"));

        TVK_IMediaPlayer player = host.mPlayer;
        // The listeners are set once and serve every later open of this player: the vid, DRM, URL
        // and both live programs.
        listen(player);

        print("open vid " + vid);
        player.openMediaPlayer(host, new TVK_UserInfo(), new TVK_PlayerVideoInfo(2, vid, ""), "hd", 0, 0);
        // The prepared listener calls start, so playback is already under way when this await
        // returns.
        await("prepared");
        File subtitle = writeSubtitle(host);
        print("give subtitle " + subtitle.getName() + " as 1");
        // The id 1 comes back in the listener's line, which is why the await names "external
        // subtitle 1".
        player.setExternalSubtitlePath(subtitle.getPath(), 1);
        await("external subtitle 1");
        // This waits until at least one second has played, so the pause lands mid-play. Unlike
        // await, this loop has no time limit of its own.
        while (player.getCurrentPostion() < 1000) {
            runMainLooper();
        }
        // The player's controls over the video: a touch on each, as a user's finger.
        ViewGroup controls = (ViewGroup) find((ViewGroup) host.mVideoView, SeekBar.class).getParent();
        // The control bar is taken to be the seek bar's parent. describe further relies on its
        // last child being the time text.
        Button button = find(controls, Button.class);
        SeekBar seekBar = find(controls, SeekBar.class);
        print("controls over the video: " + describe(controls));
        // Playback is running, so this first click is expected to pause it.
        button.performClick();
        runMainLooper();
        print("pressed the button: playing " + player.isPlaying() + " at " + player.getCurrentPostion() + " ms, "
                + describe(controls));
        long now = SystemClock.uptimeMillis();
        // The touch falls at the middle of the track: left padding plus half the padded width. For
        // example, width 400 with 20 padding on each side gives 20 + 360 / 2 = 200.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f;
        // DOWN moves the progress to the touch point, and the seek is expected only after the
        // matching UP, hence the await on seek complete after it. Both events share one timestamp
        // and meta state 0.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, seekBar.getHeight() / 2f, 0));
        print("moved the seek bar to " + seekBar.getProgress() + " ms");
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f, 0));
        await("seek complete");
        runMainLooper();
        print("the bar shows " + describe(controls));
        // The second click is expected to resume playback from the seeked position.
        button.performClick();
        runMainLooper();
        print("pressed the button: playing " + player.isPlaying() + " from " + player.getCurrentPostion() + " ms, "
                + describe(controls));
        await("completion");
        runMainLooper();
        print("the bar after the play: " + describe(controls));
        // The TV controller reads the same walk.srt only after the player has finished with it.
        tvSubtitle(host, subtitle);
        // The ad play happens only when a pre-roll or mid-roll is given; an unset midpoint passes
        // an empty string.
        if (System.getProperty("preroll") != null || System.getProperty("midroll") != null) {
            playWithAds(host, vid, System.getProperty("preroll"), System.getProperty("midroll"),
                    System.getProperty("midpoint", ""));
        }

        String drmVid = System.getProperty("drmvid", "d0030ijkl01");
        print("open DRM vid " + drmVid);
        TVK_PlayerVideoInfo drmVideo = new TVK_PlayerVideoInfo(2, drmVid, "");
        // setDrm is set before open, so the info listener's DRM status lines belong to this play.
        drmVideo.setDrm(true);
        player.openMediaPlayer(host, new TVK_UserInfo(), drmVideo, "sd", 0, 0);
        await("prepared");
        await("completion");

        String url = System.getProperty("url", "http://vhot.video.example/vod/m0020efgh01.sd.y4m");
        print("open url " + url);
        // The URL play has no vid; the same URL is later given to the frame capture.
        player.openMediaPlayerByUrl(host, url, 0, 0);
        await("prepared");
        // This file is never written, so the player's second subtitle load meets a missing path.
        // The await matches id 2 whatever loadedOK says.
        File missing = new File(host.getFilesDir(), "missing.srt");
        print("give subtitle " + missing.getName() + " as 2");
        player.setExternalSubtitlePath(missing.getPath(), 2);
        await("external subtitle 2");
        await("completion");
        live(player, System.getProperty("live", "100101"));
        // Everything after release uses separate SDK objects, not this player.
        player.release();
        File cache = FileSystem.getProperCacheDirectory(host, MediaPlayerConfig.PlayerConfig.preload_download_folder);
        // Without is_shouq the loop gets an empty array and prints nothing.
        for (String name : MediaPlayerConfig.PlayerConfig.is_shouq ? cache.list() : new String[0]) {
            print("cached file " + name + ", " + new File(cache, name).length() + " bytes");
        }
        if (rendered) {
            // The host leaves the player's screen: the view's surface ends, and its renderer with it.
            controller.pause().stop().destroy();
            runMainLooper();
        }

        capture(url);
        download(host, vid);
    }

    /** Plays a live program for a few seconds and stops it, then asks for a program the CGI doesn't know. */
    private void live(TVK_IMediaPlayer player, String progId) throws InterruptedException {
        // Remembering the size keeps earlier statistics out of this live report.
        int firstEvent = StatService.getEvents().size();
        print("open live program " + progId);
        player.openMediaPlayer(RuntimeEnvironment.getApplication(), new TVK_UserInfo(), new TVK_PlayerVideoInfo(1, progId, ""),
                "hd", 0, 0);
        await("prepared");
        // Three one-second wall-clock windows of pumping, each followed by the position, about
        // three seconds in all.
        for (int i = 0; i < 3; i++) {
            long second = System.currentTimeMillis() + 1000;
            while (System.currentTimeMillis() < second) {
                runMainLooper();
            }
            print("live position " + player.getCurrentPostion() + " ms");
        }
        // The player is stopped before the statistics are read. Only events with the
        // process-report name are printed.
        player.stop();
        print("stopped live program " + progId);
        List<StatService.Event> events = StatService.getEvents();
        for (StatService.Event event : events.subList(firstEvent, events.size())) {
            if (event.name.equals("boss_cmd_player_hit_tap_process")) {
                print("live report: cmd " + event.properties.getProperty("cmd") + ", progid " + event.properties.getProperty("progid")
                        + ", cdn " + event.properties.getProperty("cdn") + ", loading " + event.properties.getProperty("loadingtime")
                        + " ms, stalls " + event.properties.getProperty("blockcount"));
            }
        }
        // The await expects the error listener's line for this unknown program.
        print("open live program 100999");
        player.openMediaPlayer(RuntimeEnvironment.getApplication(), new TVK_UserInfo(), new TVK_PlayerVideoInfo(1, "100999", ""),
                "hd", 0, 0);
        await("error");
    }

    /**
     * Plays the vid again with the ads given as "URL,seconds": the ad SDK serves the pre-roll before it, the
     * mid-roll at the mid-ad point (ms) and the pre-roll's item as the interactive ad over it.
     */
    private void playWithAds(Context context, String vid, String preroll, String midroll, String midpoint)
            throws InterruptedException {
        // The pre-roll list fills two slots, the mid-roll list one; the ad SDK takes its items
        // from them.
        AdManager.getInstance().setAdItems(1, adItems(preroll));
        AdManager.getInstance().setAdItems(4, adItems(midroll));
        AdManager.getInstance().setAdItems(9, adItems(preroll));
        // The host's ad setting: the mid-roll counts down 1 s instead of 5, as the catalogue's videos are short.
        MediaPlayerConfig.getAdConfig("").play_mid_ad_countdown_time = 1;
        TVK_IMediaPlayer player = mHost.mPlayer;
        // Like the main prepared listener, this starts the clip as soon as it is ready.
        player.setOnPreAdListener(new TVK_IMediaPlayer.OnPreAdListener() {
            public void onPreAdPreparing(TVK_IMediaPlayer mp) {
                print("pre-roll preparing");
            }

            public void onPreAdPrepared(TVK_IMediaPlayer mp, long adDuration) {
                print("pre-roll prepared: " + adDuration + " s, clip " + mp.getVideoWidth() + "x" + mp.getVideoHeight()
                        + ", " + mp.getDuration() + " ms");
                mp.start();
            }
        });
        player.setOnMidAdListener(new TVK_IMediaPlayer.OnMidAdListener() {
            // Every mid-roll request is accepted; the position shows where the mid point fell.
            public boolean onMidAdRequest(TVK_IMediaPlayer mp) {
                print("mid-roll requested at " + mp.getCurrentPostion() + " ms");
                return true;
            }

            public void onMidAdStartCountdown(TVK_IMediaPlayer mp, long countDownMilsec, long adDuration) {
                print("mid-roll of " + adDuration + " s in " + countDownMilsec + " ms");
            }

            public void onMidAdCountdown(TVK_IMediaPlayer mp, long countDownMilsec) {
                print("mid-roll in " + countDownMilsec + " ms");
            }

            public void onMidAdEndCountdown(TVK_IMediaPlayer mp, long adDuration) {
                print("mid-roll plays, the video is " + (mp.isPlaying() ? "playing" : "paused") + " at "
                        + mp.getCurrentPostion() + " ms");
            }

            public void onMidAdPlayCompleted(TVK_IMediaPlayer mp) {
                print("mid-roll played, the video is " + (mp.isPlaying() ? "playing" : "paused") + " at "
                        + mp.getCurrentPostion() + " ms");
            }
        });
        TVK_PlayerVideoInfo videoInfo = new TVK_PlayerVideoInfo(2, vid, "");
        // The mid-ad points travel in the video info's config map; with no -Dmidpoint it holds an
        // empty string.
        videoInfo.getConfigMap().put("mid_ad_points", midpoint);
        print("open vid " + vid + " with ads");
        player.openMediaPlayer(context, new TVK_UserInfo(), videoInfo, "hd", 0, 0);
        await("completion");
        // The plays after this one go without ads.
        player.setOnPreAdListener(null);
        player.setOnMidAdListener(null);
        AdManager.getInstance().setAdItems(1);
        AdManager.getInstance().setAdItems(4);
        AdManager.getInstance().setAdItems(9);
    }

    private static AdVideoItem[] adItems(String ad) {
        if (ad == null) {
            return new AdVideoItem[0];
        }
        String[] urlAndSeconds = ad.split(",");
        return new AdVideoItem[] {new AdVideoItem("ad", "sd", Integer.parseInt(urlAndSeconds[1]), urlAndSeconds[0])};
    }

    /** Captures the URL's frames. */
    private void capture(String url) throws InterruptedException {
        // A one-element array lets the anonymous listener count frames, since a captured local
        // must be effectively final.
        final int[] frames = new int[1];
        TVK_IVideoFrameCapture capture = TVK_SDKMgr.createVideoFrameCapture();
        capture.addOnCaptureFrameOutListener(new TVK_IVideoFrameCapture.OnCaptureFrameOutListener() {
            public void onVideoFrame(byte[] buffer, int width, int height, int rotation, int volumePerBit, long timestamp) {
                // The post-increment counts every frame but prints only the first one.
                if (frames[0]++ == 0) {
                    print("captured frame " + width + "x" + height + ", " + buffer.length + " bytes at " + timestamp + " ms");
                }
            }
        });
        capture.addOnCaptureCompletionListener(new TVK_IVideoFrameCapture.OnCaptureCompletionListener() {
            public void onCaptureCompletion(TVK_IVideoFrameCapture c) {
                print("capture complete, " + frames[0] + " frames");
            }
        });
        print("capture " + url);
        capture.captureVideoByUrl(RuntimeEnvironment.getApplication(), url, 0);
        await("capture complete");
        // The capture is released only after its completion was awaited.
        capture.release();
    }

    /** Downloads the vid for offline play into the app's files. */
    private void download(Context context, String vid) throws InterruptedException {
        File folder = new File(context.getFilesDir(), "offline");
        // The folder is created before it is given to the download manager as storage.
        folder.mkdirs();
        IDownloadManager manager = TVK_SDKMgr.getDownloadManager();
        manager.setVideoStorage(folder.getPath(), "offline");
        // A dynamic proxy implements IDownloadListener, so only the two methods named below need
        // handling; every other call gets null.
        manager.setDownloadListener((IDownloadListener) Proxy.newProxyInstance(IDownloadListener.class.getClassLoader(),
                new Class<?>[] {IDownloadListener.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("onDownloadProgress")) {
                            // Arguments are read by position: the third and sixth are printed as
                            // bytes done and total.
                            print("download " + args[2] + " of " + args[5] + " bytes");
                        } else if (method.getName().equals("onDownloadStatusChange") && args[2].equals(3)) {
                            print("download finished");
                        }
                        return null;
                    }
                }));
        print("download " + vid);
        manager.startDownload(new DownloadParam(vid, "sd", false));
        await("download finished");
        for (String name : folder.list()) {
            print("offline file " + name + ", " + new File(folder, name).length() + " bytes");
        }
    }

    /** The vid's recommendations and episodes. */
    private void lists(String vid) throws InterruptedException {
        // One request map, keyed "VID", serves both queries.
        Map<String, String> request = new HashMap<String, String>();
        request.put("VID", vid);
        InfoFactory.getInstance().getRecommendInfo(request, new InfoCallBack<RecommendInfo>() {
            public void onSuccess(RecommendInfo info) {
                StringBuilder titles = new StringBuilder();
                for (RecommendInfo.CoverItem item : info.getCoverItemsList()) {
                    titles.append(" \"").append(item.getTitle()).append('"');
                }
                print("recommended:" + titles);
            }

            public void onFailure(RecommendInfo info) {
                print("recommended: failed " + info.getCgiCode());
            }
        });
        // The prefix matches both the success line and the failure line, so either ends the wait.
        await("recommended");
        InfoFactory.getInstance().getEpisodeInfo(request, new InfoCallBack<EpisodeInfo>() {
            public void onSuccess(EpisodeInfo info) {
                StringBuilder titles = new StringBuilder();
                for (EpisodeInfo.VideoDataItem item : info.getVideoDataItemList()) {
                    titles.append(" \"").append(item.getTitle()).append('"');
                }
                print("episodes:" + titles);
            }

            public void onFailure(EpisodeInfo info) {
                print("episodes: failed " + info.getCgiCode());
            }
        });
        await("episodes");
    }

    /** Updates a native module from the update server, into the app's files. */
    private void updateModule(Context context, String module) throws InterruptedException {
        TSystemLoad systemLoad = SystemLoadFactory.getSystemLoad();
        // Updating is enabled before init, and init comes before the check, in the order the calls
        // appear.
        systemLoad.SetUpdateable(true, true);
        File storage = new File(context.getFilesDir(), "modules");
        storage.mkdirs();
        systemLoad.InitTSystemLoad(storage.getPath(), "update.example", 80,
                "update.example", "/moduleupdate?otype=json", context);
        print("update module " + module + " from V0.0.0.0");
        String[] files = System.getProperty("files", "libckeygenerator.so").split(",");
        // The files default to one library and can be a comma-separated list from -Dfiles.
        systemLoad.CheckModuleIsUpdate(module, "V0.0.0.0", files);
        long end = System.currentTimeMillis() + 10000;
        // The code polls for up to ten seconds until a local version appears. If none does, it
        // prints an empty version and goes on without failing.
        while (systemLoad.GetLocalModuleVersion(module).isEmpty() && System.currentTimeMillis() < end) {
            runMainLooper();
        }
        print("module " + module + " is " + systemLoad.GetLocalModuleVersion(module) + " in "
                + systemLoad.GetLocalModulePath(context, module, Arrays.asList(files)));
    }

    /** Prints each view the SDK adds over the video, changes or takes away, and what its surface shows. */
    private void watchOverlays(ViewGroup group) {
        // New or changed lines are printed, and children missing from this scan are reported gone.
        // For example, an ImageView moving from top 10 to top 20 prints once with its new place.
        Map<View, String> seen = new HashMap<View, String>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            String line = child.getClass().getSimpleName() + " " + child.getWidth() + "x" + child.getHeight();
            // A surface view is described by its content bitmap. A visible ImageView is described
            // by its margins, whose params are cast to MarginLayoutParams. Any other view gets
            // only its class and size.
            if (Shadow.extract(child) instanceof ShadowDeviceSurfaceView) {
                Bitmap content = ((ShadowDeviceSurfaceView) Shadow.extract(child)).getContent();
                if (content != null) {
                    // Newlines in the bitmap description become "; " so each event stays on one
                    // line.
                    line += ", showing " + shadowOf(content).getDescription().replace("\n", "; ");
                }
            } else if (child instanceof ImageView && child.getVisibility() == View.VISIBLE) {
                ViewGroup.MarginLayoutParams place = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                line += " at right " + place.rightMargin + ", top " + place.topMargin;
            }
            seen.put(child, line);
            // A new child has no previous line, so get returns null and the child always prints.
            if (!line.equals(mOverlays.get(child))) {
                print("over the video: " + line);
            }
        }
        for (View child : mOverlays.keySet()) {
            if (!seen.containsKey(child)) {
                print("gone from over the video: " + mOverlays.get(child));
            }
        }
        mOverlays = seen;
    }

    /** The host's own subtitle file: two cues, the second of three lines. */
    private File writeSubtitle(Context context) throws IOException {
        File file = new File(context.getFilesDir(), "walk.srt");
        // The file is rewritten each run as UTF-8, with cues at 0.2 to 0.9 s and 2.2 to 3.7 s.
        Files.write(file.toPath(), ("1\n00:00:00,200 --> 00:00:00,900\n河边散步\nA walk by the river\n\n"
                + "2\n00:00:02,200 --> 00:00:03,700\n第二段\n回到桥上\nPart two, back on the bridge\n")
                .getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Prints the subtitle text the SDK shows over the video when it changes, with the play position. */
    private void watchSubtitle() {
        String shown = texts(mHost.mVideoView.getMidLayout());
        if (!shown.equals(mSubtitleShown)) {
            long position = mHost.mPlayer.getCurrentPostion();
            // An empty text prints as gone, together with the position at that moment.
            print(shown.isEmpty() ? "subtitle gone at " + position + " ms" : "subtitle at " + position + " ms: " + shown);
            mSubtitleShown = shown;
        }
    }

    /**
     * Walks depth first. A TextView gives its text, a group joins its non-empty parts with " | ",
     * and any other view gives "". For example, children "A", "" and "B" give "A | B".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            texts.append(texts.length() > 0 && !text.isEmpty() ? " | " : "").append(text);
        }
        return texts.toString();
    }

    /** The TV subtitle controller on the same file: its text at two times, then at the first after a seek. */
    private void tvSubtitle(Context context, File subtitle) throws InterruptedException {
        // The two TextViews belong to no layout; the controller is given them to write its lines
        // into.
        TextView line1 = new TextView(context);
        TextView line2 = new TextView(context);
        ISubtitleManager manager = SubtitleManagerFactory.createSubtitleManger();
        manager.subtitleRegListener(new ISubtitleManager.ISubtitleListeners() {
            public void onLoadSucc() {
                print("tv subtitle loaded");
            }

            public void onLoadErr() {
                print("tv subtitle load error");
            }

            public void onError() {
                print("tv subtitle error");
            }
        });
        // subtitleOpen's return value is printed as it comes.
        print("tv subtitle open " + subtitle.getName() + ": "
                + manager.subtitleOpen(context, (ViewGroup) mHost.mVideoView, line1, line2, subtitle.getPath()));
        // The prefix matches both "loaded" and "load error".
        await("tv subtitle load");
        // 500 ms falls inside the first cue (200 to 900), and 2800 ms inside the second (2200 to
        // 3700).
        tvSubtitleText(manager, 500, line1, line2);
        tvSubtitleText(manager, 2800, line1, line2);
        print("tv subtitle seek to 400 ms: " + manager.subtitleSeekTo(400));
        tvSubtitleText(manager, 500, line1, line2);
        manager.subtitleClose();
    }

    private void tvSubtitleText(ISubtitleManager manager, long time, TextView line1, TextView line2)
            throws InterruptedException {
        // ret is the number of bytes written when it is not negative, decoded as UTF-8. A negative
        // ret prints as none with its value.
        byte[] buffer = new byte[4096];
        int ret = manager.subtitleText(time, buffer);
        // One pump lets any main-thread update of the two views land before they are read.
        runMainLooper();
        // Newlines become " / ", so the three-line cue stays on one line.
        print(("tv subtitle at " + time + " ms: " + (ret >= 0 ? new String(buffer, 0, ret, StandardCharsets.UTF_8)
                : "none (" + ret + ")") + "; views: " + line1.getText() + " | " + line2.getText()).replace("\n", " / "));
    }

    /** The first view of the type in the group, or null. */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A child that matches is returned before its own children are searched, so the result
            // is the first match in pre-order.
            T found = type.isInstance(child) ? type.cast(child)
                    : child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What the controls show: the button's word, the seek bar's place and the time text. */
    private static String describe(ViewGroup controls) {
        SeekBar seekBar = find(controls, SeekBar.class);
        // The time text is taken to be the bar's last child.
        TextView time = (TextView) controls.getChildAt(controls.getChildCount() - 1);
        return "button \"" + find(controls, Button.class).getText() + "\", seek bar " + seekBar.getProgress() + " of "
                + seekBar.getMax() + " ms, time \"" + time.getText() + "\"";
    }

    private void listen(TVK_IMediaPlayer player) {
        player.setOnVideoPreparingListener(new TVK_IMediaPlayer.OnVideoPreparingListener() {
            public void onVideoPreparing(TVK_IMediaPlayer mp) {
                print("preparing");
            }
        });
        player.setOnNetVideoInfoListener(new TVK_IMediaPlayer.OnNetVideoInfoListener() {
            public void onNetVideoInfo(TVK_IMediaPlayer mp, TVK_NetVideoInfo info) {
                // Live programs print their URL, definition and backups and return early. Every
                // other info is treated as VideoInfo.
                if (info instanceof LiveProgInfo) {
                    LiveProgInfo live = (LiveProgInfo) info;
                    print("live info: " + live.getOriginalPlayUrl() + ", definition " + live.getCurDefinition().getmDefn()
                            + ", backups " + Arrays.toString(live.getBackPlayUrl()));
                    return;
                }
                VideoInfo videoInfo = (VideoInfo) info;
                StringBuilder defs = new StringBuilder();
                for (TVK_NetVideoInfo.DefnInfo defn : videoInfo.getDefinitionList()) {
                    defs.append(' ').append(defn.getmDefn());
                }
                // The duration here is in seconds, while the prepared line gives milliseconds.
                print("net video info: " + videoInfo.getDuration() + " s, definitions:" + defs);
            }
        });
        player.setOnVideoPreparedListener(new TVK_IMediaPlayer.OnVideoPreparedListener() {
            public void onVideoPrepared(TVK_IMediaPlayer mp) {
                print("prepared: " + mp.getVideoWidth() + "x" + mp.getVideoHeight() + ", " + mp.getDuration() + " ms");
                // Starting here means every open, of whatever kind, plays without its own start
                // call.
                mp.start();
            }
        });
        player.setOnVideoSizeChangedListener(new TVK_IMediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(TVK_IMediaPlayer mp, int width, int height) {
                print("size changed: " + width + "x" + height);
            }
        });
        player.setOnInfoListener(new TVK_IMediaPlayer.OnInfoListener() {
            public void onInfo(TVK_IMediaPlayer mp, int what, Object extra) {
                if (what == MediaPlayerManager.INFO_DRM_STATUS) {
                    // extra is used as the index into the word list. For example, 3 prints "rights
                    // granted", and 0 has no word.
                    print("drm status " + extra + ", " + new String[] {"", "registered", "registration failed",
                            "rights granted", "rights refused", "failed"}[(Integer) extra]);
                    return;
                }
                print("info " + what + " at " + mp.getCurrentPostion() + " ms");
            }
        });
        player.setOnGetVideoPlayUrlListener(new TVK_IMediaPlayer.OnGetVideoPlayUrlListener() {
            public void onGetVideoPlayUrl(TVK_IMediaPlayer mp, String playUrl) {
                // A URL, or a clip list of URLs.
                Matcher url = Pattern.compile("http://[^\\]<\\s]+").matcher(playUrl);
                while (url.find()) {
                    print("play url " + url.group());
                }
            }

            // A failed URL fetch prints nothing, so no await can match it.
            public void onGetVideoPlayUrlFailed(TVK_IMediaPlayer mp) {
            }
        });
        player.setOnSeekCompleteListener(new TVK_IMediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(TVK_IMediaPlayer mp) {
                print("seek complete at " + mp.getCurrentPostion() + " ms");
            }
        });
        player.setOnCompletionListener(new TVK_IMediaPlayer.OnCompletionListener() {
            public void onCompletion(TVK_IMediaPlayer mp) {
                print("completion");
            }
        });
        player.setOnExternalSubtitleInfoListener(new TVK_IMediaPlayer.OnExternalSubtitleInfoListener() {
            // The id is printed so that each await can target its own subtitle load.
            public void onExernalSubtilteInfo(TVK_IMediaPlayer mp, boolean loadedOK, int subtitleID) {
                print("external subtitle " + subtitleID + ": loadedOK " + loadedOK);
            }
        });
        player.setOnErrorListener(new TVK_IMediaPlayer.OnErrorListener() {
            public void onError(TVK_IMediaPlayer mp, int model, int what, int extra, String detail, Object info) {
                // live's final step waits for this line.
                print("error: model " + model + ", code " + what + ", " + detail);
            }
        });
    }
}
