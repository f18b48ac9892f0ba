// Stand-in for the GPU image filter library's texture coordinates (a GL library shipped inside
// the streaming SDK, not served): a full-screen quad and its texture coordinates, rotated and
// flipped.
package video.gpu.image.filter.base.util;

import video.gpu.image.filter.base.ImageRotation;

public class TextureCoords {
    /** Triangle strip over the whole viewport: bottom-left, bottom-right, top-left, top-right. */
    public static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    public static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private static final float[] ROTATED_90 = {1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f};
    private static final float[] ROTATED_180 = {1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f};
    private static final float[] ROTATED_270 = {0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};

    public static float[] getRotatedCoords(ImageRotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords;
        switch (rotation) {
            case ROTATE_90: coords = ROTATED_90.clone(); break;
            case ROTATE_180: coords = ROTATED_180.clone(); break;
            case ROTATE_270: coords = ROTATED_270.clone(); break;
            default: coords = TEXTURE_COORDS.clone();
        }
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal)
                coords[i] = 1f - coords[i];
            if (flipVertical)
                coords[i + 1] = 1f - coords[i + 1];
        }
        return coords;
    }
}
