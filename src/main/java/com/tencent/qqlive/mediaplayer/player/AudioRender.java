/*
 * Plays 16-bit PCM through an Android AudioTrack. When audio_render_type is 0, onAudioData copies
 * each chunk into a fixed ring with inputQueue and posts a message, and a pooled handler thread
 * pops one entry per message with outputQueue and passes it to dealAudioRender. Otherwise
 * dealAudioRender runs directly on the caller's thread. dealAudioRender rebuilds the track through
 * createAudioTrack when the format changes and then writes to it. A counting semaphore holds
 * producers back when the ring fills up, and releaseAudioRener releases the track on the render
 * thread, after any render messages already posted.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.opengl.TCSemaphore;
import com.tencent.qqlive.mediaplayer.utils.HandlerThreadPool;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

public class AudioRender {
    private static final String TAG = "MediaPlayerMgr";

    private static final String FILE_NAME = "AudioRender.java";

    /**
     * Slot count of the ring; one slot always stays unused, so at most QUEUE_SIZE - 1 entries are
     * held.
     */
    private static final int QUEUE_SIZE = MediaPlayerConfig.PlayerConfig.audio_render_queue_size;
    /**
     * Created on the first enqueue; slot objects and their byte arrays are reused and only ever
     * grown.
     */
    private AudioRenderInfo[] mAudioInfoQueue;

    private static final int MSG_AUDIO_RENDER = 30000;
    private static final int MSG_AUDIO_STOP   = MSG_AUDIO_RENDER + 1;

    private boolean mIsOutputMute = false;

    protected AudioTrack mAudioTrack = null;
    protected int mAudioSampleRate = 0;
    protected int mAudioChannelCfg = AudioFormat.CHANNEL_OUT_STEREO;

    private HandlerThread mAudioRenderThread = null;
    private InternEventHandler mAudioRenderHandler = null;

    private boolean mIsStopRenderAudio = false;
    /**
     * mTail indexes the newest written slot and mHead the last consumed one, so head == tail means
     * empty and the first write goes to index 1. With QUEUE_SIZE 4, after three writes tail is 3,
     * and the next write sees (3+1)%4 == head 0 and treats the ring as full.
     */
    private int mTail = 0;
    private int mHead = 0;
    /**
     * Starts with QUEUE_SIZE - 1 permits; producers block here once the consumer falls behind.
     */
    private TCSemaphore mBufFreeSem = new TCSemaphore(QUEUE_SIZE - 1);

    /**
     * Only queued mode gets a render thread; if obtaining it fails the handler stays null, so data
     * is still enqueued but no render message is ever sent.
     */
    public AudioRender() {
        if (MediaPlayerConfig.PlayerConfig.audio_render_type == 0) {
            try {
                mAudioRenderThread = HandlerThreadPool.getInstance().obtain("TVK_AudioRenderThread");
                mAudioRenderHandler = new InternEventHandler(mAudioRenderThread.getLooper());
            } catch (Throwable tr) {
                QLogUtil.e(TAG, tr);
            }
        }
    }

    public void setOutputMute(boolean isMute){
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setOutputMute: " + isMute);
        mIsOutputMute = isMute;
    }

    /**
     * Each posted render message drains at most one entry, so a message for data that inputQueue
     * rejected does nothing when the ring is empty.
     */
    public void onAudioData(byte[] buffer, int length, int sampleRate, int channelCfg) {
        if (!mIsStopRenderAudio) {
            if (MediaPlayerConfig.PlayerConfig.audio_render_type == 0) {
                inputQueue(buffer, length, sampleRate, channelCfg);
                if (mAudioRenderHandler != null) {
                    mAudioRenderHandler.sendEmptyMessage(MSG_AUDIO_RENDER);
                }
            } else {
                dealAudioRender(buffer, length, sampleRate, channelCfg);
            }
        }
    }

    /**
     * Besides setting the flag, releases one permit so a producer blocked in inputQueue can
     * return.
     */
    public void stopAudioRender() {
        mIsStopRenderAudio = true;
        mBufFreeSem.sem_realse();
    }

    /**
     * The stop flag is set before posting, so render messages already waiting skip their work, and
     * the track is released on the same thread that writes to it.
     */
    public void releaseAudioRener() {
        if (MediaPlayerConfig.PlayerConfig.audio_render_type == 0) {
            mIsStopRenderAudio = true;
            if (mAudioRenderHandler != null) {
                mAudioRenderHandler.sendEmptyMessage(MSG_AUDIO_STOP);
            }
        } else {
            realseAudioTrack();
        }
    }

    public void pause(){
        //do nothing
    }

    public void resume(){
        //do nothing
    }

    /**
     * Muted data is dropped, not written as silence; input is accepted only when 0 < length <=
     * buffer.length.
     */
    private void dealAudioRender(byte[] buffer, int length, int sampleRate, int channelCfg) {
        if (mIsStopRenderAudio || mIsOutputMute) {
            return;
        }

        if ((buffer == null) || (buffer.length < length) || (length <= 0) || (buffer.length <= 0)) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "dealAudioRender, length is error, size: " + length
                    + ", length: " + (buffer == null ? 0 : buffer.length));
            return;
        }

        try {
            createAudioTrack(sampleRate, channelCfg);
            if (mAudioTrack != null) {
                synchronized (mAudioTrack) {//mAudioTrack设置为null的时候需要做同步
                    if (mAudioTrack != null && !mIsStopRenderAudio) {//由于dealAudioRender和releaseAudioRener异步执行，需要防止mAudioTrack在空的时候，还执行了write
                        mAudioTrack.write(buffer, 0, length);
                    }
                }
            }
        } catch (Throwable tr) {
            QLogUtil.e(TAG, tr);
        }
    }

    /**
     * A non-positive rate only clears the track reference. Otherwise a new track is built only
     * when none exists or the rate or channel layout differs: the old one is flushed, stopped and
     * released, then a streaming STREAM_MUSIC track sized to the platform minimum buffer is
     * started. Failures are only logged; if mAudioTrack ends up null, the next call tries again.
     */
    private void createAudioTrack(int sampleRate, int channelCfg) {

        if (sampleRate <= 0) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "createAudioTrack error, sample-rate=" + sampleRate);
            mAudioSampleRate = 0;
            mAudioTrack = null;
            return;
        }

        if (mAudioTrack != null && mAudioSampleRate == sampleRate && mAudioChannelCfg == channelCfg) {
            return;
        }

        mAudioChannelCfg = channelCfg;
        mAudioSampleRate = sampleRate;
        try {

            if (mAudioTrack != null) {
                mAudioTrack.flush();
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
            }
            int nMinAudioBuffer = AudioTrack.getMinBufferSize(mAudioSampleRate, channelCfg, AudioFormat.ENCODING_PCM_16BIT);
            // Any non-positive minimum size aborts creation through the catch below, leaving no
            // track.
            if(-2 == nMinAudioBuffer || -1 == nMinAudioBuffer || nMinAudioBuffer <= 0){
                throw new Exception("Failed to AudioTrack.getMinBufferSize()!!");
            }
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "create AudioTrack!! sample-rate="
                    + mAudioSampleRate
                    + ", channel-layout="
                    + channelCfg
                    + ", minBuffer: "
                    + nMinAudioBuffer);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mAudioSampleRate,
                    channelCfg, AudioFormat.ENCODING_PCM_16BIT,
                    nMinAudioBuffer, AudioTrack.MODE_STREAM);
            mAudioTrack.play();
        } catch (IllegalArgumentException ex) {
            QLogUtil.e(TAG, ex);
        } catch (Throwable tr) {
            QLogUtil.e(TAG, tr);
        }
    }

    /**
     * Locks on the track so dealAudioRender cannot write while it is being released; exceptions
     * are ignored.
     */
    private void realseAudioTrack() {
        try {
            if (mAudioTrack != null) {
                synchronized (mAudioTrack) {
                    mAudioTrack.flush();
                    mAudioTrack.stop();
                    mAudioTrack.release();
                    mAudioTrack = null;
                }
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Drops queued entries under the queue lock and releases one permit per entry. Because the
     * ring holds at most QUEUE_SIZE - 1 entries, the loop always reaches the empty case, where any
     * existing track is flushed.
     */
    public void clearQueue(){
        synchronized (this) {
            for(int i = 0; i < QUEUE_SIZE; i++){
                if(mHead == mTail){ //队列已空
                    if(mAudioTrack != null){
                        QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "clearQueue, have empty");
                        mAudioTrack.flush();
                    }
                    break;
                }
                mHead = (mHead + 1) % QUEUE_SIZE;
                mBufFreeSem.sem_realse();
            }
        }
    }

    /**
     * Takes a permit before locking, so it blocks while no permits are left. It copies the data
     * into the slot after mTail and grows that slot's array only when it is too short; size
     * records the valid byte count. If the next slot is mHead, the oldest entry is dropped. mTail
     * moves only after the copy, so an OutOfMemoryError return leaves mTail unchanged.
     */
    private void inputQueue(byte[] buffer, int length, int sampleRate, int channelCfg) {
        if ((buffer == null) || (buffer.length < length) || (length <= 0) || (buffer.length <= 0)) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "inputQueue, length is error, size: " + length
                    + ", length: " + (buffer == null ? 0 : buffer.length));
            return;
        }

        mBufFreeSem.sem_acquire();

        synchronized (this) {
            if (mAudioInfoQueue == null) {
                mAudioInfoQueue = new AudioRenderInfo[QUEUE_SIZE];
            }

            int temp = (mTail + 1) % QUEUE_SIZE;
            if (temp == mHead) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "inputQueue, audio queue filled full, head: "+mHead+", tail: "+mTail+", queuesize: "+QUEUE_SIZE);
                mHead = (mHead + 1) % QUEUE_SIZE;
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "inputQueue, discard the last one!!!");
            }

            try {
                if (mAudioInfoQueue[temp] == null) {
                    mAudioInfoQueue[temp] = new AudioRenderInfo();
                    mAudioInfoQueue[temp].audioData = new byte[length];
                }

                if(mAudioInfoQueue[temp].audioData.length < length){
                    mAudioInfoQueue[temp].audioData = new byte[length];
                }
            }catch (OutOfMemoryError ex){
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "inputQueue, ex:" + ex.toString());
                return;
            }

            System.arraycopy(buffer, 0, mAudioInfoQueue[temp].audioData, 0, length);
            mAudioInfoQueue[temp].size = length;
            mAudioInfoQueue[temp].sampleRate = sampleRate;
            mAudioInfoQueue[temp].audioChannelCfg = channelCfg;

            mTail = temp;
        }

    }

    /**
     * Returns null when the ring is empty or was never allocated; otherwise it advances mHead and
     * returns that slot object itself rather than a copy, then releases a permit outside the lock.
     */
    private AudioRenderInfo outputQueue() {
        AudioRenderInfo info = null;
        synchronized (this) {
            if (mTail == mHead) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "outputQueue, head equal tail, no data to get, head: " + mHead
                        + ", tail: " + mTail);
                return null;
            }

            if (mAudioInfoQueue == null) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "outputQueue, queue is null, head: " + mHead + ", tail: " + mTail);
                return null;
            }

            mHead = (mHead + 1) % QUEUE_SIZE;
            try {
                info = mAudioInfoQueue[mHead];
            } catch (Throwable tr){
                QLogUtil.e(TAG, tr);
            }
        }

        mBufFreeSem.sem_realse();

        return info;
    }

    /**
     * Messages run in order on the render thread. MSG_AUDIO_STOP returns the thread and handler to
     * the pool and nulls mAudioRenderThread, so they are recycled once.
     */
    private class InternEventHandler extends Handler {
        public InternEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_AUDIO_RENDER:
                if (!mIsStopRenderAudio) {
                    AudioRenderInfo renderInfo = outputQueue();
                    if (renderInfo != null) {
                        dealAudioRender(renderInfo.audioData, renderInfo.size, renderInfo.sampleRate, renderInfo.audioChannelCfg);
                    }
                }

                break;
            case MSG_AUDIO_STOP:
                realseAudioTrack();
                if(mAudioRenderThread != null) {
                    HandlerThreadPool.getInstance().recycle(mAudioRenderThread, mAudioRenderHandler);
                    mAudioRenderThread = null;
                }
                break;
            default:
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "msg coming: unknown=" + msg.what);
                break;
            }
        }
    }

    /**
     * One ring slot; only the first size bytes of audioData are valid.
     */
    private class AudioRenderInfo {
        public byte[] audioData;
        public int size;
        public int sampleRate;
        public int audioChannelCfg;
    }
}
