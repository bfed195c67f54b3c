/*
 * Records pts values handed to a decoder and gives them back in ascending order, one per pop,
 * while checking them against the pts the decoder reports. push adds each value to the current
 * write list and re-sorts that list. A value more than PTS_JUMP_THRESHOLD away from the largest
 * pts pushed since the last reset opens a new list, so values after a discontinuity are not mixed
 * with earlier ones. pop drains the read list from its smallest value, then moves on to the next
 * list in a ring. Every public method locks the instance, logs any exception and returns a
 * default.
 */
package com.tencent.qqlive.mediaplayer.player;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 缓存送入解码器的pts，按解码输出顺序取回。
 */
public class PtsQueue {

    private static final String TAG_MC = "HA_MediaCodec_Video";

    /**
     * pop returns this value to mean that no pts is available. mMaxPts also uses it to mean that
     * nothing has been pushed since the last reset.
     */
    public static final long INVALID_PTS = -1;

    /**
     * A ring of sorted lists, one for each stretch of continuous pts. It starts with one list and
     * only grows: newWriteQueue inserts lists, while clear() empties them but keeps them all.
     */
    private ArrayList<ArrayList<Long>> mPtsQueue = null;

    /**
     * Sorts in ascending order. Because pop always takes index 0, the smallest pending value in
     * the read list comes out first.
     */
    private Comparator<Long> mComparator = null;

    /** 队列的读指针 */
    private int mReadQueueIndex;

    /** 队列的写指针 */
    private int mWriteQueueIndex;

    /** pts值匹配的次数，如果连续匹中，后面的pts以解码方给为准 */
    private int mMatchedPtsCount;

    /** 新pts与已push的最大pts的差值如果大于这个值，就是不连续的pts，新开个队列 */
    private static final long PTS_JUMP_THRESHOLD = 30 * 1000 * 1000;

    /** 连续匹配达到这个次数后，改用解码方给出的pts */
    private static final int MAX_PTS_MATCH_COUNT = 10;

    /** push进去的最大pts */
    private long mMaxPts;

    private static final String FILE_NAME = "PtsQueue.java";

    public PtsQueue() {
        try {
            mComparator = new Comparator<Long>() {
                public int compare(Long arg0, Long arg1) {
                    return arg0.compareTo(arg1);
                }
            };

            mPtsQueue = new ArrayList<ArrayList<Long>>();
            // The first list is created up front because push, pop and isEmpty index mPtsQueue at
            // the two pointers without checking its size.
            mPtsQueue.add(new ArrayList<Long>());
            init();
        } catch (Exception e) {
            QLogUtil.e(TAG_MC, e);
        }
    }

    private void init() {
        mReadQueueIndex = 0;
        mWriteQueueIndex = 0;
        mMatchedPtsCount = 0;
        mMaxPts = PtsQueue.INVALID_PTS;
    }

