package com.tencent.httpproxy.model;

import com.tencent.httpproxy.api.IDownloadRecord;

/**
 * A download record as the download proxy reports it: its record id (Utils.makeRecordID of vid
 * and format) and its state (see IDownloadRecord).
 */
public class DownloadRecord implements IDownloadRecord {

    /**
     * Both fields are final, so a record is a fixed report: a new state comes as a new record.
     */
    private final String mRecordId;
    private final int mState;

    public DownloadRecord(String recordId, int state) {
        mRecordId = recordId;
        mState = state;
    }

    /**
     * This is not part of IDownloadRecord. Utils.getVidAndFormat splits it and gives null for ids
     * not made by makeRecordID.
     */
    public String getRecordId() {
        return mRecordId;
    }

    @Override
    public int getState() {
        return mState;
    }
}
