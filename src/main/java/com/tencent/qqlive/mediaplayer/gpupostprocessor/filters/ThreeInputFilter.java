/*
 * Extends the two-input pass with a third picture bound on unit 4. Each stage chains to the base
 * first. onInitialized looks up the base locations and then the third input's. onPreDrawArray
 * queues the second input's binding and then the third's, so both run after any pending bitmap
 * upload. runAfterDraw disables both coordinate attributes.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.IVEConfigChooser;

import java.nio.FloatBuffer;

/**
 * A filter with a second and a third input picture: "inputImageTexture2" (unit 3) and
 * "inputImageTexture3" (unit 4), with the coordinates "textureCoordinate2" and
 * "textureCoordinate3". Index 0 of setRotation is the second input, index 1 the third.
 */
public class ThreeInputFilter extends TwoInputFilter {

    /**
     * Stays -1 until setInputTexture(texture2, texture3) is called; bindInput then binds texture
     * 0, and unlike the second input there is no fallback to the chain's source frame.
     */
    private int mFilterSourceTexture3 = -1;
    private int mAttribTextureCoordinate3;
    private int mUniformTexture3;
    private FloatBuffer mTexture3CoordinatesBuffer = toBuffer(TEXTURE_NO_ROTATION);

    public ThreeInputFilter(IVEConfigChooser configChooser, String fragmentShader) {
        super(configChooser, fragmentShader);
    }

    public void setInputTexture(int texture2, int texture3) {
        setInputTexture(texture2);
        mFilterSourceTexture3 = texture3;
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical, int index) {
        if (index == 0) {
            setRotation(rotation, flipHorizontal, flipVertical);
        } else {
            mTexture3CoordinatesBuffer = toBuffer(rotatedCoordinates(rotation, flipHorizontal, flipVertical));
        }
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        mAttribTextureCoordinate3 = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate3");
        mUniformTexture3 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
    }

    @Override
    protected void onPreDrawArray() {
        super.onPreDrawArray();
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                bindInput(mAttribTextureCoordinate3, mTexture3CoordinatesBuffer, mUniformTexture3,
                        mFilterSourceTexture3, 4);
            }
        });
    }

    @Override
    protected void runAfterDraw() {
        super.runAfterDraw();
        // glGetAttribLocation gives -1 when the linked program does not use
        // inputTextureCoordinate3, in which case bindInput enabled nothing.
        if (mAttribTextureCoordinate3 >= 0) {
            GLES20.glDisableVertexAttribArray(mAttribTextureCoordinate3);
        }
    }
}
