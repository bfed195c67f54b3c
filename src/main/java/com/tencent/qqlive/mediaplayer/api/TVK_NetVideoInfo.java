package com.tencent.qqlive.mediaplayer.api;

import java.io.Serializable;

/**
 * What the platform answered about a video, handed to the host's OnNetVideoInfoListener. It is
 * Serializable because resolved video infos are kept in the local object cache.
 */
public class TVK_NetVideoInfo implements Serializable {

    /**
     * Changing this value makes cached infos written earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * One definition of the video: its key ("sd", "hd", "shd", "fhd", ...) and its display name.
     */
    public static class DefnInfo implements Serializable {

        /**
         * Kept fixed for the same reason: changing it breaks DefnInfo objects that are already
         * stored.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Neither field has a default, so both are null until set.
         */
        private String mDefn;
        private String mDefnName;

        public String getmDefn() {
            return mDefn;
        }

        public String getmDefnName() {
            return mDefnName;
        }

        public void setmDefn(String defn) {
            mDefn = defn;
        }

        public void setmDefnName(String defnName) {
            mDefnName = defnName;
        }
    }
}
