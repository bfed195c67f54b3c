package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

/**
 * Rotation of a filter's extra input picture, applied to its texture coordinates (see
 * TwoInputFilter.setRotation).
 */
public enum Rotation {
    /**
     * The only value. FilterGroup builds its flip buffer from it.
     */
    ROTATION_180
}
