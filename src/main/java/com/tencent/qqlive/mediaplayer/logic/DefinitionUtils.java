package com.tencent.qqlive.mediaplayer.logic;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Definition names of the SDK (the same names DefinitionComparator orders).
 */
public class DefinitionUtils {

    /** Video definitions from best to lowest; audio-only is not a default. */
    private static final List<String> DEFAULT_DEF_LIST = Collections.unmodifiableList(
            Arrays.asList("uhd", "fhd", "shd", "hd", "sd", "msd", "mp4"));

    /**
     * The definitions to try, best first, when none is known, e.g. to find a cached copy of a
     * video while offline.
     */
    public static List<String> getDefaultDefList() {
        // Unmodifiable: add, remove or set throws UnsupportedOperationException, so a caller that
        // wants a changed order must copy it first.
        return DEFAULT_DEF_LIST;
    }
}
