package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;

/**
 * The plain beautify: a bilateral blur across and then down smooths the skin while keeping edges,
 * and a dissolve blend mixes the smoothed picture with the source frame by the config's float
 * parameter (set to 0.5 when the group is built).
 */
public class SimpleBeautifyFilterGroup extends FilterGroup {

    public SimpleBeautifyFilterGroup(IVEConfigChooser configChooser) {
        super(configChooser, null);
        // Both blur passes use the same 4.0. The dissolve blend comes last, so its main input is
        // the twice-blurred picture.
        addFilter(new BilateralFilter(4.0f, 0));
        addFilter(new BilateralFilter(4.0f, 1));
        addFilter(new DissolveBlendFilter(configChooser));
    }
}
