// Stand-in for the GPU image filter library's rotation enum (a GL library shipped inside the
// streaming SDK, not served).
package video.gpu.image.filter.base;

public enum ImageRotation {
    NORMAL, ROTATE_90, ROTATE_180, ROTATE_270
}
