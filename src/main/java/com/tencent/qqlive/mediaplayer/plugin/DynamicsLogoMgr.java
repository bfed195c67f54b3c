/*
 * Shows animated logos over a video view. A JSON description fetched per video lists scenes, each
 * with in and out times inside a looping duration, a loop range and one image with position, size
 * and alpha. onEvent turns player events into messages for EventHandler on a pooled handler
 * thread, which parses and caches descriptions, checks sizes in addLogo and schedules redraws;
 * view changes are posted to the main thread. A 500 ms Timer compares the playback or wall-clock
 * position with scene boundaries and asks for a redraw when one is crossed, or removes the logos
 * once the repeat limit has passed. Shared fields are read and written from the handler, Timer and
 * main threads without locking.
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

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.config.HttpApi;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.HandlerThreadPool;
import com.tencent.qqlive.mediaplayer.utils.ImageMgr;
import com.tencent.qqlive.mediaplayer.utils.LocalCache;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicsLogoMgr implements PluginBase{
	private static String TAG = "Mediaplayermgr";
	private static String FILENAME = "DynamicsLogoMgr.java";
	private ViewGroup mViewGroup ;
	private boolean isLogoShow = false;// 变量-:台标显示
	/**
	 * addLogo returns early while this is 2, 4 or 5; each redraw sets it to 3, which lets addLogo
	 * proceed again.
	 */
	private int mLogoShowState = 1;//变量-:台标状态，1-空闲，2-准备，  3-已添加，显示，4-停止刷新，5-释放
	/**
	 * Transparent overlay that initView creates and logoShowSurface paints into.
	 */
	private SurfaceView mBlankSurface = null;
	/**
	 * Follows the overlay's surfaceCreated and surfaceDestroyed callbacks; logoShowSurface draws
	 * only while it is true.
	 */
	private boolean mSurfaceReady = false;
	/**
	 * True once addLogo has started the timer; resetLogo and view detach clear it so the next
	 * accepted addLogo restarts the timer.
	 */
	private boolean isInit = false;
	private boolean mIsDrawing = false;
	/**
	 * Chosen by downloadLogo and read by the timer, the redraw paths and the removal paths.
	 */
	private DynamicsLogo mCurrentDynamicsInfos;//当前台标
	/**
	 * Parsed descriptions are kept for this object's lifetime, so a repeated vid and URL reuse the
	 * parsed scenes and their image views.
	 */
	private HashMap<String, DynamicsLogo> mDynamicsLogoInfoList = new HashMap<String, DynamicsLogo>();
	/**
	 * Set by event 107 when a definition switch starts; while set, event 103 keeps the old clock
	 * and the next 2001 skips its reset.
	 */
	private boolean mIsSwitchDefn = false;
	/**
	 * Index of the current animation loop, compared with each scene's start and end.
	 */
	private int mRepeatCount = 0;
	/**
	 * Used as the clock origin when runmode is 2.
	 */
	private long mCurrentTime = 0;//本地计时起点
	
	private Context mContext;
	private  TVK_IMediaPlayer tvk_iMediaPlayer ;
	/**
	 * 500 ms poll; created by startTimer and cancelled by stopTimer, resetLogo and view detach.
	 */
	private Timer mLogoTimer = null;
	/**
	 * Set when logoShowSurface cannot draw; surfaceCreated clears it.
	 */
	private boolean needdraw = false;
			
	/**
	 * Results are ignored; logoShowSurface reads the bitmap from the scene's LogoImageView.
	 */
	private LogoMgr.IDownloadImgCallback callback = new LogoMgr.IDownloadImgCallback() {
		@Override
		public void onSucess(Bitmap bp) {
		}

		@Override
		public void onFailure(int errcode) {
		}
	};

	private static final int DRAW_LOGO_SURFACE = 1;
	
	/**
	 * EventHandler runs all message work on this pooled thread.
	 */
	private HandlerThread mDrawThread = null;
	private EventHandler mDynamicsLogoHandler;
	/**
	 * Message codes; they share values 1 to 5 with the LOGO_SHOW_* states but are a separate set.
	 */
	private static final int LOGO_DOWNLOAD = 1;
	private static final int LOGO_REFRESH = 2;
	private static final int LOGO_SHOW_IDLE = 1;
	private static final int LOGO_SHOW_PREPARING = 2;
	private static final int LOGO_SHOW_FINISHED = 3;
	private static final int LOGO_SHOW_STOP = 4;
	private static final int LOGO_SHOW_RELEASE = 5;
	private static final int LOGO_RESET = 3;	
	private static final int LOGO_SETMODE = 4;
	private static final int LOGO_RELEASE = 5;	
	private static final int LOGO_REDRAW = 6;
	private static final int LOGO_UPDATE_VIEW = 7;
	/**
	 * Video size from the last accepted addLogo; calculate scales from it.
	 */
	private int mvideoW;
	private int mvideoH;
	/**
	 * View size recorded after the last redraw; addLogo compares against it, and zeroing it forces
	 * the next addLogo through.
	 */
	private int mviewW;
	private int mviewH;
	/**
	 * Layout mode from setXYaxis, used by calculate.
	 */
	private int mType;
	
	/**
	 * Payload of a LOGO_DOWNLOAD message.
	 */
	private class LogoInfo {
		private String mVid;
		private String mActionUrl;
	}

	/**
	 * Placement in view pixels: mRightX is the margin from the right edge, mRightY the margin from
	 * the top, mAlpha a percentage.
	 */
	private class LogoShowInfo {
		private float mRightX = 0;
		private float mRightY = 0;
		private float mWidth = 0;
		private float mHeight = 0;
		private int mAlpha = 0;
	}

	/**
	 * 构造方法
	 * @param context
	 * @param player
	 */
	public DynamicsLogoMgr(Context context,TVK_IMediaPlayer player) {
		mContext = context;
		this.tvk_iMediaPlayer = player;		
	}
	
	/**
	 * 下载动态台标
	 */
	public void downloadLogo(String url, String vid) {
		// With no URL there is no dynamic logo, and mCurrentDynamicsInfos keeps its previous
		// value.
		if (TextUtils.isEmpty(url)) {
			return;
		}

		/**
		 * 判断缓存里是否存在
		 */
		if ((mDynamicsLogoInfoList != null)&& (mDynamicsLogoInfoList.containsKey(vid+Utils.getMd5(url)))) {		
			mCurrentDynamicsInfos = mDynamicsLogoInfoList.get(vid+Utils.getMd5(url));
			return;
		}

		String ret = null;
		try {
			// The disk cache is checked first; only an empty entry triggers a network fetch, whose
			// text is stored under the same key.
			LocalCache cache = LocalCache.get(mContext);
			if (cache != null) {
				ret = cache.getAsString(vid+Utils.getMd5(url));
				if (TextUtils.isEmpty(ret)) {
					ret = HttpApi.fetchOnlyTextFromUrl(url);
					cache.put(vid+Utils.getMd5(url), ret);
				}
			}

			// ret stays null when LocalCache.get returns null, and then nothing is parsed.
			if (ret != null) {
				JSONObject mJsonDynamicsLogoInfo = new JSONObject(ret);
				if (mJsonDynamicsLogoInfo != null) {
					DynamicsLogo dynamicsLogoInfo = new DynamicsLogo();
					// Optional top-level keys; an absent one leaves the DynamicsLogo default.
					if (mJsonDynamicsLogoInfo.has("runmod")) {
						dynamicsLogoInfo.setRunmode(mJsonDynamicsLogoInfo.optInt("runmod"));
					}
					if (mJsonDynamicsLogoInfo.has("duration")) {
						int currentDuration = mJsonDynamicsLogoInfo.optInt("duration", 0);
						dynamicsLogoInfo.setDuration(currentDuration);
					}
					if (mJsonDynamicsLogoInfo.has("start")) {
						int currentStartTime = mJsonDynamicsLogoInfo.optInt("start", 0);
						dynamicsLogoInfo.setStartTime(currentStartTime);
					}			
					if (mJsonDynamicsLogoInfo.has("rw")) {
						int currentScale = mJsonDynamicsLogoInfo.optInt("rw", 0);
						dynamicsLogoInfo.setScale(currentScale);
					}
					if (mJsonDynamicsLogoInfo.has("repeat")) {
						int currentRepeat = mJsonDynamicsLogoInfo.optInt("repeat", 0);
						dynamicsLogoInfo.setRepeat(currentRepeat);
					}			

					// getJSONArray throws JSONException when "scenes" is absent; the catch below
					// logs it, nothing enters the map and the current description is unchanged.
					JSONArray currentSencesInformation = mJsonDynamicsLogoInfo.getJSONArray("scenes");
					if (currentSencesInformation != null) {
						for (int i = 0; i < currentSencesInformation.length(); i++) {
							DynamicsLogo.Scenes scenes = new DynamicsLogo.Scenes();
							if (currentSencesInformation.getJSONObject(i).has(
								"in")) {
								int sceneStartTime = currentSencesInformation
										.getJSONObject(i).optInt("in", 0);
								scenes.setInTime(sceneStartTime);
							}
							if (currentSencesInformation.getJSONObject(i).has(
								"out")) {
								int sceneEndTime = currentSencesInformation
										.getJSONObject(i).optInt("out", 0);
								scenes.setOutTime(sceneEndTime);
							}
							if (currentSencesInformation.getJSONObject(i).has(
								"start")) {
								scenes.setStart(currentSencesInformation
										.getJSONObject(i).optInt("start"));
							}
							if (currentSencesInformation.getJSONObject(i).has(
								"end")) {
								scenes.setEnd(currentSencesInformation
										.getJSONObject(i).optInt("end"));
						
							}

							if (currentSencesInformation.getJSONObject(i).has(
									"wi")) {
								JSONArray logoInfoArray= currentSencesInformation
										.getJSONObject(i).getJSONArray("wi");
								// Every entry of "wi" writes into this one Logo, so a later
								// entry's fields replace an earlier entry's and each scene gets a
								// single image.
								Logo logo = new Logo();
								for (int j = 0; j < logoInfoArray.length(); j++) {
									if (logoInfoArray.getJSONObject(j).has("id")) {
										int id = logoInfoArray.getJSONObject(j).optInt("id", 0);
										logo.setId(id);
									}
									if (logoInfoArray.getJSONObject(j).has("x")) {
										int x_axia = logoInfoArray
												.getJSONObject(j)
												.optInt("x", 0);
										logo.setX(x_axia);
									}
									if (logoInfoArray.getJSONObject(j).has("y")) {
										int y_axia = logoInfoArray
												.getJSONObject(j)
												.optInt("y", 0);
										logo.setY(y_axia);
									}
									if (logoInfoArray.getJSONObject(j).has("w")) {
										int width = logoInfoArray
												.getJSONObject(j)
												.optInt("w", 0);
										logo.setWidth(width);
									}
									if (logoInfoArray.getJSONObject(j).has("h")) {
										int heigth = logoInfoArray
												.getJSONObject(j)
												.optInt("h", 0);
										logo.setHeigth(heigth);
									}
									if (logoInfoArray.getJSONObject(j).has("a")) {
										int alpha = logoInfoArray
												.getJSONObject(j).optInt("a", 0);
										logo.setAlpha(alpha);
									}
									if (logoInfoArray.getJSONObject(j).has("md5")) {
										String md5 = logoInfoArray
												.getJSONObject(j).getString(
														"md5");
										logo.setMd5(md5);
									}
									if (logoInfoArray.getJSONObject(j).has("url")) {
										String url_1 = logoInfoArray
												.getJSONObject(j).getString(
														"url");
										logo.setLogoUrl(url_1);
									}
								}	
								scenes.setLogoInfo(logo);
								// Each scene owns its view; logoShowSurface later skips a scene
								// whose view has no bitmap yet.
								LogoImageView imageview = new LogoImageView(mContext);
								scenes.setmImageView(imageview);
								ImageMgr mImageMgr = new ImageMgr(
										mContext, callback,imageview);
								mImageMgr.execute(logo.getLogoUrl(),
										logo.getLogoHttpsUrl(),
										logo.getMd5(),
										String.valueOf(logo
												.getId()));					
							}	
							dynamicsLogoInfo.addScenes(scenes);
					}
					}

					// Stored and made current only if absent, matching the early return above.
					if (mDynamicsLogoInfoList != null) {
						if (!mDynamicsLogoInfoList.containsKey(vid+Utils.getMd5(url))) {
							mDynamicsLogoInfoList.put(vid+Utils.getMd5(url), dynamicsLogoInfo);
							mCurrentDynamicsInfos = dynamicsLogoInfo;
						}
					}
				}
			}
		} catch (Exception ex) {
			QLogUtil.printTag(FILENAME, 0, 40, TAG, "download logo ex:"+ ex.toString());
		}
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		// Only for a SurfaceView display: a transparent SurfaceView is added on the main thread,
		// ordered as a media overlay above the video.
		if(((IVideoViewBase)mViewGroup).getCurrentDisplayView() instanceof SurfaceView )
		{
			ThreadUtil.postRunnableOnMainThread(new Runnable() {
				@Override
				public void run() {
					try{
						mBlankSurface = new SurfaceView(mContext);
						mBlankSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
	
						mBlankSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
							public void surfaceCreated(SurfaceHolder holder) {						
								mSurfaceReady = true;
								if(needdraw){
									needdraw = false;
								}
							}
							public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {	//手动旋转画面，surfaceDestroy和surfaceCreate不会被回调， surfaceChanged会被调用。
									if(mDynamicsLogoHandler!=null){
										// Rotation calls only surfaceChanged; replacing the
										// pending redraw means a burst of changes yields one
										// redraw 300 ms after the last.
										mDynamicsLogoHandler.removeMessages(LOGO_REDRAW);
										mDynamicsLogoHandler.sendEmptyMessageDelayed(LOGO_REDRAW, 300);	
										mLogoShowState = LOGO_SHOW_PREPARING;
									}
							}
							public void surfaceDestroyed(SurfaceHolder holder) {
								mSurfaceReady = false;
							}
						});
						
						QLogUtil.printTag(FILENAME, 0, 40, TAG, "initview ");
						FrameLayout.LayoutParams mViewParas = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
						if (mViewGroup!= null) {
							// Removing first avoids adding the same surface twice; zeroing the
							// stored view size makes the next addLogo pass its unchanged check.
							mViewGroup.removeView(mBlankSurface);	
							mviewW = 0;	
							mviewH = 0;
						}
						mViewGroup.addView(mBlankSurface,mViewParas);	
						mBlankSurface.setZOrderMediaOverlay(true);
					}catch(Exception e){
						return;
					}
				}
			});
		}
	}
	
	/**
	 * 添加台标
	 */
	public void addLogo(int w, int h, ViewGroup mediaParent) {
		if (mediaParent == null) {
			QLogUtil.printTag(FILENAME, 0, 10, TAG, "addLogo, size invalid");
			return;
		}
		if (w <= 0 || h <= 0 || mediaParent.getHeight()<=0 || mediaParent.getWidth()<=0) {
			QLogUtil.printTag(FILENAME, 0, 10, TAG, "addLogo, size invalid");
			return;
		}
		
		// Skips when nothing has changed since the last shown logo: same view size, video size and
		// parent.
		if(isLogoShow&&mediaParent.getWidth()==mviewW&&mediaParent.getHeight()==mviewH&& w== mvideoW&& h == mvideoH&&mViewGroup==mediaParent){
			QLogUtil.printTag(FILENAME, 0, 10, TAG, "addLogo, size invalid, not equal");
			return;
		}
		
		else if(mLogoShowState == LOGO_SHOW_PREPARING
				||mLogoShowState == LOGO_SHOW_RELEASE
				||mLogoShowState == LOGO_SHOW_STOP)
		{
			// Reached while a redraw is pending (2) or after stop or release (4, 5).
			QLogUtil.printTag(FILENAME, 0, 10, TAG, "addLogo, state error: "+mLogoShowState);
			return;
		}
		else
		{
			mvideoW = w;
			mvideoH = h;
			mViewGroup = mediaParent;
			// The timer starts once per init cycle.
			if(!isInit){
				isInit = true;
				startTimer();
			}
			mLogoShowState = LOGO_SHOW_PREPARING;
			// Until this redraw runs, the state stays 2 and further addLogo calls are refused.
			mDynamicsLogoHandler.sendEmptyMessageDelayed(LOGO_REDRAW, 300);
		}		
	}
	
	/**
	 *	重绘台标
	 */
	private void reDrawLogo()
	{
		// The redraw touches views, so it is posted to the main thread; it uses
		// mCurrentDynamicsInfos as it is when the runnable runs.
		ThreadUtil.postRunnableOnMainThread(new Runnable() {
			public void run() {
				logoShowImageView(mCurrentDynamicsInfos);
				if(mViewGroup != null){
					// Recorded for addLogo's unchanged-size check.
					mviewW = mViewGroup.getWidth();
					mviewH = mViewGroup.getHeight();
				}
			}
		});
	}
	
	/**
	 *	查询时间
	 */
	private void startTimer(){
		try{
			if(mLogoTimer == null){
				mLogoTimer = new Timer();
				// First run is immediate, then every 500 ms on the Timer's own thread.
				mLogoTimer.schedule(new TimerTask() {
			            @Override
			            public void run() {
			            	long currentMilSeconds = 0;
			            	if(mCurrentDynamicsInfos != null && tvk_iMediaPlayer != null){
			            		// Runmode 2 times the logo by wall clock since event 103; other
			            		// modes follow the player position.
			            		if(mCurrentDynamicsInfos.getRunmode() != 2)
				         	    	currentMilSeconds = tvk_iMediaPlayer.getCurrentPostion();
			            		else
				            		currentMilSeconds = (System.currentTimeMillis()- mCurrentTime);
			            	}
			            	
							// Repeat 0 means loop forever; otherwise the logo lives until repeat ×
							// duration plus 10 ms, e.g. repeat 3 and duration 5000 keep this
							// branch up to 15010 ms.
							if(tvk_iMediaPlayer != null
									&& mDynamicsLogoInfoList != null && mDynamicsLogoInfoList.size() >= 0
									&& mCurrentDynamicsInfos != null
									&& (mCurrentDynamicsInfos.getRepeat() == 0
									|| (currentMilSeconds - mCurrentDynamicsInfos.getRepeat()*mCurrentDynamicsInfos.getDuration()) <= 10)) {
								// Position within the current loop of the animation, e.g. 2300 ms
								// with a duration of 1000 gives 300. A duration of 0 leaves the
								// position unwrapped.
								long position = currentMilSeconds;
								if (mCurrentDynamicsInfos.getDuration() > 0)
									position = position % mCurrentDynamicsInfos.getDuration();
								for (int i = 0; i < mCurrentDynamicsInfos.getScenes().size(); i++) {
									// A scene triggers a redraw when position is less than 500 ms
									// past its in or out time, the same span as the timer period,
									// so each boundary falls on about one tick; e.g. in = 2000
									// matches positions 2000 to 2499. One redraw handles every
									// scene, so the loop stops at the first match.
									if ((position >= mCurrentDynamicsInfos.getScenes().get(i).getInTime() && (position-mCurrentDynamicsInfos.getScenes().get(i).getInTime()) < 500)
											||(position-mCurrentDynamicsInfos.getScenes().get(i).getOutTime()>= 0 && (position-mCurrentDynamicsInfos.getScenes().get(i).getOutTime()) < 500)) {//进入动态台标的入点或者出点
										mDynamicsLogoHandler.removeMessages(LOGO_REDRAW);
										mDynamicsLogoHandler.sendEmptyMessage(LOGO_REDRAW);	
										return;
									}
								}
							} else {//超过重复次数或数据不可用，移除台标
								// Also reached when there is no description or player;
								// mDynamicsLogoHandler must already exist here.
								mDynamicsLogoHandler.removeMessages(LOGO_REDRAW);
								ThreadUtil.postRunnableOnMainThread(new Runnable() {
						        	@Override
									public void run() {
										logoRemove(mCurrentDynamicsInfos);
									}
						        });
							}
			            }
			        },0,500);
			}
		}catch(OutOfMemoryError e){
			return;
		} 
	}
	
	/**
	 *	停止定时器
	 */
	private void stopTimer(){
		if(mLogoTimer != null){
			mLogoTimer.cancel();
			mLogoTimer = null;
		}
	}
	
	/**
	 *	从画布上移除台标，定时器查询时间和重复次数时使用
	 */
	private void logoRemove(DynamicsLogo dynamicsLogo){
		// Detaches every scene view of the given description; the caller posts this to the main
		// thread.
		if(dynamicsLogo==null)return;
		ArrayList<DynamicsLogo.Scenes> currentSencesInformation = dynamicsLogo.getScenes();
		if(currentSencesInformation == null||currentSencesInformation.size()<=0)return;
		
		try{
			for (int i = 0; i < currentSencesInformation.size(); i++) {				
				// A null mViewGroup raises NullPointerException, which the catch below swallows.
				mViewGroup.removeView(currentSencesInformation.get(i).getmImageView());								
			}
		}catch(Exception e) {
		}catch(OutOfMemoryError e){			
		}
	}
	
	/**
	 * 台标数据计算
	 */
	private LogoShowInfo calculate(Logo logo, int datascale) {
		// Turns a logo's design values into view pixels from the video size, the view size,
		// datascale (the rw value) and mType; returns null only for a null logo.
		float RadioW = 0;
		float RadioH = 0;
		float R = 0;
		float mScale = 0;
		float mRightX = 0;
		float mRightY = 0;
		float mWidth = 0;
		float mHeight = 0;
		int mAlpha = 0;
		LogoShowInfo currentShowInfos = new LogoShowInfo();
		if (logo == null) {
			currentShowInfos = null;
		} else {
			// With an unknown video size every output stays 0, giving a zero-sized, fully
			// transparent placement.
			if (mvideoH > 0 && mvideoW > 0 && logo != null) {
				// Video-to-view scale along each axis; 1280x720 in a 1920x1080 view gives 1.5 for
				// both.
				RadioW = (float) mViewGroup.getWidth() / mvideoW;// 显示区域和视频实际尺寸之比
				RadioH = (float) mViewGroup.getHeight() / mvideoH;

				// Logo values are in units where the video's short side equals datascale: 720-line
				// video with rw 720 gives R = 1, with rw 360 gives R = 2.
				if (mvideoH > mvideoW) {
					R = (float) mvideoW / datascale;// 按照视频短边适配台标
				} else{
					R = (float) mvideoH / datascale;
				}
				
				// Taken when the view is relatively wider than the video; mType then selects how
				// positions are scaled.
				if((RadioW - RadioH)> 0.001){//考虑拉伸因子 变形的情况
					mAlpha = logo.getAlpha();
					if(mType == 6){//使用拉伸前的比例和位置数据信息
						// This simplifies to mvideoH / mvideoW, e.g. 0.5625 for 1920x1080, and it
						// scales both the sizes and the centred horizontal offset.
						mScale = mViewGroup.getHeight()/((float) mvideoW/mvideoH* mViewGroup.getHeight());//拉伸因子(0-1之间）
						mWidth = logo.getWidth()*RadioH*R*mScale;
						mHeight = logo.getHeigth()*RadioH*R*mScale;
						mRightX = (mViewGroup.getWidth()-mvideoW*RadioH*mScale)/2+logo.getX()*RadioH*R*mScale;
						mRightY = logo.getY()*RadioH*R*mScale;
					}else if(mType == 2){//右上	
						// Width ratio and no bar offset, so the margins are measured from the
						// view's own right and top edges.
						mWidth = logo.getWidth()*RadioW*R;
						mHeight = logo.getHeigth()*RadioW*R;
						mRightX = logo.getX()*RadioW*R;
						mRightY = logo.getY()*RadioW*R;
					}else{//左上左下
						mWidth = logo.getWidth()*RadioH*R;
						mHeight = logo.getHeigth()*RadioH*R;
						// Adds the side bar width (viewW - videoW*RadioH)/2; 1280x720 in 2400x1080
						// gives RadioH 1.5 and bars of 240, so x = 20 with R = 1 becomes a right
						// margin of 270.
						mRightX = (mViewGroup.getWidth()-mvideoW*RadioH)/2+logo.getX()*RadioH*R;
						mRightY = logo.getY()*RadioH*R;
					}
				}else{
					mWidth = logo.getWidth()*RadioW*R;// 台标实际宽度 = 台标规划尺寸w * 实际尺寸/视频尺寸w
					mHeight = logo.getHeigth()*RadioW*R;
					mAlpha = logo.getAlpha();
					mRightX = logo.getX()*RadioW*R;
					// 1280x720 in a 1920x1200 view: RadioW 1.5 and (1200 - 1080)/2 = 60 added to
					// the scaled y.
					mRightY = logo.getY()*RadioW*R+(mViewGroup.getHeight()-mvideoH*RadioW)/2;// 若显示区域和视频等比缩放，则无偏移量
				}
			}
			currentShowInfos.mAlpha = mAlpha;
			currentShowInfos.mHeight = mHeight;
			currentShowInfos.mWidth = mWidth;
			currentShowInfos.mRightX = mRightX;
			currentShowInfos.mRightY = mRightY;
		}
		
		return currentShowInfos;
	}
	
	/**
	 * Places each scene's LogoImageView for the current loop position: scenes inside their in/out
	 * span and loop range are attached or moved and faded in, all others are detached. Runs on the
	 * main thread via reDrawLogo.
	 */
	private void logoShowImageView(DynamicsLogo dynamicsLogo){
		if(dynamicsLogo!=null){
			ArrayList<DynamicsLogo.Scenes> currentSencesInformation = dynamicsLogo.getScenes();
			if(currentSencesInformation != null&&currentSencesInformation.size()>0){
				int j=0;
				
				try{			
					long position = 0;
					int nextDelay = 0;
								
					if(tvk_iMediaPlayer != null){
						long currentMilSeconds;
						if(mCurrentDynamicsInfos.getRunmode() != 2)
		            	currentMilSeconds = tvk_iMediaPlayer.getCurrentPostion();
		            	else
		                	currentMilSeconds = (System.currentTimeMillis()- mCurrentTime);
						// Past the repeat limit, all scene views are detached first.
						if (mCurrentDynamicsInfos.getRepeat() != 0&&currentMilSeconds >(mCurrentDynamicsInfos.getDuration()*mCurrentDynamicsInfos.getRepeat())) {// 超过重复次数
							for (j = 0; j < currentSencesInformation.size(); j++) {
								mViewGroup.removeView(currentSencesInformation.get(j).getmImageView());
							}					
						} 
						
						// Offset inside the current loop; 12300 ms with duration 5000 gives
						// position 2300 and loop 2. A zero duration throws ArithmeticException,
						// caught below, leaving the views as they are.
						position = currentMilSeconds%mCurrentDynamicsInfos.getDuration();
						// The int cast applies to the elapsed time before the division.
						mRepeatCount = (int) currentMilSeconds/mCurrentDynamicsInfos.getDuration();
					}
					
					for (int scenesNum = 0; scenesNum < currentSencesInformation.size(); ++scenesNum) {
						// The bounds are strict, so a scene is not shown at exactly its in or out
						// time.
						if(currentSencesInformation.get(scenesNum).getInTime() < position && currentSencesInformation.get(scenesNum).getOutTime() > position){//position在入点和出点之间
							int tmpDelay = (int) (currentSencesInformation.get(scenesNum).getOutTime() - (int) position);
							if (tmpDelay > 0 && (tmpDelay < nextDelay || nextDelay == 0)) {// 计算下一个定时时间
								nextDelay = tmpDelay;				
							}
							// A scene shows in loops start to end - 1, or in every loop when end
							// is 0; start 1 and end 3 show it in the second and third pass.
							if((mRepeatCount >= currentSencesInformation.get(scenesNum).getStart()&&mRepeatCount < currentSencesInformation.get(scenesNum).getEnd())||currentSencesInformation.get(scenesNum).getEnd() == 0){//重复方式覆盖						
								Logo logo = currentSencesInformation.get(scenesNum).getLogoInfo();
								LogoShowInfo tmp = calculate(logo,dynamicsLogo.getScale());
								FrameLayout.LayoutParams viewparas = new FrameLayout.LayoutParams(
										(int) tmp.mWidth, (int) tmp.mHeight); 
								// With right|top gravity, mRightX acts as a right margin and
								// mRightY as a top margin.
								viewparas.setMargins(0, (int) (tmp.mRightY), (int) (tmp.mRightX), 0);
								viewparas.gravity = Gravity.RIGHT | Gravity.TOP;
								// A new Timer per shown scene runs the fade-in every 20 ms and
								// cancels itself after a few ticks.
								Timer mtimer = new Timer();
								mtimer.scheduleAtFixedRate(new SelfTimerTask(currentSencesInformation.get(scenesNum).getmImageView(),tmp.mAlpha,mtimer),0, 20);
								QLogUtil.printTag(FILENAME, 0, 40, TAG, "logoW="+tmp.mWidth+"::"+"logoH"+tmp.mHeight+"x="+tmp.mRightX+"y="+tmp.mRightY);
								// An attached view only gets new layout params; a detached one is
								// added with them.
								if(currentSencesInformation.get(scenesNum).getmImageView().getParent()!=null){
									currentSencesInformation.get(scenesNum).getmImageView().setLayoutParams(viewparas);
								}else{
									mViewGroup.removeView(currentSencesInformation.get(scenesNum).getmImageView());
									mViewGroup.addView(currentSencesInformation.get(scenesNum).getmImageView(),viewparas);	
								}
														
							}else{
								mViewGroup.removeView(currentSencesInformation.get(scenesNum).getmImageView());
							}
							
						}else{
							QLogUtil.printTag(FILENAME, 0, 40, TAG, "logo remove");
							mViewGroup.removeView(currentSencesInformation.get(scenesNum).getmImageView());
						}
					}
				} catch(Exception ex){
				} catch(OutOfMemoryError ex){			
				}	
			}
		}
		// Set even when drawing failed or nothing was shown, which lets addLogo accept later calls
		// and arms its unchanged-size check.
		mLogoShowState = LOGO_SHOW_FINISHED;
		isLogoShow = true;
		QLogUtil.printTag(FILENAME, 0, 40, TAG, "logoShowImageView, done ");
	}
	
	/**
	 * 台标绘制
	 */
	private void logoShowSurface(DynamicsLogo dynamicsLogo) {						
		// Draws only with a ready surface, a state other than 4 or 5, and a description; otherwise
		// needdraw is set.
		if(mSurfaceReady&&mLogoShowState != LOGO_SHOW_STOP&&mLogoShowState != LOGO_SHOW_RELEASE&&mBlankSurface!=null&&dynamicsLogo!=null){
			ArrayList<DynamicsLogo.Scenes> currentSencesInformation = dynamicsLogo.getScenes();
			if(currentSencesInformation != null&&currentSencesInformation.size()>0){
				int j=0;
				try {			
					long position = 0;
					int nextDelay = 0;
								
					if(tvk_iMediaPlayer != null){
						long currentMilSeconds;
						if(mCurrentDynamicsInfos.getRunmode() != 2)
		            	currentMilSeconds = tvk_iMediaPlayer.getCurrentPostion();
		            	else
		                	currentMilSeconds = (System.currentTimeMillis()- mCurrentTime);
						if (mCurrentDynamicsInfos.getRepeat() != 0&&currentMilSeconds >(mCurrentDynamicsInfos.getDuration()*mCurrentDynamicsInfos.getRepeat())) {// 超过重复次数
							for (j = 0; j < currentSencesInformation.size(); j++) {
								mViewGroup.removeView(currentSencesInformation.get(j).getmImageView());
							}					
						} 
						
						position = currentMilSeconds%mCurrentDynamicsInfos.getDuration();
						mRepeatCount = (int) currentMilSeconds/mCurrentDynamicsInfos.getDuration();
					}
					
					// lockCanvas can return null when the surface is not valid; then nothing is
					// drawn or posted.
					Canvas tempCanvas =  mBlankSurface.getHolder().lockCanvas();					
					if(tempCanvas != null){
						// 绘图
						Paint paint = new Paint();
						// CLEAR wipes the previous frame to transparent before the scenes are
						// drawn again.
						paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
						tempCanvas.drawPaint(paint);
						paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

						for (int scenesNum = 0; scenesNum < currentSencesInformation.size(); ++scenesNum) {
							if(currentSencesInformation.get(scenesNum).getInTime() < position && currentSencesInformation.get(scenesNum).getOutTime() > position){//position在入点和出点之间
								int tmpDelay = (int) (currentSencesInformation.get(scenesNum).getOutTime() - (int) position);
								if (tmpDelay > 0 && (tmpDelay < nextDelay || nextDelay == 0)) {// 计算下一个定时时间
									nextDelay = tmpDelay;						
								}
								if((mRepeatCount >= currentSencesInformation.get(scenesNum).getStart()&&mRepeatCount < currentSencesInformation.get(scenesNum).getEnd())||currentSencesInformation.get(scenesNum).getEnd() == 0){
									Logo currentlogo = currentSencesInformation.get(scenesNum).getLogoInfo();
									LogoShowInfo currentlogoshowinfo = calculate(currentlogo,dynamicsLogo.getScale());
									Bitmap mBitmap = currentSencesInformation.get(scenesNum).getmImageView().getmBitmap();
									if(mBitmap != null)//LOGO DECODE SUCCESS
									{
										Rect src = new Rect(0,0,mBitmap.getWidth(),mBitmap.getHeight());
										// Turns the margins into a rectangle: left = viewW -
										// mRightX - mWidth, right = viewW - mRightX; viewW 1920,
										// margin 30 and width 150 give 1740 to 1890.
										Rect dest = new Rect((int) (mViewGroup.getWidth()-currentlogoshowinfo.mRightX-currentlogoshowinfo.mWidth),(int) (currentlogoshowinfo.mRightY),(int) (mViewGroup.getWidth()-currentlogoshowinfo.mRightX),(int) (currentlogoshowinfo.mRightY+currentlogoshowinfo.mHeight));
										QLogUtil.printTag(FILENAME, 0, 40, TAG, "logoW="+(int) (mViewGroup.getWidth()-currentlogoshowinfo.mRightX-currentlogoshowinfo.mWidth)+"::"+"logoH"+(int) (currentlogoshowinfo.mRightY)+"HH="+(int) (mViewGroup.getWidth()-currentlogoshowinfo.mRightX)+"ww="+(int) (currentlogoshowinfo.mRightY+currentlogoshowinfo.mHeight));
										Paint paint1 = new Paint();								
										// The alpha percentage maps to 0-255; 50 gives 127.
										paint1.setAlpha((currentlogoshowinfo.mAlpha*255)/100);
										paint1.setFilterBitmap(true);
										tempCanvas.drawBitmap( currentSencesInformation.get(scenesNum).getmImageView().getmBitmap(), src, dest, paint1);
									}
									
								}
							}
						}		
						mBlankSurface.getHolder().unlockCanvasAndPost(tempCanvas);
						mIsDrawing = false;
					}
					
				} catch (Throwable t) {
					QLogUtil.printTag(FILENAME, 0, 40, TAG, t.toString());
				}
			}
		}else{
			needdraw = true;	
		}
	
		mLogoShowState = LOGO_SHOW_FINISHED;
		isLogoShow = true;
		QLogUtil.printTag(FILENAME, 0, 40, TAG, "logoShowSurface, done ");
	}
	
	/**
	 * 重置动态台标，并释放资源
	 */
	public void resetLogo() {
		 // Runs on the handler thread: flags and timer are cleared at once, while view removal and
		 // release() are posted to the main thread.
		 isLogoShow = false;
		 mLogoShowState = LOGO_SHOW_STOP;
		 needdraw = false;
		 mType = 0;
		 if(mLogoTimer != null){
			 mLogoTimer.cancel();
			 mLogoTimer = null;
		 }
		 ThreadUtil.postRunnableOnMainThread(new Runnable() {
        	@Override
			public void run() {
        		try{
	        		if(mViewGroup != null){
	        			if(mCurrentDynamicsInfos !=null&&mCurrentDynamicsInfos.getScenes()!=null){
		        			for (int i = 0; i < mCurrentDynamicsInfos.getScenes().size(); i++){
		        				if(mViewGroup != null){
		        					mViewGroup.removeView(mCurrentDynamicsInfos.getScenes().get(i).getmImageView());
		        				}
		        			}	        				
	        			}
	        			mviewW = 0;
	    				mviewH = 0;	        			
	        		}
					// release() runs whether or not removal threw, so the state ends at 5 in both
					// cases.
					release();
        		}catch(Exception ex){
					release();
        		}
    			// Cleared so that the next accepted addLogo starts a new timer.
    			isInit = false;
			}
        });
	}
	
	/**
	 * After this, addLogo returns early until a redraw sets state 3, and the redraw paths need a
	 * view group again through event 3000 or 3002.
	 */
	private void release() {
		mViewGroup = null;
		mBlankSurface = null;
		mLogoShowState = LOGO_SHOW_RELEASE;
		mIsSwitchDefn = false;
		mRepeatCount = 0;
		mCurrentTime = 0;
		HandlerThreadPool.getInstance().recycle(mDrawThread,mDynamicsLogoHandler);
		stopTimer();
	}

	/**
	 * For a view wider than the video, 6 and 2 have their own formulas in calculate; other values
	 * centre the logo with side bars.
	 */
	public  void setXYaxis(int type){
		mType = type;
	}	
	
	private void initHandlerThread(){
		try{
			// Obtains the pool thread once; while mDrawThread is set, later calls keep the
			// existing thread and handler.
			if (mDrawThread == null) {
		       mDrawThread =  HandlerThreadPool.getInstance().obtain("TVK_Dynamics_logo");      
		       mDynamicsLogoHandler = new EventHandler(mDrawThread.getLooper());
			}
		}catch(OutOfMemoryError e){
			return;
		}
	}
	
	/**
	 * Replaces the context used for LocalCache and for new logo views.
	 */
	public void init(Context context) {
		mContext = context;
	}
	
	/**
	 * Fades a logo view in over a few timer ticks, touching the view on the main thread each time.
	 */
	private class SelfTimerTask extends TimerTask {
		private ImageView mImageView;
    	private int mAlpha;
    	private int mCurrentAlpha = 1;
    	private static final int mCount = 2;
    	private Timer mCurrentTimer = null;
    	public SelfTimerTask(ImageView imageview, int alpha,Timer mTimer) {
    		mImageView = imageview;
    		// Percent alpha scaled to about 0-250; 80 gives 200, which the ticks apply as 100,
    		// then 200.
    		mAlpha = alpha*250/100;
    		mCurrentTimer = mTimer;  		
    	}
    	
        @Override
        public void run() {
        	ThreadUtil.postRunnableOnMainThread(new Runnable() {
            	@Override
    			public void run() {
            		// The counter runs 1, 2, then 3 exceeds mCount and cancels the timer, so the
            		// fade has two steps about 20 ms apart.
            		if(mCurrentAlpha > mCount && mCurrentTimer != null){
    					mCurrentTimer.cancel();
    					QLogUtil.printTag(FILENAME, 0, 40, TAG, "logo timer canceld");
    				} else {
    					// setAlpha(int) below API 16, setImageAlpha from 16 on.
    					if (Build.VERSION.SDK_INT < 16) {
    						if(mAlpha > 0)
    							mImageView.setAlpha(mAlpha * mCurrentAlpha / mCount);
    					} else {
    						if(mAlpha > 0)
								mImageView.setImageAlpha(mAlpha * mCurrentAlpha / mCount);
    					}
    					// Increments even when mAlpha is 0, so the timer still stops after the
    					// same number of ticks.
    					mCurrentAlpha++;
    				}
    			}
            });
        }
    }

	public interface IDownloadImgCallback {
		void onSucess(Bitmap bitmap);

		void onFailure(int errcode);
	}

	/**
	 * Runs on the pooled draw thread; each case maps one code sent by onEvent to a method.
	 */
	private class EventHandler extends Handler {

		public EventHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGO_DOWNLOAD:
				downloadLogo(((LogoInfo)msg.obj).mActionUrl,((LogoInfo)msg.obj).mVid);
				break;
			case LOGO_REFRESH:
				// arg1 and arg2 carry the video width and height, obj the parent view group.
				addLogo(msg.arg1, msg.arg2, (ViewGroup) msg.obj);
				break;
			case LOGO_RESET:
					resetLogo();
				break;
			case LOGO_SETMODE:		
				setXYaxis(msg.arg1);
				break;	
			case LOGO_RELEASE:		
				release();
				break;
			case 	LOGO_REDRAW:
				reDrawLogo();
				break;
			case 	LOGO_UPDATE_VIEW:
				// A null object detaches: on the main thread the logo views are removed, the view
				// group is dropped and the timer is cancelled.
				if(msg.obj==null){
					ThreadUtil.postRunnableOnMainThread(new Runnable() {
			        	@Override
						public void run() {
			        		try{
				        		if(mViewGroup != null){
				        			if(mCurrentDynamicsInfos !=null&&mCurrentDynamicsInfos.getScenes()!=null){
					        			for (int i = 0; i < mCurrentDynamicsInfos.getScenes().size(); i++){
					        				if(mViewGroup != null){
					        					mViewGroup.removeView(mCurrentDynamicsInfos.getScenes().get(i).getmImageView());
					        				}
					        			}	        				
	        				  		}
				        			mViewGroup = null;	
				        			if(mLogoTimer != null){
				    					mLogoTimer.cancel();
				    					mLogoTimer = null;
				    				}
				        			mviewW = 0;
				    				mviewH = 0;			        			
				        		}
				    			isInit = false;
			        		}catch(Exception ex){
				    			return;
				    		}								
						}
			        });
				}else{
					try{
						// A non-null object replaces the view group; a ClassCastException is
						// caught and ignored.
						mViewGroup = (ViewGroup) msg.obj;	
					}catch(Exception ex){
			    		return;
			    	}
				}
				break;				
			default:
				break;
			}
		}
	}
	
	@Override
	public void onEvent(int eventId, int arg1, int arg2, String arg3, Object obj) {
		// A fresh message has what 0, which EventHandler ignores, so events that set no code send
		// a harmless empty message.
		Message msg = new Message();
		switch (eventId) {
			case 0://download logo data
				// Event 0 is the only place the handler thread is created; events before it are
				// dropped at the end.
				if(obj!=null&&obj instanceof VideoInfo){
					if (!TextUtils.isEmpty(((VideoInfo)obj).getActionUrl())) {
						initHandlerThread();
						msg.what = LOGO_DOWNLOAD;				
						LogoInfo mDownLoadObj = new LogoInfo();
						mDownLoadObj.mVid = ((VideoInfo)obj).getVid();
						mDownLoadObj.mActionUrl = ((VideoInfo)obj).getActionUrl();
						msg.obj = mDownLoadObj;
					}
				}
				break;
			case	103://logo show
				// Restarts the wall-clock origin and loop count unless a definition switch is
				// flagged; the message carries no size or view, so addLogo returns at its null
				// check.
				if(!mIsSwitchDefn){
					mRepeatCount = 0;
					msg.what = LOGO_REFRESH;
					mCurrentTime = System.currentTimeMillis();
				}				
				break;
			case 107://切换清晰度
				// Unless reset_del_view is set, a switch request flags mIsSwitchDefn and returns
				// without sending anything.
				if(obj != null && !MediaPlayerConfig.PlayerConfig.reset_del_view){
					String custom = (String) ((HashMap) obj).get("switchDefn");
					if (!TextUtils.isEmpty(custom) && custom.equals("true")) {
						mIsSwitchDefn = true;
						return;
					}		
				}
				break;
			case 110://重绘台标
				msg.what = LOGO_REDRAW;
				break;
			case 510://重置台标
				msg.what = LOGO_RESET;
				break;	
			case 2001:
				msg.what = LOGO_RESET;	
				// While switching, this 2001 only clears the flag, so the logo survives the
				// switch; resetLogo does not read the obj passed along.
				if(mIsSwitchDefn && !MediaPlayerConfig.PlayerConfig.reset_del_view){
					mIsSwitchDefn = false;
					return;
				}		
				msg.obj = obj;
			break;
			case 2002:
				// Resets unconditionally, unlike 2001.
				msg.what = LOGO_RESET;	
				msg.obj = obj;
			break;
			case	3000://logo show
				// Carries video width, height and the parent view group to addLogo.
				msg.what = LOGO_REFRESH;	
				msg.arg1 = arg1;
				msg.arg2 = arg2;
				msg.obj = obj;
				break;			
			case	1000://logo release
				msg.what = LOGO_RELEASE;	
				break;
			case	3001://设置坐标模式
				msg.what = LOGO_SETMODE;	
				msg.arg1 = arg1;
				break;
			case	3002://更新view
				msg.obj = obj;
				msg.what = LOGO_UPDATE_VIEW;
				break;
			case	900://暂停定时器
				// Stops the timer directly on the caller's thread; the message sent afterwards has
				// code 0.
				stopTimer();
				break;
			case	901://启动定时器
				// Restarts the timer only while the state is 2 or 3.
				if(mLogoShowState != LOGO_SHOW_IDLE&&mLogoShowState != LOGO_SHOW_STOP&&mLogoShowState != LOGO_SHOW_RELEASE)
					startTimer();
				break;
			default:
				break;
		}
		// Dropped until event 0 has created the handler.
		if (mDynamicsLogoHandler != null) {
			mDynamicsLogoHandler.sendMessage(msg);
		}
	}
}
