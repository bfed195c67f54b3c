/*
 * Detects playback stalls by polling the player position on a timer and reports each one through
 * SecondBufferMsgLis as either second buffering or seek buffering. onEvent routes player messages
 * to start, pause, resume, stop, seek and release handlers, and these handlers and the timer task
 * share the fields below under mLock. checkStart has to run first because it creates the timer;
 * checkPause takes effect later, on the timer thread; once release has run, no new check can
 * start. A stall counts as seek buffering when the last position change happened inside the window
 * that seekHandle and seekCompleteHandle record.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.plugin.PluginBase;

public class SecondBufferCheck implements PluginBase {
	
	/**
	 * Guards every field below; the timer task and all listener callbacks run while holding it.
	 */
	private final Object mLock = new Object();
	private int checkId = 0;
	private EventTimer mCheckTimer;
	private long mLastPos = 0;  //上一个检查时刻的播放位置
	private boolean mPlayStart = false; //播放正式开始
	private int mPosNoChangeCount = 0; //播放位置无变化的次数
	private boolean mBuffering = false;;
	/**
	 * Wall-clock time of the last observed position change; it is compared against the seek window
	 * when a stall is reported.
	 */
	private long mRealBufferTime = 0; //真正的缓存时刻
	/**
	 * 1 means the open stall was reported through seekBufferStart and 0 means secondBufferStart,
	 * so the matching stop callback can be chosen.
	 */
	private int mBufferType = 0; //缓存类型，二缓还是seek
	private boolean mSeeking = false; //seek
	private long mSeekStartTime; //seek开始时间
	private long mSeekEndTime; //seek结束时间
	private SecondBufferMsgLis mLis; 
	private boolean mRelease = false;
	private static final int SecondBufferIdle = 1;
	private static final int SecondBufferStart = 2;
	private static final int SecondBufferPause = 3;
	private static final int SecondBufferStop = 4;
	/**
	 * The timer task acts only in Start; resume only moves Pause back to Start.
	 */
	private int mState = SecondBufferIdle;
	
	interface SecondBufferMsgLis
	{
		void secondBufferStart(long realTime,long curPos);
		
		void secondBufferStop(long curPos);
		
		void seekBufferStart(long curPos);
		
		void seekBufferStop(long curPos);
		
		long getCurrentPos();
		
		long getDuration();
	}
	
	public void registerCallback(SecondBufferMsgLis lis)
	{
		synchronized(mLock)
		{
			mLis = lis;
		}
	}
	
	public void unRegisterCallback()
	{
		synchronized(mLock)
		{
			mLis = null;
		}
	}
	
	private void checkStart()
	{
		synchronized(mLock)
		{
			if (mRelease)
			{
				return;
			}
			
			// A running or paused check is torn down first, so each start begins with reset
			// counters and a single timer.
			if (mState == SecondBufferStart || mState == SecondBufferPause)
			{
				_checkStop();
			}
			mState = SecondBufferStart;
		
			if (mCheckTimer == null)
			{
				mCheckTimer = new EventTimer();
				// If init fails, the state stays Start but nothing polls until the next
				// checkStart.
				if (mCheckTimer.init("TVK_SecondBufferCheck") < 0)
				{
					mCheckTimer = null;
					return ;
				}
				
				checkId = mCheckTimer.addTimer(0, MediaPlayerConfig.PlayerConfig.check_buffing_time,new Runnable()
				{
					public void run() {
						synchronized(mLock)
						{
							if (mLis == null || mState != SecondBufferStart)
							{
								return;
							}
							
							long curPos = mLis.getCurrentPos();
							long lastPos = mLastPos;
							boolean playStart = mPlayStart;
							// Playback counts as started only when the position moves away from a
							// non-zero earlier sample; e.g. samples 0, 500, 800 mark the start on
							// the third tick, because lastPos is still 0 on the second.
							if (curPos != lastPos  && lastPos > 0 && !playStart)
								playStart = true;
							mPlayStart = playStart;
							if (!playStart)
							{
								mLastPos = curPos; //播放ok之前都保存上一次的位置，以免第一次检查的时候不对
								return;
							}
							
							if (curPos == lastPos && curPos > 0)//播放位置相等，表示可能处于卡的状态
							{
								// A position of 0 never counts and takes the reset branch instead;
								// mBuffering keeps the start callback to one call per stall.
								mPosNoChangeCount ++;
								if (mPosNoChangeCount >= MediaPlayerConfig.PlayerConfig.equal_max_times)
								{
									if (!mBuffering)
									{
										if(PlayerStrategy.IS_TV) {
											// Returning here leaves mBuffering false, so this test
											// repeats on each later tick while the position stays
											// stalled.
											long totalTime = mLis.getDuration();
											if(totalTime > 0 && totalTime - curPos <=MediaPlayerConfig.PlayerConfig.secondbuffer_endtime_interval) {//接近播放结束时不发起缓存
												return;
											}
										}
										// Example: a seek starts at 1000 ms and completes at 1500
										// ms; if the position last changed at 1200 ms the stall is
										// seek buffering, and if it changed at 2000 ms it is
										// second buffering.
										mBuffering = true;
										 //在seek有位置和开始和结束时间内，且有真正的卡，就回调onSeekBufferStart
										if (mSeekStartTime <= mRealBufferTime && mRealBufferTime <= mSeekEndTime)
										{
											mLis.seekBufferStart(curPos);
											mBufferType = 1;
										}
										else
										{
											mLis.secondBufferStart(mRealBufferTime,curPos);
											mBufferType = 0;
										}
									}
								}
							}
							else
							{
								mRealBufferTime = System.currentTimeMillis();//记录播放位置最近一次变化的时刻
								if (mBuffering)
								{
									if (mBufferType == 1)
									{
										mLis.seekBufferStop(curPos);
										// Setting the end to 0 closes the seek window, so later
										// stalls are second buffering until a new seek reopens it.
										mSeekEndTime = 0;
									}
									else
									{
										mLis.secondBufferStop(curPos);
									}
								}	
								mBuffering = false;
								mPosNoChangeCount = 0;
							}
							mLastPos = curPos;
						}
					}
				});
			}
		}
		
	}
	
	private void paramReset()
	{
		checkId = 0;
		mLastPos = 0;
		mPlayStart = false;
		mPosNoChangeCount = 0;
		mBuffering = false;
		mSeekStartTime  = 0;
		mSeekEndTime = 0;
		mRealBufferTime = 0;
		mBufferType = 0;	
	    mSeeking = false;
	}
	
	/**
	 * The caller must hold mLock; the state is left at Pause for the caller to override.
	 */
	private void _checkStop() {
		mState = SecondBufferPause;
		if (mCheckTimer != null)
		{
			mCheckTimer.release();
			mCheckTimer = null;
		}
		paramReset();
	}
	
	private void checkStop()
	{
		synchronized(mLock)
		{
			_checkStop();
			mState = SecondBufferStop;
		}
	}
	
	private void checkPause()
	{
		synchronized(mLock)
		{
			// The pause is queued on the timer thread, so it runs in order with the ticks; it is
			// skipped when no timer exists.
			if (mCheckTimer != null && checkId != 0)
			{
				mCheckTimer.addEvent(0, new Runnable()
				{
					public void run() {
						synchronized(mLock)
						{
							if (mState != SecondBufferPause)
							{
								mState = SecondBufferPause;
								// After resume, the start has to be detected again instead of
								// comparing against the position from before the pause.
								mPlayStart = false;
								mLastPos = 0;
								if (mBuffering)
								{
									mBuffering = false;
									mPosNoChangeCount = 0;
									
									if (mLis != null)
									{
										if (mBufferType == 1)
										{
											mLis.seekBufferStop(mLis.getCurrentPos());
											mSeekEndTime = 0;
										}
										else
										{
											mLis.secondBufferStop(mLis.getCurrentPos());
										}
									}
								}
							}
						}
					}
				});
			}
		}				
	}
	
	private void checkResume()
	{
		synchronized(mLock)
		{
			if (mState == SecondBufferPause)
				mState = SecondBufferStart;
		}
	}

    private void seekHandle()
    {
    	synchronized(mLock)
    	{
    		// Further seek starts before completion keep the first start time.
    		if (!mSeeking)
    		{
    			mSeekStartTime = System.currentTimeMillis();
    			// A far-off end keeps the window open while the seek runs; seekCompleteHandle
    			// replaces it with the real end.
    			mSeekEndTime = mSeekStartTime + 1073741823L;
    			mSeeking = true;
    		}
    	}
    }
    
    private void seekCompleteHandle()
    {
    	synchronized(mLock)
    	{
    		mSeeking = false;
    		mSeekEndTime = System.currentTimeMillis();
    		if(PlayerStrategy.IS_TV) {
    			// On TV the window stays open for seek_complete_delay after completion.
    			mSeekEndTime += MediaPlayerConfig.PlayerConfig.seek_complete_delay;
    		}
    	}
    }
    
    private void release()
    {
    	synchronized(mLock)
    	{
	    	// Every later checkStart returns at once.
	    	mRelease = true;
	    	mLis = null;
			if (mCheckTimer != null)
			{
				mCheckTimer.release();
				mCheckTimer = null;
			}
        }
    }

	@Override
	public void onEvent(int msg, int arg1, int arg2, String arg3, Object obj) {
		switch(msg)
		{
		case 5://启动二缓检测定时器
		{
			checkStart();
			break;
		}
		case 109://seek开始
		{
	        seekHandle();
	        break;
		}
		case 110://seek完成
		{
			seekCompleteHandle();
			break;
		}
		case 103:
		case 105:
		case 901:
			checkResume();
			break;
		case 1000:
			release();
			break;
		case 104:
		case 900:
			checkPause();
			break;
		case 107:
		case 108:
		case 113:
			checkStop();
			break;
		case 5303:
		case 5401:
			checkPause();
			break;
		case 5304:
		case 5402:
			checkResume();
			break;
		case 5305:
			checkStop();
			break;
		default:
			break;
		}
	}
}