    private void newWriteQueue() {
        // 写队列还是空的，继续写到同一个队列里去，直接return
        if (mPtsQueue.get(mWriteQueueIndex).isEmpty()) {
            return;
        }

        // pts不连续，而且写队列不是空队列，应该新开一个写队列。
        int queueSize = mPtsQueue.size();
        // Wraps to 0 past the last list, so a list the reader has already drained gets reused. For
        // example, with three lists and the write pointer at 2, the next list is 0.
        int nextWriteQueue = (mWriteQueueIndex + 1) % queueSize;

        if (mPtsQueue.get(nextWriteQueue).isEmpty()) {
            // 下一个队列是空队列，直接使用
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC,
                    "[newWriteQueue] nextWriteQueue:" + nextWriteQueue
                            + " is emtpy, take it");
            mWriteQueueIndex = nextWriteQueue;
        } else {
            // 下一个队列非空，在写指针后面插入一个空list
            if (mReadQueueIndex > mWriteQueueIndex) {
                // 读指针在插入位置之后，跟着后移
                mReadQueueIndex++;
            }
            // The next list is still unread, so a fresh list is inserted right after the write
            // list instead. For example, with lists [A,B,C], write at 0 and read at 2: read
            // becomes 3, write becomes 1, and the ring becomes [A,new,B,C], so read still points
            // at C.
            mWriteQueueIndex++;
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG_MC,
                    "[newWriteQueue] nextWriteQueue:" + nextWriteQueue
                            + " is NOT emtpy,add a queue at:" + mWriteQueueIndex
                            + ", mReadQueueIndex becomes:" + mReadQueueIndex);
            mPtsQueue.add(mWriteQueueIndex, new ArrayList<Long>());
        }
        // 可以重置max值了
        mMaxPts = PtsQueue.INVALID_PTS;
    }

    public void push(long pts) {
        try {
            synchronized (this) {
                // Math.abs makes a jump in either direction open a new list. The comparison is
                // against mMaxPts, which only tracks values pushed since the last reset, not every
                // value ever pushed.
                if (mMaxPts != INVALID_PTS && Math.abs(pts - mMaxPts) > PTS_JUMP_THRESHOLD) {
                    // 应该新开一个队列。
                    newWriteQueue();
                }

                mPtsQueue.get(mWriteQueueIndex).add(pts);
                // Re-sorting the whole list on every push lets pop find the smallest value even
                // when pts values arrive out of order. The cost grows with the list's length.
                Collections.sort(mPtsQueue.get(mWriteQueueIndex), mComparator);
                if (mMaxPts == INVALID_PTS || pts > mMaxPts) {
                    mMaxPts = pts;
                }
            }
        } catch (Exception e) {
            QLogUtil.e(TAG_MC, e);
        }
    }

    public long pop(long decodedPts) {
        long result = INVALID_PTS;
        try {
            synchronized (this) {
                // When the read list is empty nothing is consumed. The result stays INVALID_PTS
                // unless ten matches have already built trust, in which case decodedPts is passed
                // through.
                if (mPtsQueue.get(mReadQueueIndex).isEmpty()) {
                    // 队列里没有值了，默认返回非法值
                    if (mMatchedPtsCount >= MAX_PTS_MATCH_COUNT) {
                        // pts连续一致，使用解码方给出的pts
                        result = decodedPts;
                    }
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG_MC,
                            "[pop]Queue is empty, pts:" + result);
                } else {
                    long queuedPts = mPtsQueue.get(mReadQueueIndex).get(0);
                    mPtsQueue.get(mReadQueueIndex).remove(0);
                    // The reader advances only when it is not on the write list. When both
                    // pointers share a list, the reader stays, so the next push lands where it
                    // will be read.
                    if (mPtsQueue.get(mReadQueueIndex).isEmpty()
                            && mReadQueueIndex != mWriteQueueIndex) {
                        // 当前读队列已空，移到下一个队列
                        mReadQueueIndex = (mReadQueueIndex + 1) % mPtsQueue.size();
                        QLogUtil.printTag(FILE_NAME, 0, 40,
                                TAG_MC, "[pop] move the read queue to:" + mReadQueueIndex);
                    }

                    // A decoder value of -1 carries no information, so the queued value is used
                    // and the match counter is left untouched.
                    if (decodedPts == INVALID_PTS) {
                        result = queuedPts;
                        QLogUtil.printTag(FILE_NAME, 0, 60,
                                TAG_MC, "[pop]decodedPts invalid, queuedPts:" + queuedPts);
                    } else if (mMatchedPtsCount >= MAX_PTS_MATCH_COUNT) {
                        // Once the counter reaches 10 it never changes again until clear(), so
                        // every later pop returns the decoder's value.
                        result = decodedPts;
                        QLogUtil.printTag(FILE_NAME, 0, 60,
                                TAG_MC, "[pop]decodedPts:" + decodedPts);
                    } else if (mMatchedPtsCount < 0) {
                        // A counter of -1 is sticky, because no branch changes it. After a single
                        // mismatch, only clear() lets matching start again.
                        result = queuedPts;
                        QLogUtil.printTag(FILE_NAME, 0, 60,
                                TAG_MC, "[pop]queuedPts:" + queuedPts);
                    } else {
                        // Each exact match counts up from 0. For example, the tenth match makes
                        // the counter 10 but still returns queuedPts, and the pop after it returns
                        // decodedPts. One mismatch at any count below 10 sets the counter to -1.
                        if (queuedPts == decodedPts) {
                            mMatchedPtsCount++;
                        } else {
                            mMatchedPtsCount = -1;
                        }
                        result = queuedPts;
                        QLogUtil.printTag(FILE_NAME, 0, 40,
                                TAG_MC, "[pop]queuedPts:" + queuedPts + ",decodedPts:" + decodedPts
                                        + ",mMatchedPtsCount:" + mMatchedPtsCount);
                    }
                }
            }
        } catch (Exception e) {
            QLogUtil.e(TAG_MC, e);
        }
        return result;
    }

    public void clear() {
        try {
            synchronized (this) {
                for (int i = 0; i < mPtsQueue.size(); i++) {
                    // The lists are emptied but kept. init then returns both pointers to list 0
                    // and forgets the match history and mMaxPts.
                    mPtsQueue.get(i).clear();
                }
                init();
            }
        } catch (Exception e) {
            QLogUtil.e(TAG_MC, e);
        }
    }

    /**
     * 判断读指针对应队列是否为空
     * 
     * @return true表示队列为空，false表示队列不空
     */
    public boolean isEmpty() {
        // Starts as true, so a failed read of the list reports the queue as empty.
        boolean isEmpty = true;
        try {
            synchronized (this) {
                isEmpty = mPtsQueue.get(mReadQueueIndex).isEmpty();
            }
        } catch (Exception e) {
            QLogUtil.e(TAG_MC, e);
        }
        return isEmpty;
    }
}
