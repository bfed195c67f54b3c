/*
 * Orders definition entries by where their definition name sits in a fixed ascending list running
 * from audio up to uhd, for use with a sort.
 */
package com.tencent.qqlive.mediaplayer.utils;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DefinitionComparator implements Comparator<TVK_NetVideoInfo.DefnInfo>, Serializable {

    private static final long serialVersionUID = -374236133868823822L;

    private static final String TAG = "MediaPlayerMgr";

    private static final String FILE_NAME = "DefinitionComparator.java";

    private static final List<String> DEFNS = Arrays.asList("audio", "mp4", "msd", "sd", "hd",
            "shd", "fhd", "uhd");

    @Override
    public int compare(TVK_NetVideoInfo.DefnInfo defnInfo1, TVK_NetVideoInfo.DefnInfo defnInfo2) {
        int ret = 1;
        try {
            String d1 = defnInfo1.getmDefn();
            String d2 = defnInfo2.getmDefn();
            // Names not in the list get index -1 and sort before "audio"; for example "hd" against
            // "sd" gives 4 - 3 = 1, so hd sorts after sd.
            ret = DEFNS.indexOf(d1) - DEFNS.indexOf(d2);
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "compare():" + e.toString());
        }

        return ret;
    }
}
