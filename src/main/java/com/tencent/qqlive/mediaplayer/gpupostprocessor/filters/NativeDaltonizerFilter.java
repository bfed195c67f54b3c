package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;

/**
 * The daltonizer that works in the eye's own cone (LMS) space: DaltonizeFilter's correction, for
 * the type given or the config's colour-blindness type.
 */
public class NativeDaltonizerFilter extends DaltonizeFilter {

    /**
     * Both constructors only hand over to DaltonizeFilter. This class adds no behaviour of its
     * own.
     */
    public NativeDaltonizerFilter(String type) {
        super(type);
    }

    public NativeDaltonizerFilter(IVEConfigChooser configChooser) {
        super(configChooser);
    }
}
