/*
 * Overlays logo images on a video view, either painted onto a transparent SurfaceView stacked
 * above the video or placed as image views inside the host view. Player events enter through
 * onEvent, which turns them into messages for a handler on a pooled draw thread. That thread
 * downloads logo sets per definition, lays them out once the view and video sizes are known, and
 * resets or releases the overlay. Layout picks a set with getCurrentLogoInfo and scales its
 * video-pixel rectangles to the view with calculate. A state field gates addLogo, and surface and
 * download callbacks queue a delayed redraw when an earlier surface draw could not finish.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.utils.HandlerThreadPool;
import com.tencent.qqlive.mediaplayer.utils.ImageMgr;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LogoMgr implements PluginBase {
    private static String TAG = "Mediaplayermgr";
    private static String FILENAME = "LogoMgr.java";
    /**
     * True once a draw pass has finished; addLogo uses it with the cached sizes to skip a repeat
     * call whose geometry has not changed.
     */
    private boolean isLogoShow = false;
    /**
     * Most recently downloaded logo set, used when no definition key matches the video size.
     */
    private ArrayList<LogoShowInfo> mLogoShowInfos;
    private ViewGroup mViewGroup;
    /**
     * Host view the image-view logos were last attached to, so they can be detached before being
     * attached again.
     */
    private ViewGroup mLastView;
    /**
     * Logo sets keyed by definition name; a definition already present is not downloaded again
     * until resetLogo clears the map.
     */
    private HashMap<String, ArrayList<LogoShowInfo>> mLogoRList;
    private EventHandler mLogoHandler;
    /**
     * Set laid out by the latest draw; reset and view updates remove these image views from the
     * host.
     */
    private ArrayList<LogoShowInfo> mCurrentShowInfos;
    private HandlerThread mDrawThread;
    private Context mContext;
    /**
     * Layout mode from setXYaxis, read by calculate only when the view is relatively wider than
     * the video; resetLogo sets it back to 0.
     */
    private int mType;
    private int mLogoShowState = eLogoStatus.LOGO_SHOW_IDLE;
    private SurfaceView mBlankSurface = null;
    /**
     * Set by the overlay's surfaceCreated and cleared in surfaceDestroyed; logoShowSurface paints
     * only while it is true.
     */
    private boolean mSurfaceReady = false;
    /**
     * Whether initView has run for the current host; cleared by reset and view update so the next
     * addLogo builds the overlay again.
     */
    private boolean isInit = false;
    /**
     * True between lockCanvas and unlockCanvasAndPost; the main-thread removals leave the overlay
     * attached while it is set.
     */
    private boolean mIsDrawing = false;
    /**
     * Armed by event 107 with switchDefn "true"; the next 2001 event then skips its reset and
     * disarms it.
     */
    private boolean mIsSwitchDefn = false;
    /**
     * Video size stored by addLogo and view size stored after each redraw; with isLogoShow they
     * detect an unchanged layout.
     */
    private int mvideoW,mvideoH,mviewW,mviewH;

    public LogoMgr(Context context){
        mContext = context;
        mDrawThread = null;
    }
    /**
     * Message codes for EventHandler; onEvent maps player event numbers onto these.
     */
    private static class eLogoEvent
    {
        static final int LOGO_DOWNLOAD = 1;
        static final int LOGO_REFRESH = 2;
        static final int LOGO_RESET = 3;
        static final int LOGO_SETMODE = 4;
        static final int LOGO_RELEASE = 5;
        static final int LOGO_REDRAW = 6;
        static final int LOGO_UPDATE_VIEW = 7;
    }
    /**
     * Values of mLogoShowState; addLogo refuses to start while it is preparing, stopped or
     * released.
     */
    private static class eLogoStatus
    {
        static final int LOGO_SHOW_IDLE = 1;//空闲
        static final int LOGO_SHOW_PREPARING = 2;//加载
        static final int LOGO_SHOW_FINISHED = 3;//显示完毕
        static final int LOGO_SHOW_STOP = 4;//已停止
        static final int LOGO_SHOW_RELEASE = 5;//已释放
    }
    /**
     * Payload of a download message: the current definition name and its logo list.
     */
    private class LogoInfo{
        private String mDefn;
        private ArrayList<Logo> mLogo;
    }

    /**
     * True when at least one entry is marked shown and has a positive width and height; a null or
     * empty list gives false.
     */
    private boolean isLogoValid(ArrayList<Logo> logoinfo){
        boolean isValid = false;
        if(logoinfo == null || logoinfo.size() == 0){
            isValid = false;
        }else{
            int count = 0;
            for(count = 0 ;count < logoinfo.size(); count++){
                if (logoinfo.get(count).getShow() && (logoinfo.get(count).getWidth() > 0) && (logoinfo.get(count).getHeigth() > 0)) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * Runs on the draw thread for LOGO_DOWNLOAD. Each logo gets a LogoImageView and an ImageMgr
     * download into it that reports to the shared callback, and the whole list becomes
     * mLogoShowInfos and, for a non-empty definition, the map entry under that name. An invalid
     * list clears mLogoShowInfos and leaves the map untouched.
     */
    public void downloadLogo(ArrayList<Logo> logoinfo, String defn) {
        if (!isLogoValid(logoinfo)) {
            mLogoShowInfos = null;
            QLogUtil.printTag(FILENAME, 0, 10, TAG, "downloadLogo, isLogoValid");
            return ;
        } else {
            // Going back to idle with isLogoShow false lets the next addLogo lay out again even
            // when the sizes are unchanged.
            isLogoShow = false;
            mLogoShowState = eLogoStatus.LOGO_SHOW_IDLE;
            if (mLogoRList == null) {
                mLogoRList = new HashMap<>();
            }
            if (!TextUtils.isEmpty(defn)) {
                // A definition already in the map returns here, so mLogoShowInfos keeps the set
                // from the last real download while the state has already been reset above.
                if (mLogoRList.containsKey(defn)) {
                    QLogUtil.printTag(FILENAME, 0, 10, TAG, "downloadLogo, def error, defn: "+defn);
                    return ;
                }
            }
            QLogUtil.printTag(FILENAME, 0, 40, TAG, "downloadLogo, state error: " + mLogoShowState);
            ArrayList<LogoShowInfo> mLogoShowList = new ArrayList<>();
            for (int count = 0; count < logoinfo.size(); count++) {
                LogoShowInfo logoShowInfo = new LogoShowInfo();
                LogoImageView imageView = new LogoImageView(mContext);
                logoShowInfo.mLogoInfo = logoinfo.get(count);
                logoShowInfo.mImageView = imageView;
                ImageMgr mImageMgr = new ImageMgr(mContext, callback, imageView);
                // An OutOfMemoryError while starting a download is swallowed and the entry is
                // still added to the list.
                try {
                    mImageMgr.execute(logoinfo.get(count).getLogoUrl(),logoinfo.get(count).getLogoHttpsUrl(), logoinfo.get(count).getMd5(), String.valueOf(logoinfo.get(count).getId()));
                } catch (OutOfMemoryError e) {
                }
                mLogoShowList.add(logoShowInfo);
            }
            mLogoShowInfos = mLogoShowList;
            if(!TextUtils.isEmpty(defn)){
                mLogoRList.put(defn,mLogoShowList);
            }
            // The draw thread is obtained once; onEvent's initHandlerThread normally created it
            // before this message could be handled.
            if(mDrawThread == null) {
                mDrawThread = HandlerThreadPool.getInstance().obtain("TVK_draw_logo");
                mLogoHandler = new EventHandler(mDrawThread.getLooper());
            }
        }
    }

    public interface IDownloadImgCallback{
        public void onSucess(Bitmap bp);
        public void onFailure(int errcode);
    }
    /**
     * After a successful image, if the host shows a SurfaceView, an earlier surface draw was
     * skipped (needdraw) and the overlay surface is ready, one redraw is queued 300 ms later and
     * the state moves to preparing. Failures are ignored.
     */
    private IDownloadImgCallback callback = new IDownloadImgCallback() {
        @Override
        public void onSucess(Bitmap bp) {
                if(mViewGroup != null && ((IVideoViewBase)mViewGroup).getCurrentDisplayView() instanceof SurfaceView){
                    if(needdraw && mSurfaceReady) {
                        needdraw = false;
                        if(mLogoHandler != null) {
                            mLogoHandler.sendEmptyMessageDelayed(eLogoEvent.LOGO_REDRAW, 300);
                            mLogoShowState = eLogoStatus.LOGO_SHOW_PREPARING;
                        }
                    }
                }
        }

        @Override
        public void onFailure(int errcode) {

        }
    };
    /**
     * Set when a surface draw could not paint every logo or the overlay surface was destroyed;
     * cleared when the callback queues a redraw, on surfaceChanged and on reset.
     */
    private boolean needdraw = false;
    /**
     * Only for a SurfaceView display: on the main thread, creates a transparent SurfaceView, fills
     * the host with it and orders it as a media overlay above the video surface. Its callback
     * tracks readiness, and each size change queues a redraw.
     */
    private void initView(){
        if(((IVideoViewBase)mViewGroup).getCurrentDisplayView() instanceof SurfaceView) {
            ThreadUtil.postRunnableOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mBlankSurface = new SurfaceView(mContext);
                        mBlankSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
                        mBlankSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
                            @Override
                            public void surfaceCreated(SurfaceHolder holder) {
                                mSurfaceReady = true;
                            }
                            @Override
                            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                                // On SDK 18 an invalid size or a portrait or square surface queues
                                // nothing; a landscape one first drops pending redraws so a single
                                // one runs. Other SDK levels queue a redraw on every change.
                                needdraw = false;
                                if(mLogoHandler != null) {
                                    QLogUtil.printTag(FILENAME, 0, 40, TAG, "surfaceChanged ");
                                    if(Build.VERSION.SDK_INT == 18){
                                        if (mViewGroup == null || width <= 0 || height <= 0 || mViewGroup.getHeight() <= 0 || mViewGroup.getWidth() <=  0) {
                                            QLogUtil.printTag(FILENAME, 0, 10, TAG, "asurfaceChanged ddLogo, size invalid");
                                            return;
                                        } if(height < width){
                                            mLogoHandler.removeMessages(eLogoEvent.LOGO_REDRAW);
                                        } else {
                                            QLogUtil.printTag(FILENAME, 0, 10, TAG, "width = " + width +"= height = " + height);
                                            return;
                                        }
                                    }

                                    mLogoHandler.sendEmptyMessageDelayed(eLogoEvent.LOGO_REDRAW, 300);
                                    mLogoShowState = eLogoStatus.LOGO_SHOW_PREPARING;
                                }
                            }
                            @Override
                            public void surfaceDestroyed(SurfaceHolder holder) {
                                mSurfaceReady = false;
                                needdraw = true;
                            }
                        });
                        QLogUtil.printTag(FILENAME, 0, 40, TAG, "initview ");
                        FrameLayout.LayoutParams mViewParas = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        if(mViewGroup != null) {
                            // Removing before adding keeps a single overlay in the host when
                            // initView runs again.
                            mViewGroup.removeView(mBlankSurface);
                        }
                        mViewGroup.addView(mBlankSurface, mViewParas);
                        mBlankSurface.setZOrderMediaOverlay(true);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
    /**
     * Entry for LOGO_REFRESH. Returns early for invalid sizes, an already shown layout with the
     * same view and video sizes and the same host, no downloaded logos, or a preparing, stopped or
     * released state. Otherwise stores the video size and host, builds the overlay once, marks
     * preparing and queues a redraw 300 ms later. Example: after a draw with a 1080x608 view and
     * 1920x1080 video, the same call again is ignored.
     */
    public void addLogo(int videoW, int videoH, ViewGroup viewGroup) {
        if (viewGroup == null || videoW <= 0 || videoH <= 0 || viewGroup.getHeight() <= 0 || viewGroup.getWidth() <=  0) {
            QLogUtil.printTag(FILENAME, 0, 10, TAG, "addLogo, size invalid");
            return ;
        } else if (isLogoShow && (viewGroup.getWidth() == mviewW) && (viewGroup.getHeight() == mviewH) && (videoW == mvideoW)
                && (videoH == mvideoH) && (mViewGroup == viewGroup)) {
            QLogUtil.printTag(FILENAME, 0, 10, TAG, "addLogo, size invalid, not equal");
            return ;
        } else if ((mLogoRList == null || mLogoRList.size() == 0) && (mLogoShowInfos == null || mLogoShowInfos.size() == 0)) {
            QLogUtil.printTag(FILENAME, 0, 10, TAG, "addLogo, logosize invalid");
            return ;
        } else if (mLogoShowState == eLogoStatus.LOGO_SHOW_PREPARING || mLogoShowState == eLogoStatus.LOGO_SHOW_RELEASE
                || mLogoShowState == eLogoStatus.LOGO_SHOW_STOP) {
            QLogUtil.printTag(FILENAME, 0, 10, TAG, "addLogo, state error: " + mLogoShowState);
            return ;
        } else  {
            mvideoW = videoW;
            mvideoH = videoH;
            // Keeping the previous host lets logoShowImageView detach the logos from it when the
            // host changes.
            mLastView = mViewGroup;
            mViewGroup = viewGroup;
            if(!isInit){
                initView();
                isInit = true;
            }
            mLogoShowState = eLogoStatus.LOGO_SHOW_PREPARING;
            // On SDK 18 a portrait or square view gets no logo. On the surface path the state is
            // left at PREPARING here, so later addLogo calls are ignored until a surface change
            // queues a redraw. The image-view path has no such callback and goes back to idle.
            if(Build.VERSION.SDK_INT == 18) {
                if (mViewGroup != null && mViewGroup.getHeight() >= mViewGroup.getWidth()) {
                    QLogUtil.printTag(FILENAME, 0, 10, TAG, "width == height");
                    if (!(((IVideoViewBase)mViewGroup).getCurrentDisplayView() instanceof SurfaceView)) {
                        mLogoShowState = eLogoStatus.LOGO_SHOW_IDLE;
                    }
                    return;
                } else {
                    mLogoHandler.removeMessages(eLogoEvent.LOGO_REDRAW);
                }
            }
            mLogoHandler.sendEmptyMessageDelayed(eLogoEvent.LOGO_REDRAW, 300);
        }
    }
    // Picks the logo set of the definition matching the video's pixel count, else the last downloaded set
    private ArrayList<LogoShowInfo> getCurrentLogoInfo(){
        // The returned list is a new ArrayList but holds the stored LogoShowInfo objects, so
        // calculate writes its layout into the map's entries. The key stays empty for a zero or
        // negative product or one above 2073600, which falls back to the last downloaded set.
        String key = "";
        ArrayList<LogoShowInfo> currentShowInfos = new ArrayList<>();
        if(mLogoRList != null && mLogoRList.size() > 0) {
            // Example: a 400x300 video has 120000 pixels, inside the first band, so "msd" is
            // chosen if present, else "sd".
            if (mvideoH * mvideoW > 0 && mvideoH * mvideoW <= 172800) {
                if (mLogoRList.containsKey("msd")) {
                    key = "msd";
                } else if (mLogoRList.containsKey("sd")) {
                    key = "sd";
                }
            } else if (mvideoH * mvideoW > 172800 && mvideoH * mvideoW <= 409920) {
                if (mLogoRList.containsKey("hd")) {
                    key = "hd";
                } else if (mLogoRList.containsKey("mp4")) {
                    key = "mp4";
                }
            } else if (mvideoH * mvideoW > 409920 && mvideoH * mvideoW <= 921600) {
                if (mLogoRList.containsKey("shd")) {
                    key = "shd";
                }
            } else if (mvideoH * mvideoW > 921600 && mvideoH * mvideoW <= 2073600) {
                if (mLogoRList.containsKey("fhd")) {
                    key = "fhd";
                }
            }
        }
        if(!TextUtils.isEmpty(key) && mLogoRList != null && mLogoRList.size() > 0){
                currentShowInfos.addAll(mLogoRList.get(key));
        }else {
            if(mLogoShowInfos != null) {
                currentShowInfos.addAll(mLogoShowInfos);
            }else {
                currentShowInfos = mLogoShowInfos;
            }
        }
        return currentShowInfos;
    }
    /**
     * Runs on the draw thread for LOGO_REDRAW. The surface path paints from this thread through
     * the holder's canvas, while the image-view path touches views and so posts to the main
     * thread. The view size is cached afterwards for addLogo's unchanged-layout check.
     */
    private void reDrawLogo(){
        if(mViewGroup != null && ((IVideoViewBase)mViewGroup).getCurrentDisplayView() instanceof SurfaceView){
            logoShowSurface();
            try{
                if (mViewGroup != null) {
                    mviewW = mViewGroup.getWidth();
                    mviewH = mViewGroup.getHeight();
                }
            }catch (Exception e){
            }
        }else{
            ThreadUtil.postRunnableOnMainThread(new Runnable() {
                @Override
                public void run() {
                    logoShowImageView();
                    try{
                        if (mViewGroup != null) {
                            mviewW = mViewGroup.getWidth();
                            mviewH = mViewGroup.getHeight();
                        }
                    }catch (Exception e){
                    }
                }
            });
        }
    }
    /**
     * Maps each logo rectangle from video pixels to view pixels, storing width, height, offset
     * from the view's right edge (mRightX), offset from the top (mRightY) and alpha. RadioW and
     * RadioH are the per-axis view/video ratios. Example: view 1000x500, video 1000x1000 gives
     * RadioW 1, RadioH 0.5; in the default mode a 100-wide logo becomes 50 and x becomes 250 +
     * x/2. An entry with a null Logo or non-positive video size takes the values left from the
     * previous entry, or zeros for the first.
     */
    private ArrayList<LogoShowInfo> calculate(ArrayList<LogoShowInfo> currentShowInfos){
        float mRightX,mRightY,mWidth,mHeight;
        mRightX = 0;
        mRightY = 0;
        mWidth = 0;
        mHeight = 0;
        int mAlpha = 0;
        if (currentShowInfos != null && currentShowInfos.size() != 0 && mViewGroup != null) {

            for (int count = 0; count < currentShowInfos.size(); count++) {

                Logo logoInfo = currentShowInfos.get(count).mLogoInfo;
                if (mvideoH > 0 && mvideoW > 0 && logoInfo != null) {
                    float RadioW = (float) mViewGroup.getWidth() / (float) mvideoW;
                    float RadioH = (float) mViewGroup.getHeight() / (float) mvideoH;
                    // The 0.001 margin sends nearly equal ratios to the width-scaled branch below.
                    if((RadioW - RadioH) > 0.001){
                        mAlpha = logoInfo.getAlpha();
                        if(mType == 6){
                            // mScale reduces to videoH / videoW, so mode 6 shrinks the height-fit
                            // scale further by the video's aspect ratio.
                            float mScale = (float)mViewGroup.getHeight()/((float)mvideoW/(float)mvideoH * (float)mViewGroup.getHeight());
                            mWidth = (float)logoInfo.getWidth() * RadioH * mScale;
                            mHeight = (float)logoInfo.getHeigth() * RadioH * mScale;
                            mRightX = ((float)mViewGroup.getWidth() - (float)mvideoW * RadioH * mScale) / 2 +(float)logoInfo.getX() * RadioH * mScale;
                            mRightY = (float)logoInfo.getY() * RadioH * mScale;
                        }else if(mType == 2){
                            // Mode 2 scales by width with no centering offset.
                            mWidth = RadioW * (float) logoInfo.getWidth();
                            mHeight = RadioW * (float) logoInfo.getHeigth();
                            mRightX = RadioW * (float) logoInfo.getX();
                            mRightY = RadioW * (float) logoInfo.getY();
                        }else {
                            mWidth = RadioH * (float) logoInfo.getWidth();
                            mHeight = RadioH * (float) logoInfo.getHeigth();
                            // Adds half the horizontal bar left by a height-fitted video, so the
                            // logo stays at its place on the picture.
                            mRightX = ((float) mViewGroup.getWidth() - (float) mvideoW * RadioH) / 2 + (float) logoInfo.getX() * RadioH;
                            mRightY = RadioH * (float) logoInfo.getY();
                        }
                    }else {
                        mWidth = RadioW * (float) logoInfo.getWidth();
                        mHeight = RadioW * (float) logoInfo.getHeigth();
                        mAlpha = logoInfo.getAlpha();
                        mRightX = RadioW * (float) logoInfo.getX();
                        // The video fills the width, so half the vertical bar is added to the top
                        // offset.
                        mRightY = ((float) mViewGroup.getHeight() - (float) mvideoH * RadioW) / 2 + (float) logoInfo.getY() * RadioW;
                    }
                }
                currentShowInfos.get(count).mAlpha = mAlpha;
                currentShowInfos.get(count).mHeight = mHeight;
                currentShowInfos.get(count).mWidth = mWidth;
                currentShowInfos.get(count).mRightX = mRightX;
                currentShowInfos.get(count).mRightY = mRightY;
            }
        }
        return currentShowInfos;
    }
    /**
     * Runs on the main thread. Detaches the previous set from mLastView, then lays out the current
     * set with RIGHT|TOP gravity and right/top margins from calculate, updating the params of
     * views already parented and adding the others. The state becomes finished after the loop,
     * even when an Exception or OutOfMemoryError was swallowed.
     */
    private void logoShowImageView() {
        if (mLastView != null && mCurrentShowInfos != null) {
            for (int count = 0; count < mCurrentShowInfos.size(); count++) {
                    mLastView.removeView(mCurrentShowInfos.get(count).mImageView);
            }
        }
        mLastView = mViewGroup;
        ArrayList<LogoShowInfo> currentShowInfos = getCurrentLogoInfo();
        calculate(currentShowInfos);
        mCurrentShowInfos = currentShowInfos;
        if (currentShowInfos != null && currentShowInfos.size() > 0) {
            try {
                for (int count = 0; count < currentShowInfos.size(); count++) {
                    LogoShowInfo logoShowInfo = currentShowInfos.get(count);
                    FrameLayout.LayoutParams viewparas = new FrameLayout.LayoutParams ((int) logoShowInfo.mWidth, (int) logoShowInfo.mHeight);
                    viewparas.setMargins(0, (int) logoShowInfo.mRightY, (int) logoShowInfo.mRightX, 0);
                    viewparas.gravity = Gravity.RIGHT | Gravity.TOP;
                    // Each logo gets its own Timer on every redraw; the task cancels it after its
                    // fade steps.
                    Timer mtimer = new Timer();
                    TimerTask task = new SelfTimerTask(logoShowInfo.mImageView, logoShowInfo.mAlpha, mtimer);
                    mtimer.scheduleAtFixedRate(task, 0, 20);
                    QLogUtil.printTag(FILENAME, 0, 40, TAG, "logoW=" + logoShowInfo.mWidth + "::logoH" + logoShowInfo.mHeight + "x=" + logoShowInfo.mRightX + "y=" + logoShowInfo.mRightY);
                    // Adding a view that already has a parent throws, so parented views only
                    // receive new layout params.
                    if (logoShowInfo.mImageView.getParent() != null) {
                        logoShowInfo.mImageView.setLayoutParams(viewparas);
                    } else {
                        mViewGroup.addView(logoShowInfo.mImageView, viewparas);
                    }
                }
            } catch (Exception e) {

            } catch (OutOfMemoryError e) {

            }
        }
        mLogoShowState = eLogoStatus.LOGO_SHOW_FINISHED;
        isLogoShow = true;
        QLogUtil.printTag(FILENAME, 0, 40, TAG, "logoShowImageView, done ");
    }
    /**
     * Runs on the draw thread. If the overlay surface is ready and the state is neither stopped
     * nor released, locks the canvas, clears it and draws each downloaded bitmap scaled into its
     * rectangle. A missing bitmap, a surface that is not ready, or on SDK 18 a logo below the
     * view's bottom sets needdraw so a later download or surface change queues a redraw.
     */
    private void logoShowSurface() {
        ArrayList<LogoShowInfo> currentShowInfos = getCurrentLogoInfo();
        currentShowInfos = calculate(currentShowInfos);
        Canvas canvas;
        mCurrentShowInfos = currentShowInfos;
        if(mSurfaceReady && mLogoShowState != eLogoStatus.LOGO_SHOW_STOP && mLogoShowState != eLogoStatus.LOGO_SHOW_RELEASE) {
            try {
                canvas = mBlankSurface.getHolder().lockCanvas();
                if (canvas != null) {
                    mIsDrawing = true;
                    if (currentShowInfos != null && currentShowInfos.size() > 0) {
                        // A square view on SDK 18 posts the locked canvas back without clearing or
                        // drawing.
                        if (Build.VERSION.SDK_INT == 18 && mViewGroup.getWidth() == mViewGroup.getHeight()) {
                            mBlankSurface.getHolder().unlockCanvasAndPost(canvas);
                            return;
                        }
                        if (Build.VERSION.SDK_INT == 18) {
                            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        }else{
                            final Paint paint = new Paint();
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            canvas.drawPaint(paint);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                        }

                        for (int count = 0; count < currentShowInfos.size(); count++) {
                            LogoShowInfo logoShowInfo = currentShowInfos.get(count);
                            Bitmap mBitmap = logoShowInfo.mImageView.getmBitmap();
                            if(mBitmap == null){
                                needdraw = true;
                            } else if(Build.VERSION.SDK_INT == 18 && mViewGroup.getHeight() <= logoShowInfo.mRightY ){
                                needdraw = true;
                            }else{
                                Rect src = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                                // Left edge is view width minus right offset minus width; example:
                                // view 1000, mRightX 20, mWidth 100 gives left 880 and right 980.
                                Rect dest = new Rect((int) (mViewGroup.getWidth() - logoShowInfo.mRightX - logoShowInfo.mWidth), (int) logoShowInfo.mRightY, (int) (mViewGroup.getWidth() - logoShowInfo.mRightX), (int) (logoShowInfo.mRightY + logoShowInfo.mHeight));
                                QLogUtil.printTag(FILENAME, 0, 40, TAG, "logoW=" + (int) (mViewGroup.getWidth() - logoShowInfo.mRightX - logoShowInfo.mWidth) + "::logoH" + (int) logoShowInfo.mRightY
                                        + "HH=" + (int) ((mViewGroup.getWidth() - logoShowInfo.mRightX)) + "ww=" + (int) ((logoShowInfo.mRightY + logoShowInfo.mHeight)));
                                Paint paintT = new Paint();
                                // Alpha is a percentage; 60 becomes 60 * 255 / 100 = 153.
                                paintT.setAlpha(logoShowInfo.mAlpha * 255 / 100);
                                paintT.setFilterBitmap(true);
                                canvas.drawBitmap(logoShowInfo.mImageView.getmBitmap(), src, dest, paintT);
                            }
                        }
                    }
                    mBlankSurface.getHolder().unlockCanvasAndPost(canvas);
                    mIsDrawing = false;
                }
            } catch (Throwable e) {
                QLogUtil.printTag(FILENAME, 0, 40, TAG, e.toString());
            }
        }else{
            needdraw = true;
        }

        // Finished is set even when nothing was drawn, so addLogo accepts the next request.
        mLogoShowState = eLogoStatus.LOGO_SHOW_FINISHED;
        isLogoShow = true;
        QLogUtil.printTag(FILENAME, 0, 40, TAG, "logoShowSurface, done ");
    }
    /**
     * Moves to stopped at once, which blocks addLogo and surface drawing, and clears the mode. On
     * the main thread it then detaches the overlay or the image views and calls release, clearing
     * isInit afterwards. The downloaded sets are cleared on the calling thread right away, before
     * that posted work runs.
     */
    public void resetLogo() {
        isLogoShow = false;
        mLogoShowState = eLogoStatus.LOGO_SHOW_STOP;
        needdraw = false;
        mType = 0;
        ThreadUtil.postRunnableOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mViewGroup != null){
                        if(((IVideoViewBase)mViewGroup).getCurrentDisplayView() instanceof SurfaceView) {
                            // The overlay stays attached while a draw is in progress, and on SDK
                            // 18 when the state is already released.
                            if (!mIsDrawing && mBlankSurface != null && !(mLogoShowState == eLogoStatus.LOGO_SHOW_RELEASE && Build.VERSION.SDK_INT == 18) ) {
                                mViewGroup.removeView(mBlankSurface);
                            }
                        }else {
                            if(mCurrentShowInfos != null) {
                                for (int count = 0; count < mCurrentShowInfos.size(); count++) {
                                    if(mViewGroup != null) {
                                        mViewGroup.removeView(mCurrentShowInfos.get(count).mImageView);
                                    }
                                }
                            }
                        }
                    }
                    // Calling release from the main thread hands the draw thread back to the pool;
                    // both the normal and exception paths end here.
                    release();
                } catch (Exception e) {
                    release();
                }
                isInit = false;
            }
        });
        if (mLogoShowInfos != null) {
            mLogoShowInfos.clear();
            mLogoShowInfos = null;
        }
        if (mLogoRList != null) {
            mLogoRList.clear();
            mLogoRList = null;
        }
    }
    /**
     * Drops host, overlay and current-set references and returns the draw thread and handler to
     * the pool; until a download event obtains a new one, onEvent drops its messages. The released
     * state makes addLogo refuse until downloadLogo resets it to idle.
     */
    private void release(){
        mLogoShowState = eLogoStatus.LOGO_SHOW_RELEASE;
        mViewGroup = null;
        mLastView = null;
        mBlankSurface = null;
        mIsSwitchDefn = false;
        if(null != mDrawThread) {
            HandlerThreadPool.getInstance().recycle(mDrawThread, mLogoHandler);
            mDrawThread = null;
            mLogoHandler = null;
        }
        if (mCurrentShowInfos != null){
            mCurrentShowInfos.clear();
            mCurrentShowInfos = null;
        }

    }
    /**
     * All messages run in order on the single draw thread, which serializes downloads, layout,
     * mode changes and resets.
     */
    private class EventHandler extends Handler {
        public EventHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case eLogoEvent.LOGO_DOWNLOAD:
                    LogoInfo mInfo = (LogoInfo) msg.obj;
                    downloadLogo(mInfo.mLogo, mInfo.mDefn);
                    break;
                case eLogoEvent.LOGO_REFRESH:
                    addLogo(msg.arg1, msg.arg2, (ViewGroup)msg.obj);
                    break;
                case eLogoEvent.LOGO_RESET:
                    resetLogo();
                    break;
                case eLogoEvent.LOGO_SETMODE:
                    setXYaxis(msg.arg1);
                    break;
                case eLogoEvent.LOGO_RELEASE:
                    release();
                    break;
                case eLogoEvent.LOGO_REDRAW:
                    reDrawLogo();
                    break;
                case eLogoEvent.LOGO_UPDATE_VIEW:
                    // Only a null obj acts: logos are detached from the current host on the main
                    // thread, the host is forgotten and isInit cleared so the next addLogo
                    // rebuilds the overlay.
                    if (msg.obj == null) {
                        ThreadUtil.postRunnableOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if(mViewGroup != null){
                                        if(((IVideoViewBase)mViewGroup).getCurrentDisplayView() instanceof SurfaceView) {
                                            if (!mIsDrawing) {
                                                mViewGroup.removeView(mBlankSurface);
                                            }
                                            mViewGroup = null;
                                        }else {
                                            if(mCurrentShowInfos != null) {
                                                for (int count = 0; count < mCurrentShowInfos.size(); count++) {
                                                    if(mViewGroup != null) {
                                                        mViewGroup.removeView(mCurrentShowInfos.get(count).mImageView);
                                                    }
                                                }
                                            }
                                            mViewGroup = null;
                                        }
                                    }
                                    isInit = false;
                                } catch (Exception e) {

                                }
                                }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * One logo's metadata, the image view that receives its downloaded bitmap, and the layout from
     * calculate in view pixels, with mRightX measured from the right edge.
     */
    private class LogoShowInfo {
        private Logo mLogoInfo;
        private LogoImageView mImageView;
        private float mRightX = 0.0f;
        private float mRightY = 0.0f;
        private float mWidth = 0.0f;
        private float mHeight = 0.0f;
        private int mAlpha = 0;
    }
    /**
     * Stores the layout mode read by calculate; 2 and 6 have their own branches and other values
     * use the centered height fit. It applies from the next redraw.
     */
    public void setXYaxis(int type){
        mType = type;
    }

    /**
     * Obtains the draw thread once; if this throws OutOfMemoryError the handler stays null and
     * onEvent drops the message.
     */
    private void initHandlerThread(){
        try {
            if(mDrawThread == null) {
                mDrawThread = HandlerThreadPool.getInstance().obtain("TVK_draw_logo");
                mLogoHandler = new EventHandler(mDrawThread.getLooper());
            }
        }catch (OutOfMemoryError e){

        }
    }
    public void init(Context context) {
        mContext = context;
    }

    /**
     * Turns player event codes into handler messages. Codes 0 and 1 carry VideoInfo or
     * LiveProgInfo and queue a download, or clear mLogoShowInfos without a message when the list
     * is empty. 3000 refreshes with video size in arg1 and arg2 and the host in obj, 3001 sets the
     * mode, 3002 updates the view, 510, 2001 and 2002 reset and 1000 releases. Other codes and
     * early breaks send what 0, which the handler ignores.
     */
    @Override
    public void onEvent(int arg, int arg1, int arg2, String arg3, Object obj) {
        Message logomsg = new Message();
        switch (arg)
        {
            case 0:
                if (obj == null || !(obj instanceof VideoInfo)) {
                    break;
                }
                if (((VideoInfo) obj).getmLogoList() != null && ((VideoInfo) obj).getmLogoList().size() > 0) {
                    initHandlerThread();
                    logomsg.what = eLogoEvent.LOGO_DOWNLOAD;
                    LogoInfo info = new LogoInfo();
                    // With no current definition the name is null, so the set is kept only as the
                    // fallback list.
                    info.mDefn = ((VideoInfo) obj).getCurDefinition() == null ? null : ((VideoInfo) obj).getCurDefinition().getmDefn();
                    info.mLogo = ((VideoInfo) obj).getmLogoList();
                    logomsg.obj = info;

                } else {
                    mLogoShowInfos = null;
                    return;
                }
                break;
            case 1:
                if (obj == null || !(obj instanceof LiveProgInfo)) {
                    break;
                }
                if (((LiveProgInfo) obj).getLogoInfo() != null && ((LiveProgInfo) obj).getLogoInfo().size() > 0) {
                    initHandlerThread();
                    logomsg.what = eLogoEvent.LOGO_DOWNLOAD;
                    LogoInfo info = new LogoInfo();
                    info.mDefn = ((LiveProgInfo) obj).getCurDefinition() == null ? null : ((LiveProgInfo) obj).getCurDefinition().getmDefn();
                    info.mLogo = ((LiveProgInfo) obj).getLogoInfo();
                    logomsg.obj = info;

                } else {
                    mLogoShowInfos = null;
                    return;
                }
                break;
            case 107:
                // Unless reset_del_view is set, a switchDefn value of "true" only arms
                // mIsSwitchDefn and sends nothing.
                if (obj != null && !MediaPlayerConfig.PlayerConfig.reset_del_view) {
                    String tmp = (String) ((HashMap) obj).get("switchDefn");
                    if (!TextUtils.isEmpty(tmp) && tmp.equals("true")) {
                        mIsSwitchDefn = true;
                        return;
                    }
                }
                break;
            case 510:
                logomsg.what = eLogoEvent.LOGO_RESET;
                break;
            case 1000:
                logomsg.what = eLogoEvent.LOGO_RELEASE;
                break;
            case 2001:
                // the reset after a definition switch keeps the logos
                if (mIsSwitchDefn && !MediaPlayerConfig.PlayerConfig.reset_del_view) {
                    mIsSwitchDefn = false;
                    return;
                }
                logomsg.what = eLogoEvent.LOGO_RESET;
                // The object is passed along but LOGO_RESET does not read it.
                logomsg.obj = obj;
                break;
            case 2002:
                logomsg.what = eLogoEvent.LOGO_RESET;
                logomsg.obj = obj;
                break;
            case 3000:
                logomsg.what = eLogoEvent.LOGO_REFRESH;
                logomsg.arg1 = arg1;
                logomsg.arg2 = arg2;
                logomsg.obj = obj;
                break;
            case 3001:
                logomsg.what = eLogoEvent.LOGO_SETMODE;
                logomsg.arg1 = arg1;
                break;
            case 3002:
                logomsg.obj = obj;
                logomsg.what = eLogoEvent.LOGO_UPDATE_VIEW;
                break;
            default:
                break;
        }

        // Messages are dropped while no draw thread is held.
        if (mLogoHandler != null) {
            mLogoHandler.sendMessage(logomsg);
        }
    }
    /**
     * Fades an image view in. mAlpha rescales the percentage to 0..250; tick k sets mAlpha * k / 2
     * for k 1 and 2, and the third tick cancels the timer. Example: alpha 80 gives 200, so 100
     * then 200. An alpha of 0 leaves the view's alpha as it was.
     */
    private class SelfTimerTask extends TimerTask{
        private ImageView mImageView;
        private int mAlpha;
        private int mCurrentAlpha = 1;
        private static final int mCount = 2;
        private Timer mCurrentTimer = null;
        public SelfTimerTask(ImageView imageview,int alpha,Timer currentTimer){
            mImageView = imageview;
            mAlpha = alpha * 250/100;
            mCurrentTimer = currentTimer;
        }
        @Override
        public void run() {
            // Each 20 ms tick hops to the main thread because it changes a view.
            ThreadUtil.postRunnableOnMainThread(new Runnable() {
                public void run() {
                    if ((mCurrentAlpha > mCount) && (mCurrentTimer != null)) {
                        mCurrentTimer.cancel();
                        QLogUtil.printTag(FILENAME, 0, 40, TAG, "logo timer canceld");
                    } else {
                        // Below SDK 16 the older setAlpha(int) is used; from 16 on, setImageAlpha.
                        if (Build.VERSION.SDK_INT < 16) {
                            if (mAlpha > 0) {
                                mImageView.setAlpha(mAlpha * mCurrentAlpha / 2);
                            }
                        } else {
                            if (mAlpha > 0) {
                                mImageView.setImageAlpha(mAlpha * mCurrentAlpha / 2);
                            }
                        }
                        mCurrentAlpha++;
                    }
                }
            });
        }
    }
}
