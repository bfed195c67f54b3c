/*
 * Software-decoding player on top of SelfMediaPlayerBase. It switches the supplied view to display
 * mode 3, sets native extra parameters, sizes the view from the video's rotation, and draws each
 * decoded YUV frame the native layer delivers. Native events arrive in onEvent, which moves the
 * shared mState (PREPARING to PREPARED, seeking back to STARTED or PAUSED, fatal codes to STOPPED
 * plus reset) and forwards the code to the callback. radioW and radioH stay 0 until initDecoder
 * reads them, and every drawFrame call passes them on. initDecoder also sets mCodecInitDone and
 * starts playback itself when mIsNeedStart is set.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class SoftWareDecMediaPlayer  extends SelfMediaPlayerBase{
	
	private static final String	FILE_NAME		= "SoftWareDecMediaPlayer.java";
	private final static String TAG				= "MediaPlayerMgr";
	/**
	 * Counts frames accepted by onVideoData. The private field is only ever incremented, so event
	 * 101 fires for the first drawn frame of each instance.
	 */
	private int m_videoCount = 0;
	/**
	 * Incremented once for each frame onExtraVideoData accepts.
	 */
	private int m_extraVideoCount = 0;
	/**
	 * radioW and radioH are read from the native player in initDecoder, and only when a view
	 * exists. Both are passed to every drawFrame call.
	 */
	private int radioW = 0;
	private int radioH = 0;
	
	/**
	 * The display view is stored directly in mViewBase rather than handed to the super
	 * constructor, which receives the remaining arguments.
	 */
	public SoftWareDecMediaPlayer(Context context, int streamType, IVideoViewBase dispView, ISelfMediaPlayer.ISelfMediaPlayerCallBack callback,
			int defaultWidth, int defaultHeight, long tpid) {
		super(context, streamType, callback, defaultWidth, defaultHeight, tpid);
		//使用指定的渲染视图
		mViewBase = dispView;
	}
	
	@Override
	public int initDecoder(){
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "initDecoder ");
		// This try guards only the view switch, so an exception there is logged and native setup
		// still goes ahead.
		try{
			//设置渲染方式为软解码
			if(mViewBase != null){
				mViewBase.chooseDisplayView(3);
			}
		}catch (Exception e) {
			QLogUtil.e(TAG, e);
		}
		
		// The config flag picks between two value pairs for parameters 54 and 55. Parameter 62
		// gets the same value either way.
		if(MediaPlayerConfig.PlayerConfig.is_use_soft_decode_mode_old){
			mNativePlayer.setExtraParameters(mPlayerID, 54, 5, 0L, 0L);
			mNativePlayer.setExtraParameters(mPlayerID, 55, 11, 0L, 0L);
		}else{
			mNativePlayer.setExtraParameters(mPlayerID, 54, 1, 0L, 0L);
			mNativePlayer.setExtraParameters(mPlayerID, 55, 7, 0L, 0L);
		}
		mNativePlayer.setExtraParameters(mPlayerID, 62, 4, 0L, 0L);
		
		if(mViewBase != null){
			radioW = getIntParam(48);
			radioH = getIntParam(49);
		}
		
		// The view is sized only when both dimensions are known; with a zero width or height it is
		// left alone. Example: a 1280x720 video at 90 degrees gives setFixedSize(720, 1280).
		if(mWidth != 0 && mHeight != 0 && mViewBase != null){
			int videoDeg = getIntParam(39);
			if(videoDeg == 90 || videoDeg == 270){
				//按照竖屏视频拉伸
				mViewBase.setDegree(videoDeg);
				mViewBase.setFixedSize(mHeight, mWidth);
			} else if(videoDeg == 180){
				mViewBase.setDegree(videoDeg);
				mViewBase.setFixedSize(mWidth, mHeight);
			}else {
				//按照横屏视频处理
				mViewBase.setFixedSize(mWidth, mHeight);
			}
			
		}
		// mCodecInitDone is set only after the super setup. The start that follows is wrapped so
		// that a failure is logged instead of thrown.
		super.initDecoder();
		mCodecInitDone = true;
		try{
			if (mIsNeedStart) {
				this.start();
			}
		}catch (Exception e) {
			QLogUtil.e(TAG, e);
		}

		// Returns 1 even when the start attempt threw.
		return 1;
	}

	@Override
	public void updateVideoView(IVideoViewBase dispView) {
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "updateVideoView, dispView is null: " + (dispView == null));
		IVideoViewBase lastVideoView = mViewBase;
		// The new view replaces the old one even when it is null. In that case later frames are
		// counted but not drawn, because drawing checks mViewBase.
		mViewBase = dispView;
		try{
			//设置渲染方式为软解码
			if (null != mViewBase) {
				mViewBase.chooseDisplayView(3);
				// As in initDecoder, 90 or 270 degrees swap the width and height.
				if(mWidth != 0 && mHeight != 0 && mViewBase != null){
					int videoDeg = getIntParam(39);
					if(videoDeg == 90 || videoDeg == 270){
						mViewBase.setDegree(videoDeg);
						mViewBase.setFixedSize(mHeight, mWidth);
					} else {
						// Unlike initDecoder, one branch here handles both 180 degrees and all
						// other angles, and only 180 sets a degree.
						if(videoDeg == 180)
							mViewBase.setDegree(videoDeg);
						mViewBase.setFixedSize(mWidth, mHeight);
					}
				}
			}
		}catch (Exception e) {
			QLogUtil.e(TAG, e);
		}
	}
	
	@Override
	public void start() throws Exception{
		super.start();
	}
	
	@Override
	public int getDecType(){
		return 1;
	}

	@Override
	public void onVideoData(byte[] ydata, byte[] udata, byte[] vdata,
			int srcWidth, int srcHeight, int dstWidth, int dstHeight, int arLevel, long param1) {
		// Frames that arrive while idle, initialized, preparing, prepared, paused, paused-seeking
		// or stopped are dropped without counting. So event 101 waits for a frame in one of the
		// other states.
		if (mState == IPlayerBase.PlayerState.IDLE || mState == IPlayerBase.PlayerState.INITIALIZED || mState == IPlayerBase.PlayerState.PREPARING
				|| mState == IPlayerBase.PlayerState.PREPARED || mState == IPlayerBase.PlayerState.PAUSED || mState == IPlayerBase.PlayerState.PAUSED_SEEKING
				||mState == IPlayerBase.PlayerState.STOPPED) {
			return;
		}
		
		// The first-frame notice carries the current playback position as its first parameter.
		if(m_videoCount == 0){
			// 首帧显示通知
			mCallBack.onEvent(101, null, getCurrentPostion(), 0L);
		}
		
		m_videoCount++;
		// Tracking the destination size of the last frame lets a later updateVideoView size a new
		// view to match.
		mWidth = dstWidth;
		mHeight = dstHeight;
		if (mViewBase != null) {
			try{
				// A draw failure is only logged, so one bad frame does not stop later frames.
				mViewBase.drawFrame(ydata, udata, vdata, srcWidth, srcHeight,
						dstWidth, dstHeight, arLevel, false,radioW,radioH);
			}catch (Exception e) {
				QLogUtil.e(TAG, e);
			}
		}
	}
	
	@Override
	public void onExtraVideoData(byte[] ydata, byte[] udata, byte[] vdata,int srcWidth, int srcHeight,
			int dstWidth, int dstHeight){
		// Extra frames are accepted in more states than regular frames, including prepared and
		// paused. Only idle, initialized and stopped reject them.
		if (mState == IPlayerBase.PlayerState.IDLE || mState == IPlayerBase.PlayerState.INITIALIZED  
				|| mState == IPlayerBase.PlayerState.STOPPED) {
			 QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
			 "onExtraVideoData,picture cannot render because state error : "
			 + mState);
			return;
		}
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onExtraVideoData,  receive one frame");
		m_extraVideoCount++;
		mWidth = dstWidth;
		mHeight = dstHeight;
		if (mViewBase != null) {
			try{
				// The aspect level is fixed at 0.0f here rather than taken from the frame.
				mViewBase.drawFrame(ydata, udata, vdata, srcWidth, srcHeight,
						dstWidth, dstHeight, 0.0f, false,radioW,radioH);
			}catch (Exception e) {
				QLogUtil.e(TAG, e);
			}
		}
	}
	
	@Override
	public void onEvent(int errType, byte[] userdata, long param1, long param2){

		switch (errType) {
		case 0:
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle " + "EV_PLAYER_PREPARED");
			// The prepared event is handled only in PREPARING; in any other state it is logged and
			// no callback is made. param1 and param2 are taken as the video width and height.
			if (IPlayerBase.PlayerState.PREPARING != mState) {
				// 完成状态错误
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle "
						+ "EV_PLAYER_PREPARED" + " state error : " + mState);
			} else {
				// 播放器prepare完毕
				mState = IPlayerBase.PlayerState.PREPARED;
				mWidth = (int) param1;
				mHeight = (int) param2;
				if(mCallBack != null){
					mCallBack.onEvent(0, null, param1, param2);
				}
			}

			break;

		case 1:
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle " + "EV_PLAYER_COMPLETED");

			// When the player is already STOPPED a repeated completion does nothing. Here the
			// callback fires before the audio decoder stops and reset runs.
			if (IPlayerBase.PlayerState.STOPPED != mState) {
				// 播放完毕回调,进入停止状态调用reset 进入空闲状态
				mState = IPlayerBase.PlayerState.STOPPED;
				if(mCallBack != null){
					mCallBack.onEvent(1, null, param1, param2);
				}
				stopAudioDecoder();
				reset();
			}

			break;

		case 2:
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle " + "EV_PLAYER_SEEK_COMPLETED");
			// A seek completion restores the state that was active before the seek, STARTED or
			// PAUSED, and notifies the callback only in those cases.
			if (mState != IPlayerBase.PlayerState.STARTED_SEEKING && mState != IPlayerBase.PlayerState.PAUSED_SEEKING) {
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle " + "EV_PLAYER_SEEK_COMPLETED" + " state error : " + mState);
			} else {
				// 恢复播放状态状态
				if (mState == IPlayerBase.PlayerState.STARTED_SEEKING) {
					mState = IPlayerBase.PlayerState.STARTED;
				} else if (mState == IPlayerBase.PlayerState.PAUSED_SEEKING) {
					mState = IPlayerBase.PlayerState.PAUSED;
				}

				if(mCallBack != null){
					mCallBack.onEvent(2, null, param1, param2);
				}
			}
			break;

		case 3:
			// Code 3 updates the stored size in any state before it is forwarded.
			mWidth = (int) param1;
			mHeight = (int) param2;
			if (mCallBack != null) {
				mCallBack.onEvent(3, null, param1,param2);
			}
			break;

		case 6: {
			// 更新播放器信息
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle " + "EV_PLAYER_START_BUFFERING ");
			
			if (mCallBack != null) {
				mCallBack.onEvent(6, null, param1, param2);
				
			}
			
		}
			break;

		case 7:{
			// 更新播放器信息
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle " + "EV_PLAYER_ENDOF_BUFFERING ");
			
			if (mCallBack != null) {
				mCallBack.onEvent(7, null, param1, param2);
				
			}
			break;
		}

		case 8:{
			// 更新播放器信息
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle " + "EV_PLAYER_NOMORE_DATA ");
			
			if (mCallBack != null) {
				mCallBack.onEvent(8, null, param1, param2);
				
			}
			break;
			
		}
		
		case 9:
			if (mCallBack != null) {
				mCallBack.onEvent(9, userdata, param1,
						param2);

			}
			break;

		case 10: {
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle " + "EV_PLAYER_COMPLETED");

			// Unlike code 1, reset runs before the callback here, and the audio decoder is not
			// stopped explicitly.
			if (IPlayerBase.PlayerState.STOPPED != mState) {
				// 播放完毕回调,进入停止状态调用reset 进入空闲状态
				mState = IPlayerBase.PlayerState.STOPPED;
				this.reset();
				if(mCallBack != null){
					mCallBack.onEvent(10, null, param1, param2);
				}
			}

		}
			break;

		case 11:
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle " + "EV_PLAYER_SWITCH_URL ");
			if(mCallBack != null){
				mCallBack.onEvent(11, userdata, param1, param2);
			}

			break;

		case 12:
			if (mCallBack != null) {
				mCallBack.onEvent(12, userdata, param1,
						param2);

			}
			break;
			
		case 13:	
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle " + "EV_PLAYER_SUB_FINISH ");
			if(mCallBack != null){
				mCallBack.onEvent(13, userdata, param1, param2);
			}
			break;
			
		case 14:	
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle " + "EV_PLAYER_SUB_ERROR ");
			if(mCallBack != null){
				mCallBack.onEvent(14, userdata, param1, param2);
			}
			break;

		case 15:
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle " + "EV_PLAYER_SKIP_LOTS_OF_FRAMES ");		
			if(mCallBack != null){		
				mCallBack.onEvent(15, null, param1, param2);				
			}
			break;

		case 16:
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle " + "EV_PLAYER_READY_SWITCH_DEF ");		
			if(mCallBack != null){		
				mCallBack.onEvent(16, null, param1, param2);				
			}
			break;
			
		case	17:
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle " + "EV_PLAYER_CHANGED_SWITCH_DEF ");		
			if(mCallBack != null){		
				mCallBack.onEvent(17, null, param1, param2);				
			}
			break;
		case 18:
			if(mCallBack != null){		
				mCallBack.onEvent(18, userdata, param1, param2);				
			}
			break;
		// Codes 19 to 21 are forwarded under their own code along with userdata.
		case 19:
		case 20:
		case 21:
			if(mCallBack != null){		
				mCallBack.onEvent(errType, userdata, param1, param2);				
			}
			break;
		case 50:
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle " + "EV_PLAYER_ERR_UNKNOW ");
			// Codes 50, 52, 54 and 56 stop and reset from any state, then notify the callback.
			mState = IPlayerBase.PlayerState.STOPPED;
			reset();
			if(mCallBack != null){
				mCallBack.onEvent(50, null, param1, param2);
			}
			break;

		case 51:
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle " + "EV_PLAYER_URL_ERROR ");
			// Codes 51 and 53 take effect only while PREPARING; otherwise they are only logged.
			if (IPlayerBase.PlayerState.PREPARING != mState) {
				// 完成状态错误
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle "
						+ "EV_PLAYER_URL_ERROR" + " state error : " + mState);
			} else {
				mState = IPlayerBase.PlayerState.STOPPED;
				reset();
				if(mCallBack != null){
					mCallBack.onEvent(51, null, param1, param2);
				}
			}

			break;

		case 52:
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle " + "EV_PLAYER_NET_ERROR ");
			mState = IPlayerBase.PlayerState.STOPPED;
			reset();
			if(mCallBack != null){
				mCallBack.onEvent(52, null, param1, param2);
			}
			break;

		case 53:
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle " + "EV_PLAYER_OPEN_FAILED ");
			if (IPlayerBase.PlayerState.PREPARING != mState) {
				// 完成状态错误
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle "
						+ "EV_PLAYER_OPEN_FAILED" + " state error : " + mState);
			} else {
				mState = IPlayerBase.PlayerState.STOPPED;
				reset();
				if(mCallBack != null){
					mCallBack.onEvent(53, null, param1, param2);
				}
			}

			break;
			
		case 54:
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle " + "EV_PLAYER_ERR_TIMEOUT ");
			mState = IPlayerBase.PlayerState.STOPPED;
			reset();
			if(mCallBack != null){
				mCallBack.onEvent(54, null, param1, param2);
			}
			
			break;
			
		case 55:			//硬解失败处理
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle " + "EV_PLAYER_HW_DEC_FAIL ");
			// Code 55 only resets: it sets no state here and makes no callback.
			reset();
			break;
			
		case 56:
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle " + "EV_PLAYER_STREAM_ERR ");
			mState = IPlayerBase.PlayerState.STOPPED;
			reset();
			if(mCallBack != null){
				mCallBack.onEvent(56, null, param1, param2);
			}
			break;
			
		// Any unlisted code is passed through unchanged, userdata included.
		default:
			if(mCallBack != null){
				mCallBack.onEvent(errType, userdata, param1, param2);
			}
			break;

		}
	}
	
}
