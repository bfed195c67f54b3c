/*
 * Builds a sphere mesh of radius 18 and draws it with an external OES texture that initShader()
 * creates and hands to the prepared listener. Two rendering paths share the mesh and texture:
 * drawSelf() uses a program compiled here from the embedded shader sources with its own uniform
 * and attribute handles, and splits the screen in two for vision type 2. render() instead uses an
 * MD360Program and lets the director set the viewport and matrices. initShader() works only while
 * initied is false, reset() clears that flag, and setWidthAndHeight() must supply positive sizes
 * before drawSelf() draws anything.
 */
package com.tencent.qqlive.mediaplayer.vr.objects;

import android.opengl.GLES20;
import android.os.SystemClock;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.vr.config.IVRConfigChooser;
import com.tencent.qqlive.mediaplayer.vr.render.VRTextureRender;
import com.tencent.qqlive.mediaplayer.vr.tools.MatrixTools;
import com.tencent.qqlive.mediaplayer.vr.tools.VRShaderUtil;
import com.tencent.qqlive.mediaplayer.vr.vrlib.MD360Director;
import com.tencent.qqlive.mediaplayer.vr.vrlib.MD360Program;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class VRTextureSphereFast implements IVRSphere {
    private static final String FILE_NAME = "VRTextureSphereFAST.java";
    FloatBuffer mVertexBuffer;
    FloatBuffer mTexCoorBuffer;
    ShortBuffer mIndicesBuffer;
    int mIndicesNum;
    private int mTextureID;
    /**
     * Receives the generated texture name at the end of initShader(), when not null.
     */
    private VRTextureRender.TexturePrepared mPreparedListener;
    private MD360Program mProgram;
    private int _screenWidth;
    private int _screenHeight;
    private boolean initied = false;
    /**
     * Program linked from the vertex and fragment strings below; drawSelf() makes it current and
     * drawViewport() uses its handles.
     */
    private int _Program;
    private IVRConfigChooser mVRconfigChooser;
    private static final int GL_TEXTURE_EXTERNAL_OES = 36197;
    private static final String TAG = "MediaPlayerMgr";
    /**
     * Width of each half-screen viewport for vision type 2; a 1920-wide screen gives 960, and an
     * odd width drops one column.
     */
    private int _binoViewPortW;
    private int _transformMatrix;
    private int _stMatrix;
    private int _position;
    private int _textureCoordinate;
    private static final int NUMBER_OF_SLICES = 60;
    /**
     * Multiplies each position by transformMatrix and maps texture coordinates through stMatrix,
     * passing their xy to the fragment stage.
     */
    private static final String vertex = "attribute vec3 position;\nattribute mediump vec4 textureCoordinate;\nvarying mediump vec2 coordinate;\nuniform mat4 transformMatrix;\nuniform mat4 stMatrix;void main()\n{\n   gl_Position = transformMatrix * vec4(position, 1);\n   coordinate = (stMatrix * textureCoordinate).xy;\n}\n";
    /**
     * Samples a samplerExternalOES, which needs the GL_OES_EGL_image_external extension and a
     * texture bound to GL_TEXTURE_EXTERNAL_OES.
     */
    private static final String fragment = "#extension GL_OES_EGL_image_external : require\nprecision highp float;\nvarying highp vec2 coordinate;\nuniform samplerExternalOES sTexture;\nvoid main()\n{\n    gl_FragColor = texture2D(sTexture, coordinate);\n}\n";

    public VRTextureSphereFast(float radius, VRTextureRender.TexturePrepared listener) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "VRTextureSphere Construct, " + listener);
        this.mPreparedListener = listener;
        // The radius argument is ignored. This constructor creates the same program as the other
        // constructor before initShader().
        this.generateSphere(18.0F, 60, 60);
        this.initied = false;
        this.mProgram = new MD360Program(0);
        this.initShader();
    }

    public VRTextureSphereFast(float radius, VRTextureRender.TexturePrepared listener, IVRConfigChooser configChooser) {
        QLogUtil.printTag(FILE_NAME, 0, 50, TAG, "VRTextureSphere Construct, " + listener + "View type:" + configChooser);
        this.mPreparedListener = listener;
        // 75 rings by 150 sectors gives 76*151 = 11476 vertices and an index array of 68856
        // entries, of which 75*150*6 = 67500 are filled.
        this.generateSphere(18.0F, 75, 150);
        this.initied = false;
        this.mVRconfigChooser = configChooser;
        this.mProgram = new MD360Program(0);
        this.initShader();
    }

    @Override
    public void setWidthAndHeight(int w, int h) {
        this._screenWidth = w;
        this._screenHeight = h;
        // Integer division; drawSelf() draws nothing while either stored size is 0.
        this._binoViewPortW = this._screenWidth / 2;
    }

    @Override
    public void reset() {
        this.initied = false;
    }

    /**
     * Uses the handles _Program, _transformMatrix, _stMatrix, _position and _textureCoordinate.
     * They are assigned in initShader().
     */
    public void drawViewport() {
        // Assumes the program made current in drawSelf(); both matrices are read from MatrixTools
        // on every call.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, this.mTextureID);
        this.checkError("glBindTexture  OES");
        GLES20.glUniformMatrix4fv(this._transformMatrix, 1, false, MatrixTools.getFinalMatrix(), 0);
        this.checkError("glUniformMatrix, transformMatrix");
        GLES20.glUniformMatrix4fv(this._stMatrix, 1, false, MatrixTools.getSTMatrix(), 0);
        this.checkError("glUniformMatrix, stMatrix");
        // Strides 12 and 8 are the byte sizes of 3 and 2 floats, the same as tightly packed data.
        GLES20.glVertexAttribPointer(this._position, 3, GLES20.GL_FLOAT, false, 12, this.mVertexBuffer);
        this.checkError("glVertexAttribPointer, _position");
        GLES20.glVertexAttribPointer(this._textureCoordinate, 2, GLES20.GL_FLOAT, false, 8, this.mTexCoorBuffer);
        this.checkError("glVertexAttribPointer, _textureCoordinate");
        GLES20.glEnableVertexAttribArray(this._position);
        GLES20.glEnableVertexAttribArray(this._textureCoordinate);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.mIndicesNum, GLES20.GL_UNSIGNED_SHORT, this.mIndicesBuffer);
    }

    public void drawSelf() {
        // All four checks must pass; before setWidthAndHeight() or without a config chooser,
        // nothing is drawn and nothing is logged.
        if(this.initied && _screenWidth > 0 && _screenHeight > 0 && mVRconfigChooser != null) {

            GLES20.glUseProgram(this._Program);
            this.checkError("glUseProgram");
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "TAKE over!! " + this._screenWidth + "x" + this._screenHeight);
            // Thread CPU time, not wall time, is measured around the draw calls for the log below.
            long st= SystemClock.currentThreadTimeMillis();

            // vision type 2 draws the scene twice, side by side
            switch (mVRconfigChooser.getVRConfig().getVrVisonType()) {
                // Type 1 and any type other than 2 draw once over the full screen.
                case 1:
                    GLES20.glViewport(0, 0, this._screenWidth, this._screenHeight);
                    this.drawViewport();
                    break;
                case 2:
                    GLES20.glViewport(0, 0, this._binoViewPortW, this._screenHeight);
                    // Each half is also scissored so drawing stays inside it; the scissor test is
                    // still enabled when drawSelf() returns.
                    GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                    GLES20.glScissor(0, 0, this._binoViewPortW, this._screenHeight);
                    this.drawViewport();
                    GLES20.glViewport(_binoViewPortW, 0, this._binoViewPortW, this._screenHeight);
                    GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                    GLES20.glScissor(_binoViewPortW, 0, this._binoViewPortW, this._screenHeight);
                    this.drawViewport();
                    break;
                default:
                    GLES20.glViewport(0, 0, this._screenWidth, this._screenHeight);
                    this.drawViewport();
                    break;
            }

            long ed=SystemClock.currentThreadTimeMillis();
            QLogUtil.printTag(FILE_NAME, 0, 40, "VRFASTTEST", "It takes "+(ed-st)+"ms");
        }
    }

    /**
     * Needs a current GL context because it compiles shaders and creates a texture directly; the
     * flag is set first, so only the first call after construction or reset() does the work.
     */
    public void initShader() {
        if(!this.initied) {
            this.initied = true;
            this.mProgram.build(TencentVideo.getApplicationContext());
            // The handle lookups below return -1 for names not present in the linked program.
            this._Program = VRShaderUtil.createProgram(vertex, fragment);
            this.checkError("glLinkProgram");
            this._transformMatrix = GLES20.glGetUniformLocation(this._Program, "transformMatrix");
            this._stMatrix = GLES20.glGetUniformLocation(this._Program, "stMatrix");
            this._position = GLES20.glGetAttribLocation(this._Program, "position");
            this._textureCoordinate = GLES20.glGetAttribLocation(this._Program, "textureCoordinate");
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            this.mTextureID = textures[0];
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, this.mTextureID);
            this.checkError("glBindTexture");
            GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER , GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER , GLES20.GL_LINEAR);
            this.checkError("glTexParameterf");
            if(this.mPreparedListener != null) {
                // The listener gets the texture name only after it is bound with its filters set.
                this.mPreparedListener.onPrepared(this.mTextureID);
            }

        }
    }


    /**
     * glGetError returns and clears one pending error flag, so a check reports only what happened
     * since the previous one; codes other than the four listed log as Unknown.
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

    /**
     * 生成球体
     */
    private void generateSphere(float radius, int rings, int sectors) {
        // step
        final float R = 1f/(float)(rings);
        // R and S step latitude and longitude so x*S and y*R each run from 0 to 1.
        final float S = 1f/(float)(sectors);
        final float PI = (float) Math.PI;
        final int numPoint=(rings+1)*(sectors+1); // (60,60)-->3721
        float texcoords[] = new float[numPoint*2];
        float vertexs[] = new float[numPoint*3];
        int texCounter = 0;
        int vertexCounter = 0;
        short y,x;
        // Row y = 0 is the top pole (yp = 1) and y = rings the bottom (yp = -1); column x =
        // sectors repeats the x = 0 positions with u = 1, giving the texture a seam instead of a
        // shared vertex.
        for(y=0;y<rings+1;y++)
            for(x=0;x<sectors+1;x++)
            {
                float xp = (float)(Math.cos(2*PI*x*S) * Math.sin(PI*y*R));
                float yp = -(float)Math.sin(-PI/2 + PI*y*R);
                float zp = (float)(Math.sin(2*PI*x*S) * Math.sin(PI*y*R));

                texcoords[texCounter++] = x*S;
                texcoords[texCounter++] = y*R;

                vertexs[vertexCounter++] = xp*radius; // x
                vertexs[vertexCounter++] = yp*radius; // y
                vertexs[vertexCounter++] = zp*radius; // z
            }

        // Sized for numPoint*6 but only rings*sectors*6 are filled; the tail stays 0 and, because
        // mIndicesNum counts the whole array, is drawn as zero-area triangles at vertex 0. Values
        // are cast to short and read as unsigned, so the vertex count must stay at most 65536.
        short[] indices = new short[numPoint*6];
        int indicescounter =0;

            //triangle
            for ( y=0;y<rings;y++){
                for ( x=0;x<sectors;x++) {
                    indices[indicescounter++] = (short) (  x + y *(sectors+1)); //A
                    indices[indicescounter++] = (short) (  x + (y + 1) *(sectors+1)); //B
                    indices[indicescounter++] = (short) ((x + 1) + y * (sectors+1)); //C
                    indices[indicescounter++] = (short) ((x + 1) + y * (sectors+1)); //C
                    indices[indicescounter++] = (short) (  x + (y + 1) *(sectors+1));
                    // x + 1 is at most sectors here, so the modulo by sectors+1 leaves it
                    // unchanged and D is the bottom-right corner; with sectors = 150, y = 0, x =
                    // 149 this gives A 149, B 300, C 150, D 301.
                    indices[indicescounter++] = (short) ((x + 1)%(sectors+1) + (y + 1) *(sectors+1)); //D
                }
            }

        //---------------------------------------
        // Buffers
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertexs.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        mVertexBuffer.put(vertexs);
        mVertexBuffer.position(0);

        ByteBuffer cc = ByteBuffer.allocateDirect(texcoords.length * 4);
        cc.order(ByteOrder.nativeOrder());
        mTexCoorBuffer = cc.asFloatBuffer();
        mTexCoorBuffer.put(texcoords);
        mTexCoorBuffer.position(0);

        ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        mIndicesBuffer = dlb.asShortBuffer();
        mIndicesBuffer.put(indices);
        mIndicesBuffer.position(0);
        mIndicesNum = indices.length;
    }

    /**
     * Unlike drawSelf(), this path ignores initied, the stored screen size and the config chooser;
     * the director sets the viewport from width and height, and index is not read.
     */
    @Override
    public void render(MD360Director director, int width, int height, int index) {
        director.updateViewport(width, height);
        mProgram.use();

        //positions
        int aPositionHandle = mProgram.getPositionHandle();
        GLES20.glVertexAttribPointer(aPositionHandle, 3,
                GLES20.GL_FLOAT, false,
                0, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(aPositionHandle);

        //texture position
        int aTextureCoordinateHandle = mProgram.getTextureCoordinateHandle();
        GLES20.glVertexAttribPointer(aTextureCoordinateHandle, 2,
                GLES20.GL_FLOAT, false,
                0, mTexCoorBuffer);
        GLES20.glEnableVertexAttribArray(aTextureCoordinateHandle);

        director.shot(mProgram);

        // bind the external OES texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mTextureID);
        checkError("glBindTexture  OES");
        //draw
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndicesNum, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
    }
}
