/*
 * Holds the settings for a post-processing filter: a filter type with a stable integer code, a
 * single float parameter, and a color-blindness type string. FilterType gives each filter its
 * code, and transforInt2FilterType turns a code back into a constant. The instance fields are
 * plain mutable state behind getters and setters.
 */
package com.tencent.qqlive.mediaplayer.view;

public class PostProcessorParameters {

    /**
     * setColorBlindnessType accepts any String; these constants are the values named here.
     */
    public static final String TYPE_DEFAULT = "DEFAULT";
    public static final String TYPE_DEUTERANOPIA = "DEUTERANOPIA";
    public static final String TYPE_PROTANOPIA = "PROTANOPIA";
    public static final String TYPE_TRITANOPIA = "TRITANOPIA";

    /**
     * Each code equals the constant's position, 0 to 23; a new constant needs a matching case in
     * transforInt2FilterType.
     */
    public enum FilterType {
        NONE (0),
        GRAYSCALE (1),
        SOBEL_EDGE_DETECTION (2),
        WHITE_BALANCE (3),
        HAZE (4),
        SHARPENESS (5),
        CONTRAST (6),
        SATURATION (7),
        PIXELATION (8),
        INVERT(9),
        LOOKUP_AMATORKA (10),
        BLEND_TWO_TEXTURE (11),
        COLOR_BLINDNESS(12),
        DALTONIZE(13),
        DCPDEHAZE(14),
        ADDBLEND(15),
        MIXCANVAS(16),
        SINGLECANVAS(17),
        PBORECORDER(18),
        BEAUTIFY(19),
        DICHROMAT_LUT(20),
        NATIVE_DALTONIZER(21),
        BEAUTIFY_2(22),
        BEAUTIFY_3(23);

        private final int value;

        private FilterType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Example: 13 gives DALTONIZE, while -1 or 24 fall through to NONE, the same result as 0, so
     * an unknown code reads as no filter.
     */
    public static FilterType transforInt2FilterType(int value) {
        switch (value) {
            case 0:
                return PostProcessorParameters.FilterType.NONE;
            case 1:
                return PostProcessorParameters.FilterType.GRAYSCALE;
            case 2:
                return PostProcessorParameters.FilterType.SOBEL_EDGE_DETECTION;
            case 3:
                return PostProcessorParameters.FilterType.WHITE_BALANCE;
            case 4:
                return PostProcessorParameters.FilterType.HAZE;
            case 5:
                return PostProcessorParameters.FilterType.SHARPENESS;
            case 6:
                return PostProcessorParameters.FilterType.CONTRAST;
            case 7:
                return PostProcessorParameters.FilterType.SATURATION;
            case 8:
                return PostProcessorParameters.FilterType.PIXELATION;
            case 9:
                return PostProcessorParameters.FilterType.INVERT;
            case 10:
                return PostProcessorParameters.FilterType.LOOKUP_AMATORKA;
            case 11:
                return PostProcessorParameters.FilterType.BLEND_TWO_TEXTURE;
            case 12:
                return PostProcessorParameters.FilterType.COLOR_BLINDNESS;
            case 13:
                return PostProcessorParameters.FilterType.DALTONIZE;
            case 14:
                return PostProcessorParameters.FilterType.DCPDEHAZE;
            case 15:
                return PostProcessorParameters.FilterType.ADDBLEND;
            case 16:
                return PostProcessorParameters.FilterType.MIXCANVAS;
            case 17:
                return PostProcessorParameters.FilterType.SINGLECANVAS;
            case 18:
                return PostProcessorParameters.FilterType.PBORECORDER;
            case 19:
                return PostProcessorParameters.FilterType.BEAUTIFY;
            case 20:
                return PostProcessorParameters.FilterType.DICHROMAT_LUT;
            case 21:
                return PostProcessorParameters.FilterType.NATIVE_DALTONIZER;
            case 22:
                return PostProcessorParameters.FilterType.BEAUTIFY_2;
            case 23:
                return PostProcessorParameters.FilterType.BEAUTIFY_3;
            default:
                break;
        }
        return PostProcessorParameters.FilterType.NONE;
    }

    /**
     * With this default, getFilterType returns 0.
     */
    private FilterType mFilterType = FilterType.NONE;
    /**
     * Stored without range checks; the default is 0.0.
     */
    private float mFilterFloatParam = 0.0f;
    /**
     * Defaults to TYPE_PROTANOPIA, not TYPE_DEFAULT.
     */
    private String mColorBlindnessType = TYPE_PROTANOPIA;

    /**
     * Stored as given; a null here makes getFilterType throw NullPointerException.
     */
    public void setFilterType(FilterType type) {
        mFilterType = type;
    }

    /**
     * Returns the integer code, not the enum; transforInt2FilterType(getFilterType()) gives back
     * the stored constant.
     */
    public int getFilterType() {
        return mFilterType.getValue();
    }

    public void setFilterFloatParam(float param) {
        mFilterFloatParam = param;
    }

    public float getFilterFloatParam() {
        return mFilterFloatParam;
    }

    public void setColorBlindnessType(String type) {
        mColorBlindnessType = type;
    }

    public String getColorBlindnessType() {
        return mColorBlindnessType;
    }
}
