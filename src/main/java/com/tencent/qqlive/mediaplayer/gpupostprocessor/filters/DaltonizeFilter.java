/*
 * Builds and runs a color correction shader for one of three named color-blindness types, chosen
 * at construction. configShader splices type-specific code into a fixed fragment template and
 * stores the result, and each constructor then passes it to initShader, so the type cannot change
 * later. The shader converts the pixel to L, M and S values, rebuilds an adjusted color from them,
 * takes its difference from the original, and adds a weighted share of that difference back.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

public class DaltonizeFilter extends VideoFilter {

  private static final String TAG = "MediaPlayerMgr";
  private static final String FILE_NAME = "DaltonizeFilter.java";

  private static final String PROTANOPIA = "PROTANOPIA";
  private static final String DEUTERANOPIA = "DEUTERANOPIA";
  private static final String TRITANOPIA = "TRITANOPIA";
  /**
   * Full fragment source; configShader must set it before initShader reads it.
   */
  private String mDaltonizeShader;

  /**
   * With a chooser, the type comes from its config's color-blindness type; without one it falls
   * back to PROTANOPIA. The type is read only here, so later config changes do not rebuild the
   * shader.
   */
  public DaltonizeFilter(IVEConfigChooser vrconfigChooser) {

    QLogUtil.printTag(FILE_NAME,
        0,
        50,
        TAG, "View type:" + vrconfigChooser);
    mVRconfigChooser = vrconfigChooser;
    if (mVRconfigChooser != null) {
      configShader(vrconfigChooser.getVRConfig().getColorBlindnessType());
    } else {
      configShader(PROTANOPIA);
    }
    initShader("attribute vec4 position;\n"
        + "attribute vec4 inputTextureCoordinate;\n"
        + " \n"
        + "varying vec2 textureCoordinate;\n"
        + " \n"
        + "void main()\n"
        + "{\n"
        + "    gl_Position = position;\n"
        + "    textureCoordinate = (inputTextureCoordinate).xy;\n"
        + "}", mDaltonizeShader);


  }

  /**
   * Takes the type name directly and keeps no chooser. The name must exactly match one of the
   * three constants, because the switch compares strings case-sensitively.
   */
  public DaltonizeFilter(String type) {
    QLogUtil.printTag(FILE_NAME,
        0,
        50,
        TAG, "View type:" + type);
    mVRconfigChooser = null;
    configShader(type);
    initShader("attribute vec4 position;\n"
        + "attribute vec4 inputTextureCoordinate;\n"
        + " \n"
        + "varying vec2 textureCoordinate;\n"
        + " \n"
        + "void main()\n"
        + "{\n"
        + "    gl_Position = position;\n"
        + "    textureCoordinate = (inputTextureCoordinate).xy;\n"
        + "}", mDaltonizeShader);

  }

  /**
   * Fills three code pieces for each type: new l, m and s values from L, M and S; weights that
   * turn the error into a correction; and the output line. A non-null name other than the three
   * constants throws RuntimeException before any shader is built.
   */
  private void configShader(String type) {
    String correnctionCode = "";
    String weightCode = "";
    String finalCode = "";
    if (type != null) {
      switch (type) {
        // Here l is rebuilt from M and S while m and s pass through. correction.r is zero, so
        // after the original is added back, red is unchanged.
        case PROTANOPIA:
          correnctionCode = " float l = 0.0 * L + 2.02344 * M + -2.52581 * S;\n"
              + " float m = 0.0 * L + 1.0 * M + 0.0 * S;\n" + " float s = 0.0 * L + 0.0 * M + 1.0 * S;\n";
          weightCode = "       correction.r = (error.r * 0.0) + (error.g * 0.0) + (error.b * 0.0);\n"
              + "       correction.g = (error.r * 0.7) + (error.g * 1.0) + (error.b * 0.0);\n"
              + "       correction.b = (error.r * 0.7) + (error.g * 0.0) + (error.b * 1.0);\n";
          finalCode = "       gl_FragColor = correction;\n";
          break;
        case DEUTERANOPIA:
          correnctionCode = "float l = 1.0 * L + 0.0 * M + 0.0 * S;\n"
              + "float m = 0.494207 * L + 0.0 * M + 1.24827 * S;\n" + "float s = 0.0 * L + 0.0 * M + 1.0 * S;\n";
          weightCode = "       correction.r = (error.r * 1.0) + (error.g * 0.7) + (error.b * 0.0);\n"
              + "       correction.g = (error.r * 0.0) + (error.g * 0.0) + (error.b * 0.0);\n"
              + "       correction.b = (error.r * 0.0) + (error.g * 0.7) + (error.b * 1.0);\n";
          finalCode = "       gl_FragColor = correction;\n";
          break;
        // Only this case blends the result: mix(original, correction, 0.3) gives 0.7 of the
        // original plus 0.3 of the corrected color.
        case TRITANOPIA:
          correnctionCode = "float l = 1.0 * L + 0.0 * M + 0.0 * S;\n"
              + "float m = 0.0 * L + 1.0 * M + 0.0 * S;\n" + "float s = -0.395913 * L + 0.801109 * M + 0.0 * S;\n";
          weightCode = "       correction.r = (error.r * 1.0) + (error.g * 0.0) + (error.b * 0.7);\n"
              + "       correction.g = (error.r * 0.0) + (error.g * 1.0) + (error.b * 0.7);\n"
              + "       correction.b = (error.r * 0.0) + (error.g * 0.0) + (error.b * 0.0);\n";
          finalCode = "       gl_FragColor =mix(textureColor11, correction,0.3);\n";
          break;
        default:
          throw new RuntimeException("Color filter not implemented for " + type);
      }
    }
    // After the original is added, correction.a is reset to the input alpha, so the output keeps
    // the input's alpha whatever the weights do.
    mDaltonizeShader = "precision highp float;\n" + "varying highp vec2 textureCoordinate;\n" + " \n"
        + " uniform sampler2D inputImageTexture;\n" + " \n" + " void main()\n" + " {\n"
        + "       lowp vec4 textureColor11 = texture2D(inputImageTexture, textureCoordinate);\n"
        + "       highp float L = (17.8824 * textureColor11.r) + (43.5161 * textureColor11.g) + (4.11935 * textureColor11.b);\n"
        + "       float M = (3.45565 * textureColor11.r) + (27.1554 * textureColor11.g) + (3.86714 * textureColor11.b);\n"
        + "       float S = (0.0299566 * textureColor11.r) + (0.184309 * textureColor11.g) + (1.46709 * textureColor11.b);\n"
        + correnctionCode
        + "       lowp vec4 error;\n"
        + "       error.r = (0.0809444479 * l) + (-0.130504409 * m) + (0.116721066 * s);\n"
        + "       error.g = (-0.0102485335 * l) + (0.0540193266 * m) + (-0.113614708 * s);\n"
        + "       error.b = (-0.000365296938 * l) + (-0.00412161469 * m) + (0.693511405 * s);\n"
        + "       error.a = 1.0;\n"
        + "      // Isolate invisible colors to color vision deficiency (calculate error matrix)\n"
        + "       error = (textureColor11 - error);\n"
        + "       // Shift colors towards visible spectrum (apply error modifications)\n"
        + "       lowp vec4 correction;\n"
        + weightCode
        + "       //Add compensation to original values\n"
        + "       correction = textureColor11 + correction;\n"
        + "       correction.a = textureColor11.a;\n"
        + finalCode + " }";
  }

  @Override
  protected void onPreDrawArray() {

  }

  @Override
  public void setWidthAndHeight(int mScreenWidth, int mScreenHeight) {
    this.mScreenWidth = mScreenWidth;
    this.mScreenHeight = mScreenHeight;
  }

  /**
   * Empty because the generated shader has no uniforms to look up.
   */
  @Override
  protected void onInitialized() {
  }
  @Override
  public void reset(){
    this.initied=false;
  }
}
