// Stand-in for the GPU image filter library's display filter (a GL library shipped inside the
// streaming SDK, not served): draws the processed frame to the view, cropped to fill it without
// stretching.
package video.gpu.image.filter.base;

import java.nio.FloatBuffer;

import video.gpu.image.filter.base.util.TextureCoords;

public class DisplayFilter extends BaseFilter {
    /**
     * Sets the texture coordinates that fill an outputWidth x outputHeight view with a
     * frameWidth x frameHeight frame, cropping the longer side at both ends. rotated: the frame is
     * turned 90 degrees on screen. The resulting coordinates are also written into texCoords.
     */
    public void adjustOutputWHRatio(int frameWidth, int frameHeight, int outputWidth, int outputHeight, FloatBuffer texCoords,
                                    boolean rotated, boolean flipHorizontal, boolean flipVertical) {
        if (frameWidth <= 0 || frameHeight <= 0 || outputWidth <= 0 || outputHeight <= 0)
            return;
        float frameRatio = (float) frameWidth / frameHeight;
        float outputRatio = (float) outputWidth / outputHeight;
        // The share of the frame kept in each direction.
        float keepX = frameRatio > outputRatio ? outputRatio / frameRatio : 1f;
        float keepY = frameRatio > outputRatio ? 1f : frameRatio / outputRatio;
        if (rotated) {
            float swap = keepX;
            keepX = keepY;
            keepY = swap;
        }
        float[] coords = TextureCoords.getRotatedCoords(rotated ? ImageRotation.ROTATE_90 : ImageRotation.NORMAL, flipHorizontal, flipVertical);
        for (int i = 0; i < coords.length; i += 2) {
            coords[i] = 0.5f + (coords[i] - 0.5f) * keepX;
            coords[i + 1] = 0.5f + (coords[i + 1] - 0.5f) * keepY;
        }
        setTextureCoords(coords);
        if (texCoords != null && texCoords.capacity() >= coords.length) {
            texCoords.clear();
            texCoords.put(coords).position(0);
        }
    }
}
