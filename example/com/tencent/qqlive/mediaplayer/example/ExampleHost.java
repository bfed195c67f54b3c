package com.tencent.qqlive.mediaplayer.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import platformserver.PlatformServer;

/**
 * The README's example: a host app's activity that starts the SDK, puts its video view in the
 * layout and plays a catalogue vid (with a pause and a seek on the way), then a media URL, printing
 * what the player tells it. Robolectric is the Android host; the stand-in platform server answers
 * the SDK's requests. Inputs: -Dvid=... -Durl=... (defaults from the server's catalogue).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** The host's activity. */
    public static class HostActivity extends Activity {
        IVideoViewBase mVideoView;
        TVK_IMediaPlayer mPlayer;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TVK_SDKMgr.initSdk(this, "10001", "example-guid");
            mVideoView = TVK_SDKMgr.createVideoView(this);
            setContentView((View) mVideoView);
            mPlayer = TVK_SDKMgr.createMediaPlayer(this, mVideoView);
        }
    }

    private final long mStart = System.currentTimeMillis();
    private final List<String> mEvents = new ArrayList<String>();
    private int mAwaited = 0;

    private synchronized void print(String line) {
        System.out.println(String.format("[%5d ms] %s", System.currentTimeMillis() - mStart, line));
        mEvents.add(line);
        notifyAll();
    }

    /** Waits for the next event that starts with prefix. */
    private synchronized void await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            while (mAwaited < mEvents.size()) {
                if (mEvents.get(mAwaited++).startsWith(prefix)) {
                    return;
                }
            }
            wait(20);
        }
        throw new AssertionError("no " + prefix);
    }

    @Test
    public void run() throws Exception {
        PlatformServer.start();
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The platform's part: the video view's surface is created.
        SurfaceView display = (SurfaceView) host.mVideoView.getCurrentDisplayView();
        for (SurfaceHolder.Callback callback : shadowOf(display).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(display.getHolder());
        }
        TVK_IMediaPlayer player = host.mPlayer;
        listen(player);

        String vid = System.getProperty("vid", "k0010abcd01");
        print("open vid " + vid);
        player.openMediaPlayer(host, new TVK_UserInfo(), new TVK_PlayerVideoInfo(2, vid, ""), "hd", 0, 0);
        await("prepared");
        while (player.getCurrentPostion() < 1000) {
            Thread.sleep(20);
        }
        player.pause();
        print("paused at " + player.getCurrentPostion() + " ms");
        player.seekTo((int) (player.getDuration() / 2));
        await("seek complete");
        player.start();
        print("playing again from " + player.getCurrentPostion() + " ms");
        await("completion");

        String url = System.getProperty("url", "http://vhot.video.example/vod/m0020efgh01.sd.y4m");
        print("open url " + url);
        player.openMediaPlayerByUrl(host, url, 0, 0);
        await("prepared");
        await("completion");
        player.release();
    }

    private void listen(TVK_IMediaPlayer player) {
        player.setOnVideoPreparingListener(new TVK_IMediaPlayer.OnVideoPreparingListener() {
            public void onVideoPreparing(TVK_IMediaPlayer mp) {
                print("preparing");
            }
        });
        player.setOnNetVideoInfoListener(new TVK_IMediaPlayer.OnNetVideoInfoListener() {
            public void onNetVideoInfo(TVK_IMediaPlayer mp, TVK_NetVideoInfo info) {
                VideoInfo videoInfo = (VideoInfo) info;
                StringBuilder defs = new StringBuilder();
                for (TVK_NetVideoInfo.DefnInfo defn : videoInfo.getDefinitionList()) {
                    defs.append(' ').append(defn.getmDefn());
                }
                print("net video info: " + videoInfo.getDuration() + " s, definitions:" + defs);
            }
        });
        player.setOnVideoPreparedListener(new TVK_IMediaPlayer.OnVideoPreparedListener() {
            public void onVideoPrepared(TVK_IMediaPlayer mp) {
                print("prepared: " + mp.getVideoWidth() + "x" + mp.getVideoHeight() + ", " + mp.getDuration() + " ms");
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
                print("info " + what + " at " + mp.getCurrentPostion() + " ms");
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
        player.setOnErrorListener(new TVK_IMediaPlayer.OnErrorListener() {
            public void onError(TVK_IMediaPlayer mp, int model, int what, int extra, String detail, Object info) {
                print("error: model " + model + ", code " + what + ", " + detail);
            }
        });
    }
}
