// Stand-in for Google's CameraView sample library (com.google.android.cameraview; not served):
// a width:height ratio such as 16:9.
package com.google.android.cameraview;

public class AspectRatio {
    final int x;
    final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        return new AspectRatio(x, y);
    }

    /** "16:9" gives 16:9; anything else throws IllegalArgumentException. */
    public static AspectRatio parse(String s) {
        int position = s.indexOf(':');
        if (position == -1) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + s);
        }
        try {
            return of(Integer.parseInt(s.substring(0, position)), Integer.parseInt(s.substring(position + 1)));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + s, e);
        }
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }
}
