/*
 * Checks which VideoFilter chain FilterStrategy.createFilter builds for a filter type value,
 * comparing only the classes of the returned filters, in order. The strategy reads its settings
 * from mConfig through mChooser, so a test changes the chosen implementation by setting a field on
 * mConfig before the call. One test turns off the global use_beautifyface flag, and restore sets
 * it back to true after every test so that later tests are not affected. The last test pins down
 * that createFilter hands back the same list object on every call.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.VideoEditorConfig;
import com.tencent.qqlive.mediaplayer.view.PostProcessorParameters.FilterType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterStrategyTest {

    private final VideoEditorConfig mConfig = new VideoEditorConfig();
    /**
     * Returns the same mConfig on every call, so settings made in a test reach the strategy.
     */
    private final IVEConfigChooser mChooser = new IVEConfigChooser() {
        @Override
        public VideoEditorConfig getVRConfig() {
            return mConfig;
        }
    };
    private final FilterStrategy mStrategy = new FilterStrategy();

    @After
    public void restore() {
        MediaPlayerConfig.PlayerConfig.use_beautifyface = true;
    }

    /**
     * Turns a type into the classes of its filters and keeps null as null, so tests can tell "no
     * list" apart from an empty list.
     */
    private List<Class<?>> classesOf(FilterType type) {
        List<VideoFilter> filters = mStrategy.createFilter(type.getValue(), mChooser);
        if (filters == null) {
            return null;
        }
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (VideoFilter filter : filters) {
            classes.add(filter.getClass());
        }
        return classes;
    }

    @Test
    public void buildsTheChainOfEachTypeInOrder() {
        // Pixelation is followed by saturation and contrast, three filters in all.
        List<Class<?>> pixelation = classesOf(FilterType.PIXELATION);
        assertEquals(3, pixelation.size());
        assertSame(PixelationFilter.class, pixelation.get(0));
        assertSame(SaturationFilter.class, pixelation.get(1));
        assertSame(ContrastFilter.class, pixelation.get(2));

        // Dehaze is a four-step chain: min single channel, median blur, estimate, then the dehaze
        // filter itself.
        List<Class<?>> dehaze = classesOf(FilterType.DCPDEHAZE);
        assertEquals(4, dehaze.size());
        assertSame(DCPMinSingleChannelFilter.class, dehaze.get(0));
        assertSame(MedianBlurFilter.class, dehaze.get(1));
        assertSame(DCPestimateTmatrixFilter.class, dehaze.get(2));
        assertSame(DCPDeHazeFilter.class, dehaze.get(3));
    }

    @Test
    public void colorBlindnessTypeChoosesTheImplementation() {
        // Each colour blindness type picks a different first filter; MONOCHROMACY gives an empty
        // list, not the null the types in typesWithoutFiltersGiveNull get.
        mConfig.setColorBlindnessType("PROTANOPIA");
        assertSame(NativeDaltonizerFilter.class, classesOf(FilterType.COLOR_BLINDNESS).get(0));
        mConfig.setColorBlindnessType("DEUTERANOPIA");
        assertSame(ColorBlindnessFilter.class, classesOf(FilterType.COLOR_BLINDNESS).get(0));
        mConfig.setColorBlindnessType("TRITANOPIA");
        assertSame(LookupFilter.class, classesOf(FilterType.COLOR_BLINDNESS).get(0));
        mConfig.setColorBlindnessType("MONOCHROMACY");
        assertTrue(classesOf(FilterType.COLOR_BLINDNESS).isEmpty());
    }

    @Test
    public void typesWithoutFiltersGiveNull() {
        assertNull(classesOf(FilterType.NONE));
        assertNull(classesOf(FilterType.LOOKUP_AMATORKA));
        // A raw value passed straight in, not taken from FilterType; it also gives null.
        assertNull(mStrategy.createFilter(99, mChooser));
        // BEAUTIFY depends on the global flag: off gives null, on gives a
        // SimpleBeautifyFilterGroup first.
        MediaPlayerConfig.PlayerConfig.use_beautifyface = false;
        assertNull(classesOf(FilterType.BEAUTIFY));
        MediaPlayerConfig.PlayerConfig.use_beautifyface = true;
        assertSame(SimpleBeautifyFilterGroup.class, classesOf(FilterType.BEAUTIFY).get(0));
    }

    @Test
    public void groupKeepsItsFiltersWhenTheStrategyReusesItsList() {
        // The INVERT list is handed to the group before the HAZE call refills that same list
        // object; the group must still hold the single InvertColorFilter in mMergedFilters.
        List<VideoFilter> first = mStrategy.createFilter(FilterType.INVERT.getValue(), mChooser);
        FilterGroup group = new FilterGroup(mChooser, first);
        List<VideoFilter> second = mStrategy.createFilter(FilterType.HAZE.getValue(), mChooser);

        assertSame(first, second);
        assertEquals(1, group.mMergedFilters.size());
        assertTrue(group.mMergedFilters.get(0) instanceof InvertColorFilter);
    }
}
