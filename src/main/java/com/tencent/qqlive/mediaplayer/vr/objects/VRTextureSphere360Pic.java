/*
 * Builds a sphere mesh of radius 18 and draws it through an MD360Program with a 2D texture.
 * Utils.getTextureFromBitmap loads that texture from the name stored under "FILE_NAME" in the
 * config chooser's map. Each constructor generates the vertex, texture-coordinate and index
 * buffers first, then calls initShader(), which builds the program and loads the texture only
 * while initied is false; reset() clears the flag so the next initShader() call repeats both
 * steps. render() binds the buffers to the program's attribute handles, lets the director set the
 * viewport and shoot the program, and draws indexed triangles once a positive texture ID exists.
 */
package com.tencent.qqlive.mediaplayer.vr.objects;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.vr.config.IVRConfigChooser;
import com.tencent.qqlive.mediaplayer.vr.render.VRTextureRender;
import com.tencent.qqlive.mediaplayer.vr.vrlib.MD360Director;
import com.tencent.qqlive.mediaplayer.vr.vrlib.MD360Program;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class VRTextureSphere360Pic {
    private static final String FILE_NAME = "VRTextureSphereFAST.java";
    FloatBuffer mVertexBuffer;
    FloatBuffer mTexCoorBuffer;
    FloatBuffer mTexCoorBufferRight;
    ShortBuffer mIndicesBuffer;
    int mIndicesNum;
    /**
     * Stays at the field default of 0 when no config chooser is set, which makes render() draw
     * nothing.
     */
    private int mTextureID;
    private MD360Program mProgram;
    private int _screenWidth;
    private int _screenHeight;
    /**
     * Guards initShader() so the program is built and the texture loaded once; reset() sets it
     * back to false.
     */
    private boolean initied = false;
    private IVRConfigChooser mVRconfigChooser;
    private static final int GL_TEXTURE_EXTERNAL_OES = 36197;
    private static final String TAG = "MediaPlayerMgr";
    private static final int NUMBER_OF_SLICES = 60;

    public VRTextureSphere360Pic(float radius, VRTextureRender.TexturePrepared listener) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "VRTextureSphere Construct, " + listener);
        // The radius argument is ignored; the sphere is always 18 units across with 80 rings and
        // 80 sectors. This constructor sets no config chooser, so initShader() loads no texture.
        this.generateSphere(18.0F, 80, 80);
        this.initied = false;
        this.mProgram = new MD360Program(1);
        this.initShader();
    }

    public VRTextureSphere360Pic(float radius, VRTextureRender.TexturePrepared listener, IVRConfigChooser configChooser) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "VRTextureSphere Construct, " + listener + "View type:" + configChooser);
        // 60 rings by 60 sectors gives 61*61 = 3721 vertices and an index array of 3721*6 = 22326
        // entries.
        this.generateSphere(18.0F, 60, 60);
        this.initied = false;
        this.mVRconfigChooser = configChooser;
        this.mProgram = new MD360Program(1);
        this.initShader();
    }

    public void setWidthAndHeight(int w, int h) {
        this._screenWidth = w;
        this._screenHeight = h;
    }

    public void reset() {
        this.initied = false;
    }

    /**
     * Calls after the first do nothing until reset(); the flag is set before building, so a call
     * that throws still leaves it true.
     */
    public void initShader() {
        if(!this.initied) {
            this.initied = true;
            this.mProgram.build(TencentVideo.getApplicationContext());
            if(this.mVRconfigChooser != null) {
                // The map value is cast to String, so anything else stored under that key throws
                // ClassCastException.
                this.mTextureID = Utils.getTextureFromBitmap(TencentVideo.getApplicationContext(), (String)this.mVRconfigChooser.getVRConfig().getVRConfigMap().get("FILE_NAME"));
            }
        }
    }


    /**
     * glGetError returns and clears one pending error flag per call, so this reports only what
     * happened since the previous check; every call logs, even with no error, and codes other than
     * the four listed log as Unknown.
     */
    private String checkError(String suffix) {
        String result = "Unknown ERROR in ";
        int err = GLES20.glGetError();
        if(err == 0) {
            result = "Render No ERROR in ";
        } else if(err == 1280) {
            result = "Render ERROR INVALID_ENUM in ";
        } else if(err == 1281) {
            result = "Render ERROR INVALID_VALUE in ";
        } else if(err == 1282) {
            result = "Render ERROR INVALID_OPERATION in ";
        } else if(err == 1285) {
            result = "Render ERROR OUT_OF_MEMORY in ";
        }

        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, result + suffix);
        return result + suffix;
    }

    public void render(MD360Director director, int width, int height, int index) {
        if(this.mTextureID > 0) {
            director.updateViewport(width, height);
            this.mProgram.use();
            int positionHandle = this.mProgram.getPositionHandle();
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, this.mVertexBuffer);
            GLES20.glEnableVertexAttribArray(positionHandle);
            int textureCoordinateHandle = this.mProgram.getTextureCoordinateHandle();

            // index 1 uses the right-eye texture coordinates
            if(index == 1 ) {
                GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, this.mTexCoorBufferRight);
            } else {
                GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, this.mTexCoorBuffer);
            }
            GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
            director.shot(this.mProgram);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // Bound as GL_TEXTURE_2D on unit 0; GL_TEXTURE_EXTERNAL_OES is not used in this class.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.mTextureID);
            this.checkError("glBindTexture  OES");
            // The count covers the full index array, including its unfilled tail described in
            // generateSphere.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.mIndicesNum, GLES20.GL_UNSIGNED_SHORT, this.mIndicesBuffer);
        }
    }

    /**
     * 生成球体
     */
    private void generateSphere(float radius, int rings, int sectors) {
        // step
        final float R = 1f / (float) (rings);
        // R and S are the per-ring and per-sector steps, so x*S and y*R each run from 0 to 1.
        final float S = 1f / (float) (sectors);
        final float PI = (float) Math.PI;
        final int numPoint = (rings + 1) * (sectors + 1); // (60,60)-->3721
        float texcoords[] = new float[numPoint * 2];
        float texcoords1[] = new float[numPoint * 2];
        float vertexs[] = new float[numPoint * 3];
        int texCounter = 0;
        int vertexCounter = 0;
        short y, x;
        // Loops run to rings and sectors inclusive, so the column x = sectors repeats the x = 0
        // positions with u = 1 instead of 0, letting the texture wrap at a seam instead of through
        // a shared vertex.
        for (y = 0; y < rings + 1; y++) {
            for (x = 0; x < sectors + 1; x++) {
                float xp = (float) (Math.cos(2 * PI * x * S) * Math.sin(PI * y * R));
                // y = 0 gives yp = -sin(-PI/2) = 1 (top pole, v = 0) and y = rings gives -1; with
                // 60 rings, y = 30 gives yp = 0 and sin(PI/2) = 1, so that row is the equator at
                // full radius 18.
                float yp = -(float) Math.sin(-PI / 2 + PI * y * R);
                float zp = (float) (Math.sin(2 * PI * x * S) * Math.sin(PI * y * R));

                texcoords[texCounter] = x * S;
                // texcoords1 receives exactly the same values as texcoords, so both eyes sample
                // the same coordinates.
                texcoords1[texCounter] = x * S;
                texCounter++;

                texcoords[texCounter] = y * R;
                texcoords1[texCounter] = y * R;
                texCounter++;

                vertexs[vertexCounter] = xp * radius;
                vertexCounter++; // x
                vertexs[vertexCounter] = yp * radius;
                vertexCounter++; // y
                vertexs[vertexCounter] = zp * radius;
                vertexCounter++; // z

            }
        }
        {
            // Only rings*sectors*6 entries are filled (60*60*6 = 21600 of 22326); the rest stay 0
            // and, since mIndicesNum counts the whole array, are drawn as zero-area triangles at
            // vertex 0. Indices are cast to short but read as GL_UNSIGNED_SHORT, so the vertex
            // count must not exceed 65536.
            short[] indices = new short[numPoint * 6];
            int indicescounter = 0;

            //triangle
            for (y = 0; y < rings; y++) {
                for (x = 0; x < sectors; x++) {
                    // Each quad at row y, column x yields triangles (top-left, bottom-left,
                    // top-right) and (top-right, bottom-left, bottom-right); with 61 vertices per
                    // row, y = 0, x = 0 gives 0, 61, 1 and 1, 61, 62.
                    indices[indicescounter++] = (short) (y * (sectors + 1) + x);
                    indices[indicescounter++] = (short) ((y + 1) * (sectors + 1) + x);
                    indices[indicescounter++] = (short) (y * (sectors + 1) + (x + 1));
                    indices[indicescounter++] = (short) (y * (sectors + 1) + (x + 1));
                    indices[indicescounter++] = (short) ((y + 1) * (sectors + 1) + x);
                    indices[indicescounter++] = (short) ((y + 1) * (sectors + 1) + (x + 1));
                }
            }

            //---------------------------------------
            // Buffers
            ByteBuffer vbb = ByteBuffer.allocateDirect(vertexs.length * 4);
            // GL reads vertex data from direct buffers in native byte order; each float takes 4
            // bytes and each short 2.
            vbb.order(ByteOrder.nativeOrder());
            mVertexBuffer = vbb.asFloatBuffer();
            mVertexBuffer.put(vertexs);
            mVertexBuffer.position(0);

            ByteBuffer cc = ByteBuffer.allocateDirect(texcoords.length * 4);
            cc.order(ByteOrder.nativeOrder());
            mTexCoorBuffer = cc.asFloatBuffer();
            mTexCoorBuffer.put(texcoords);
            mTexCoorBuffer.position(0);

            //right eye
            ByteBuffer ccright = ByteBuffer.allocateDirect(texcoords1.length * 4);
            ccright.order(ByteOrder.nativeOrder());
            mTexCoorBufferRight = ccright.asFloatBuffer();
            mTexCoorBufferRight.put(texcoords1);
            mTexCoorBufferRight.position(0);

            ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
            dlb.order(ByteOrder.nativeOrder());
            mIndicesBuffer = dlb.asShortBuffer();
            mIndicesBuffer.put(indices);
            mIndicesBuffer.position(0);
            mIndicesNum = indices.length;
        }
    }
}
