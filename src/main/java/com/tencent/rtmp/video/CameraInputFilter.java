package com.tencent.rtmp.video;

import video.gpu.image.filter.base.BaseFilter;
import video.gpu.image.filter.base.ImageRotation;
import video.gpu.image.filter.base.util.TextureCoords;

/**
 * The first pass of the camera pipeline: reads the camera's external texture with the
 * SurfaceTexture's transform, turns it upright, mirrors it if asked, and crops it to the output's
 * aspect ratio.
 */
class CameraInputFilter extends BaseFilter {
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    CameraInputFilter() {
        super(FRAGMENT_SHADER, true);
    }

    final void setTransformMatrix(float[] matrix) {
        if (matrix != null && matrix.length == 16) {
            textureTransform = matrix.clone();
        }
    }

    /**
     * Rotates a sourceWidth x sourceHeight camera frame by rotation degrees and keeps the centre
     * part with targetRatio (width / height). baseCoords, when given, replace the upright
     * coordinates before cropping.
     */
    final void scaleClipAndRotate(int sourceWidth, int sourceHeight, int rotation, float[] baseCoords, float targetRatio,
                                  boolean flipHorizontal, boolean flipVertical) {
        ImageRotation imageRotation;
        switch ((rotation % 360 + 360) % 360) {
            case 90: imageRotation = ImageRotation.ROTATE_90; break;
            case 180: imageRotation = ImageRotation.ROTATE_180; break;
            case 270: imageRotation = ImageRotation.ROTATE_270; break;
            default: imageRotation = ImageRotation.NORMAL;
        }
        boolean sideways = imageRotation == ImageRotation.ROTATE_90 || imageRotation == ImageRotation.ROTATE_270;
        float[] coords = baseCoords != null ? baseCoords.clone() : TextureCoords.getRotatedCoords(imageRotation, flipHorizontal, flipVertical);
        if (sourceWidth > 0 && sourceHeight > 0 && targetRatio > 0) {
            float uprightRatio = sideways ? (float) sourceHeight / sourceWidth : (float) sourceWidth / sourceHeight;
            float keepX = uprightRatio > targetRatio ? targetRatio / uprightRatio : 1f;
            float keepY = uprightRatio > targetRatio ? 1f : uprightRatio / targetRatio;
            // On a sideways frame the screen's x runs along the texture's t axis.
            float keepS = sideways ? keepY : keepX;
            float keepT = sideways ? keepX : keepY;
            for (int i = 0; i < coords.length; i += 2) {
                coords[i] = 0.5f + (coords[i] - 0.5f) * keepS;
                coords[i + 1] = 0.5f + (coords[i + 1] - 0.5f) * keepT;
            }
        }
        setTextureCoords(coords);
    }
}
