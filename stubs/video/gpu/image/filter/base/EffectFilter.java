// Stand-in for the GPU image filter library's enhancement effect (a GL library shipped inside the
// streaming SDK, not served): mixes a contrast and saturation boost into the image by level 0..1.
package video.gpu.image.filter.base;

import android.opengl.GLES20;

public class EffectFilter extends BaseFilter {
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float level;\n"
            + "void main() {\n"
            + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "  vec3 enhanced = clamp((mix(vec3(luma), color.rgb, 1.3) - 0.5) * 1.2 + 0.5, 0.0, 1.0);\n"
            + "  gl_FragColor = vec4(mix(color.rgb, enhanced, level), color.a);\n"
            + "}\n";

    private float level;

    public EffectFilter() {
        super(FRAGMENT_SHADER, false);
    }

    public void setLevel(float level) {
        this.level = Math.max(0f, Math.min(1f, level));
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "level"), level);
    }
}
