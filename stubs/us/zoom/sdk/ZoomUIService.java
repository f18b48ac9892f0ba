// Stand-in for the meeting SDK's meeting UI service (the SDK's meeting engine is native).
package us.zoom.sdk;

public class ZoomUIService {
    private ZoomUIDelegate delegate;

    public void setZoomUIDelegate(ZoomUIDelegate delegate) {
        this.delegate = delegate;
    }
}
