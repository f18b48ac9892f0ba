/*
 * Colour grading through a lookup table. init builds the base program with this fragment shader
 * and uploads the bitmap as a second texture. onDrawArraysPre binds that texture to unit 1 for
 * each draw, and destroy deletes it along with the program. The bitmap must be laid out as the
 * table the shader expects.
 */
package com.tencent.rtmp.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import video.gpu.image.filter.base.BaseFilter;

/**
 * The colour filter set with setFilterImage: the bitmap is a 512 x 512 lookup table of 8 x 8
 * cells (64 blue levels), and each pixel's colour is replaced by its entry in the table.
 */
class ImageFilter extends BaseFilter {
    /**
     * Blue picks two neighbouring cells, red and green pick the spot inside them, and the two
     * lookups are mixed by blue's fraction. For b = 0.5, blue is 31.5: cell 31 is at column 7, row
     * 3, cell 32 is at column 0, row 4, and each gets weight 0.5. The half-texel offset keeps
     * samples inside their cell.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D lookupTexture;\n"
            + "void main() {\n"
            + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  float blue = color.b * 63.0;\n"
            + "  vec2 quad1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));\n"
            + "  vec2 quad2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));\n"
            + "  vec2 offset = vec2(0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.r, 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.g);\n"
            + "  vec4 color1 = texture2D(lookupTexture, quad1 * 0.125 + offset);\n"
            + "  vec4 color2 = texture2D(lookupTexture, quad2 * 0.125 + offset);\n"
            + "  gl_FragColor = vec4(mix(color1, color2, fract(blue)).rgb, color.a);\n"
            + "}\n";

    private final Bitmap lookupBitmap;
    private int lookupTexture = -1;

    ImageFilter(Bitmap lookupBitmap, Context context) {
        super(FRAGMENT_SHADER, false);
        this.lookupBitmap = lookupBitmap;
    }

    @Override
    public boolean init() {
        // With no bitmap, or a recycled one, init returns false, so no pass runs without a table.
        if (!super.init() || lookupBitmap == null || lookupBitmap.isRecycled()) {
            return false;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        lookupTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
        // Linear filtering lets the in-cell position blend neighbouring table entries, and
        // clamping stops edge samples from wrapping to the far side.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, lookupBitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return true;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "lookupTexture"), 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (lookupTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
            lookupTexture = -1;
        }
    }
}
