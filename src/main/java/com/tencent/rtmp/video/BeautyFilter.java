/*
 * Single GL pass that smooths, sharpens and brightens, and can replace keyed pixels with a
 * background picture. The setters store values, clamping some of them, and onDrawArraysPre turns
 * them into uniforms on every draw, so a change shows on the next frame. setGreenScreenFile owns a
 * GL texture for the picture, which deleteBackground frees when the picture is replaced and in
 * destroy. init, setGreenScreenFile, destroy and drawing all issue GL calls and need the current
 * GL context.
 */
package com.tencent.rtmp.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import video.gpu.image.filter.base.BaseFilter;

/**
 * The beauty pass: smooths the skin by mixing in a blur (beauty level 0..9, scaled by the
 * caller), brightens (brightness level 0..9), sharpens with an unsharp mask (USM ratio times
 * sharpness), and with a green screen file replaces green pixels with that picture (the other
 * pixels when inverted). The beauty mode picks the blur radius: 0 smooth, 1 natural.
 */
class BeautyFilter extends BaseFilter {
    /**
     * blur is the mean of four neighbours at texelStep, and smoothing mixes the pixel toward it.
     * (color - blur) * sharpen adds detail back as an unsharp mask, and brightness is added to
     * every channel. The key is 1 where green exceeds the larger of red and blue by at least 0.1,
     * and invertKey flips it. The result is clamped to 0..1 and the original alpha is kept.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D backgroundTexture;\n"
            + "uniform vec2 texelStep;\n"
            + "uniform float smoothing;\n"
            + "uniform float brightness;\n"
            + "uniform float sharpen;\n"
            + "uniform float greenScreen;\n"
            + "uniform float invertKey;\n"
            + "void main() {\n"
            + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  vec3 blur = (texture2D(inputImageTexture, textureCoordinate + vec2(texelStep.x, 0.0)).rgb\n"
            + "      + texture2D(inputImageTexture, textureCoordinate - vec2(texelStep.x, 0.0)).rgb\n"
            + "      + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelStep.y)).rgb\n"
            + "      + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelStep.y)).rgb) * 0.25;\n"
            + "  vec3 result = mix(color.rgb, blur, smoothing);\n"
            + "  result = result + (color.rgb - blur) * sharpen + vec3(brightness);\n"
            + "  if (greenScreen > 0.5) {\n"
            + "    float key = step(0.1, color.g - max(color.r, color.b));\n"
            + "    key = abs(key - invertKey);\n"
            + "    result = mix(result, texture2D(backgroundTexture, textureCoordinate).rgb, key);\n"
            + "  }\n"
            + "  gl_FragColor = vec4(clamp(result, 0.0, 1.0), color.a);\n"
            + "}\n";

    /**
     * Unbounded above. onDrawArraysPre maps it to smoothing as level / 9, capped at 1, so 9 or
     * more gives full blur and 4.5 gives half.
     */
    private float beautyLevel;
    /**
     * Held in 0..9, and each step adds 0.03 to every channel, up to 0.27 at 9.
     */
    private int brightnessLevel;
    /**
     * Not clamped; it is multiplied by sharpness and 2 to give the sharpen strength.
     */
    private float usmRatio;
    /**
     * With the default of 0.5, sharpen equals usmRatio: a ratio of 0.8 gives 0.8 * 0.5 * 2 = 0.8.
     */
    private float sharpness = 0.5f;
    /**
     * A value of 1 picks a 1.5-texel blur offset, and any other value picks 3 texels.
     */
    private int beautyMode;
    private String greenScreenFile;
    private boolean greenScreenInvert;
    /**
     * -1 means no texture; any other value is a GL texture name owned by this filter.
     */
    private int backgroundTexture = -1;

    BeautyFilter() {
        super(FRAGMENT_SHADER, false);
    }

    /** Builds the program and its frame buffer for a width x height preview. */
    final boolean init(int width, int height, CameraPusher pusher, PushConfig.PushConfigSnapshot config) {
        if (!init()) {
            return false;
        }
        setHasFrameBuffer(true);
        onInputSizeChanged(width, height);
        onOutputSizeChanged(width, height);
        return true;
    }

    final void setBeautyLevel(float level) {
        // Negative levels become 0.
        beautyLevel = Math.max(0f, level);
    }

    final void setBrightnessLevel(int level) {
        // For example, 12 becomes 9 and -1 becomes 0.
        brightnessLevel = Math.max(0, Math.min(9, level));
    }

    final void setUSMRatio(float ratio) {
        usmRatio = ratio;
    }

    final void setSharpness(float sharpness) {
        // A negative value becomes 0, which turns sharpening off.
        this.sharpness = Math.max(0f, sharpness);
    }

    final void setBeautyMode(int mode) {
        beautyMode = mode;
    }

    /** Loads the picture on the GL thread; an unreadable file turns the green screen off. */
    final void setGreenScreenFile(String file, boolean invert) {
        // The file is recorded before loading and cleared if decoding fails, so after a bad file
        // the check in onDrawArraysPre stays false. invert is kept either way.
        greenScreenFile = file;
        greenScreenInvert = invert;
        // The previous texture is freed first, so a null or unreadable file also removes the old
        // background.
        deleteBackground();
        Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file);
        if (bitmap == null) {
            greenScreenFile = null;
            return;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        backgroundTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backgroundTexture);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Uses linear filtering and edge clamping. After upload the bitmap is recycled, because GL
        // keeps its own copy of the pixels.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Unbinding leaves texture unit 0 without this texture until it is bound again for a draw.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        bitmap.recycle();
    }

    @Override
    protected void onDrawArraysPre() {
        // The offsets are in texture units: radius texels divided by the input size. In mode 0 at
        // a width of 720 this gives 3 / 720 ≈ 0.0042. A zero size gives an offset of 0, so there
        // is no blur.
        float radius = beautyMode == 1 ? 1.5f : 3f;
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "texelStep"),
                inputWidth > 0 ? radius / inputWidth : 0f, inputHeight > 0 ? radius / inputHeight : 0f);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "smoothing"), Math.min(1f, beautyLevel / 9f));
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "brightness"), brightnessLevel * 0.03f);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "sharpen"), usmRatio * sharpness * 2f);
        // Keying needs both a remembered file and a live texture.
        boolean greenScreen = greenScreenFile != null && backgroundTexture != -1;
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "greenScreen"), greenScreen ? 1f : 0f);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "invertKey"), greenScreenInvert ? 1f : 0f);
        if (greenScreen) {
            // The background goes on unit 1 and the sampler is pointed there. Unit 0 is made
            // active again before the draw continues.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backgroundTexture);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "backgroundTexture"), 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    public void destroy() {
        // The base releases its own GL objects, and then the background texture is freed here.
        super.destroy();
        deleteBackground();
    }

    private void deleteBackground() {
        // The -1 sentinel makes a repeated call do nothing.
        if (backgroundTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{backgroundTexture}, 0);
            backgroundTexture = -1;
        }
    }
}
