/*
 * Maps an integer filter code to an ordered list of GPU video filters for the post-processor.
 * createFilter converts the code with PostProcessorParameters.transforInt2FilterType, then builds
 * that type's filters into one list held in mFilters, passing the same configChooser to most of
 * them. The list is reused across calls: each call clears and refills it. Several types return
 * null instead of a list, and the next call then allocates a fresh one.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.tools.ImageUtils;
import com.tencent.qqlive.mediaplayer.view.PostProcessorParameters;

import java.util.ArrayList;
import java.util.List;

public class FilterStrategy {

    /**
     * Shared result list. Callers get this same instance back, so a list returned earlier is
     * cleared and refilled by the next createFilter call, or dropped when a type sets it to null.
     */
    private List<VideoFilter> mFilters = null;

    public List<VideoFilter> createFilter(
            int filterTypeInt,
            IVEConfigChooser configChooser) {
        // Recreates the list when a previous call left it null (LOOKUP_AMATORKA, DICHROMAT_LUT,
        // BEAUTIFY with the flag off, or an unmatched type).
        if (mFilters == null) {
            mFilters = new ArrayList<>();
        }
        mFilters.clear();

        PostProcessorParameters.FilterType filterType =
                PostProcessorParameters.transforInt2FilterType(filterTypeInt);
        // Read for every filter type, not only COLOR_BLINDNESS, so configChooser and its VR config
        // must be non-null on every call. A null colorBlindType makes the String switch below
        // throw NullPointerException when COLOR_BLINDNESS is chosen.
        String colorBlindType = configChooser.getVRConfig().getColorBlindnessType();

        switch (filterType) {

            // Two GaussianBlurFilter passes, direction 0 then 1. The first steps its samples along
            // the width and the second along the height, which together give a 2D blur.
            case GRAYSCALE: {
                mFilters.add(new GaussianBlurFilter(configChooser, 0));
                mFilters.add(new GaussianBlurFilter(configChooser, 1));
                break;
            }

            case SOBEL_EDGE_DETECTION: {
                mFilters.add(new SobelEdgeDetectionFilter(configChooser));
                break;
            }

            case WHITE_BALANCE: {
                mFilters.add(new WhiteBalanceFilterTest(configChooser));
                break;
            }

            case HAZE: {
                mFilters.add(new HazeFilter(configChooser));
                break;
            }

            case SHARPENESS: {
                mFilters.add(new SharpenFilter(configChooser));
                break;
            }

            case CONTRAST: {
                mFilters.add(new AutoExposureFilter(configChooser));
                break;
            }

            case SATURATION: {
                mFilters.add(new VibranceFilter(configChooser));
                break;
            }

            //马赛克
            case PIXELATION: {
                // Three filters are added in this order: pixelation, then saturation, then
                // contrast.
                mFilters.add(new PixelationFilter(configChooser));
                mFilters.add(new SaturationFilter(configChooser));
                mFilters.add(new ContrastFilter(configChooser));
                break;
            }

            //翻转色彩
            case INVERT: {
                mFilters.add(new InvertColorFilter(configChooser));
                break;
            }

            case LOOKUP_AMATORKA: {
                // Returns null rather than an empty list, so callers must handle both results.
                mFilters = null;
                break;
            }

            case BLEND_TWO_TEXTURE: {
                mFilters.add(new GrayScaleFilter(configChooser));
                mFilters.add(new Image3x3TextureSamplingFilter(configChooser));
                mFilters.add(new BlendTwoTextureFilter(configChooser));
                break;
            }

            case COLOR_BLINDNESS:
                // Maps the configured name to 0, 1 or 2. Any other name leaves -1, which matches
                // no case below, so the returned list is empty rather than null.
                int type = -1;
                switch (colorBlindType) {
                    case "PROTANOPIA":
                        type = 0;
                        break;
                    case "DEUTERANOPIA":
                        type = 1;
                        break;
                    case "TRITANOPIA":
                        type = 2;
                        break;
                }
                switch (type) {
                    case 0:
                        // Protanopia and deuteranopia use differently constructed filters that are
                        // given the name string. Tritanopia uses a lookup table decoded from an
                        // asset.
                        mFilters.add(new NativeDaltonizerFilter("PROTANOPIA"));
                        break;
                    case 1:
                        mFilters.add(new ColorBlindnessFilter("DEUTERANOPIA"));
                        break;
                    case 2:
                        // The LUT bitmap is decoded from assets on every call that reaches this
                        // case.
                        LookupFilter lutFilter = new LookupFilter(configChooser);
                        lutFilter.setBitmap(
                                ImageUtils.decodeFromAssets("dichromat_lut_tritan.png")
                        );
                        mFilters.add(lutFilter);
                        break;
                    default:
                        break;
                }
                break;

            case DALTONIZE: {
                mFilters.add(new DaltonizeFilter(configChooser));
                break;
            }

            case DCPDEHAZE: {
                // Four stages are added in order, each constructed with the same configChooser.
                mFilters.add(new DCPMinSingleChannelFilter(configChooser));
                mFilters.add(new MedianBlurFilter(configChooser));
                mFilters.add(new DCPestimateTmatrixFilter(configChooser));
                mFilters.add(new DCPDeHazeFilter(configChooser));
                break;
            }

            case ADDBLEND: {
                // Only ADDBLEND gives its AddBlendFilter a bitmap here. The MIXCANVAS one is added
                // without a call to setBitmap.
                AddBlendFilter adFilter = new AddBlendFilter(configChooser);
                adFilter.setBitmap(
                        ImageUtils.decodeFromAssets("lookup_amatorka.png")
                );
                mFilters.add(adFilter);
                break;
            }

            case MIXCANVAS: {
                CanavasWarpperFilter wFilter = new CanavasWarpperFilter(configChooser);
                mFilters.add(wFilter);

                AddBlendFilter adFiltert = new AddBlendFilter(configChooser);
                mFilters.add(adFiltert);
                break;
            }

            case SINGLECANVAS: {
                CanavasWarpperFilter wFilter = new CanavasWarpperFilter(configChooser);
                mFilters.add(wFilter);
                break;
            }

            case PBORECORDER: {
                PixelsRecorderFilter pFilter = new PixelsRecorderFilter(configChooser);
                mFilters.add(pFilter);
                break;
            }

            case BEAUTIFY: {
                // Gated by a static config flag. When the flag is off, BEAUTIFY returns null like
                // an unknown type.
                if (MediaPlayerConfig.PlayerConfig.use_beautifyface) {
                    mFilters.add(new SimpleBeautifyFilterGroup(configChooser));
                } else {
                    mFilters = null;
                }
                break;
            }

            case DICHROMAT_LUT: {
                mFilters = null;
                break;
            }

            case NATIVE_DALTONIZER: {
                mFilters.add(new NativeDaltonizerFilter(configChooser));
                break;
            }

            //美颜 美肤
            case BEAUTIFY_2: {
                mFilters.add(new BeautifyMeanVarFilterGroup(configChooser));
                break;
            }

            //美颜 中心高频渐变
            case BEAUTIFY_3: {
                mFilters.add(new BeautifyHighPassFilterGroup(configChooser));
                break;
            }

            // Any type without its own case yields null.
            default:
                mFilters = null;
                break;
        }

        return mFilters;
    }

}
