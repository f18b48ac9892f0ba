/*
 * Base scene that owns a list of renderer units drawn inside a VideoSceneContainer, and drives
 * their lifecycle through abstract hooks that subclasses implement. createScene stores the view
 * size and, once both dimensions are positive, builds units through onCreateUnits and marks the
 * scene ready. start and stop gate onStartUnits and onStopUnits, and release destroys units,
 * resets geometry and may preload the scene again. Work passed to runOnGLThread waits in a queue
 * until the renderer is initialized, and that queue is drained on the first surface size change.
 * transferUnitsTo hands units to another scene's pending list, and that scene destroys them in
 * releasePendingUnits.
 */
package com.belrozo.videobox.view.video;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.belrozo.nydus.VideoSize;
import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.ConfAppProtos;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.GLButton;
import com.belrozo.videobox.confapp.GLImage;
import com.belrozo.videobox.confapp.IRendererUnit;
import com.belrozo.videobox.confapp.IVideoUnit;
import com.belrozo.videobox.confapp.RendererUnitInfo;
import com.belrozo.videobox.confapp.VideoSessionMgr;
import com.belrozo.videobox.confapp.VideoUnit;
import com.belrozo.videobox.confapp.meeting.ConfUserInfoEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import us.zoom.androidlib.util.ZMLog;

public abstract class AbsVideoScene {

    private static final String TAG = "AbsVideoScene";

    static final int DEFAULT_THRESHOLD = 45;

    protected final VideoSceneContainer host;

    /**
     * Units owned by this scene; entries may be null, so loops check for null. release destroys
     * and clears them, and transferUnitsTo moves them out without destroying them.
     */
    private List<IRendererUnit> renderUnits = new ArrayList<>();
    /**
     * Changed only through setCreated; reconstruct reads it to decide whether to rebuild a scene
     * that is not a preloaded one.
     */
    private boolean created = false;

    /**
     * Scene origin handed to units through getRendererUnitInfo; release zeroes it, and createScene
     * zeroes it only when resetOffset is true.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * A size of 0x0 marks a scene with no surface yet; onSurfaceSizeChanged uses exactly that case
     * to drain queued tasks and create the scene.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * Set only after onCreateUnits has run with a positive size; relayout, avatar updates and
     * release do nothing while it is false.
     */
    private boolean ready = false;
    private boolean paused = false;
    private boolean started = false;

    /**
     * Once set, a non-reconstruct release preloads the scene again if the activity is active.
     */
    private boolean preload = false;
    private boolean keepAlive = false;

    /**
     * Units received from another scene's transferUnitsTo, held until releasePendingUnits destroys
     * them.
     */
    private List<IRendererUnit> pendingUnits = new ArrayList<>();

    /**
     * Runnables handed to runOnGLThread before the renderer was initialized.
     */
    private LinkedList<Runnable> pendingTasks = new LinkedList<>();

    public AbsVideoScene(VideoSceneContainer host) {
        this.host = host;
    }

    public final VideoSceneContainer getHost() {
        return host;
    }

    public final boolean isCreated() {
        return created;
    }

    public final void setCreated(boolean created) {
        this.created = created;
    }

    public final boolean isReady() {
        return ready;
    }

    public final boolean isStarted() {
        return started;
    }

    public final void enablePreload() {
        preload = true;
    }

    public final boolean isPreload() {
        return preload;
    }

    public final void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public final boolean isKeepAlive() {
        return keepAlive;
    }

    public void onEnter() {

    }

    public void onExit() {

    }

    public final boolean hasRenderUnits() {
        return renderUnits.size() > 0;
    }

    public final void addRenderUnit(final IRendererUnit unit) {
        renderUnits.add(unit);
    }

    public final void removeRenderUnit(final IRendererUnit unit) {
        renderUnits.remove(unit);
    }

    public final boolean containsRenderUnit(final IRendererUnit unit) {
        return renderUnits.indexOf(unit) >= 0;
    }

    /**
     * Does nothing in silent mode or when already started. If the scene is not ready yet,
     * onStartUnits still runs now, and createScene calls it again after the units exist.
     */
    public final void start() {
        if (started) {
            return;
        }

        CmmConfContext confContext = ConfMgr.getInstance().getConfContext();
        if (confContext != null && confContext.inSilentMode()) {
            return;
        }

        started = true;
        onStartUnits();
    }

    public final void stop() {
        if (!started) {
            return;
        }

        // Clearing the flag first makes a second stop a no-op even if onStopUnits fails.
        started = false;
        onStopUnits();
    }

    private void restart() {
        stop();
        start();
    }

    /**
     * The flag is set even with no units; dispatchTouchEvent ignores input while it is set, and
     * isPreloadReady reads it.
     */
    public final void pause() {
        paused = true;
        for (IRendererUnit u : renderUnits) {
            if (u != null) {
                u.pause();
            }
        }
    }

    public final void resume() {
        paused = false;
        for (IRendererUnit u : renderUnits) {
            if (u != null) {
                u.resume();
            }
        }
        onResumed();
    }

    public final boolean isPaused() {
        return paused;
    }

    public final void onConfUiRelayout() {
        ZMLog.i(TAG, "onConfUIRelayout");
        relayoutIfReady();
    }

    public final void relayoutIfReady() {
        if (!ready) {
            return;
        }
        onLayoutUnits();
    }

    public final void updateAvatars() {
        if (!ready) {
            return;
        }
        for (IRendererUnit unit : renderUnits) {
            if (unit instanceof VideoUnit) {
                ((VideoUnit) unit).updateAvatar();
            }
        }
    }

    public final void createScene(final int width, final int height) {
        createScene(width, height, true);
    }

    /**
     * On the first call (size still 0x0) queued tasks run before createScene. If a queued preload
     * task already made the scene ready, the createScene that follows returns at once. Later calls
     * notify units, store the new size and lay out only when both sides are positive. For example,
     * after release sets the size back to 0x0, the next call takes the first branch again.
     */
    public void onSurfaceSizeChanged(VideoRenderer renderer, final int width, final int height) {

        if (viewWidth == 0 && viewHeight == 0) {
            for (Runnable runnable : pendingTasks) {
                runnable.run();
            }

            pendingTasks.clear();

            createScene(width, height, true);
        } else {
            for (IRendererUnit u : renderUnits) {
                if (u != null) {
                    u.onGLViewSizeChanged(width, height);
                }
            }

            viewWidth = width;
            viewHeight = height;

            if (viewWidth > 0 && viewHeight > 0) {
                onLayoutUnits();
            }
        }
    }

    /**
     * Returns at once when already ready. The size is stored even when it is not positive, but
     * units are created only when both sides are above zero. For example, 0x720 stores the size
     * and leaves ready false.
     */
    public final void createScene(final int width, final int height, final boolean resetOffset) {
        if (ready) {
            return;
        }
        if (resetOffset) {
            offsetX = 0;
            offsetY = 0;
        }

        viewWidth = width;
        viewHeight = height;

        if (viewWidth > 0 && viewHeight > 0) {
            onCreateUnits();
            ready = true;
            // start may have run before the units existed, so they are started now.
            if (started) {
                ZMLog.i(TAG, "onCreateUnits, call onStart again for it has been started");
                onStartUnits();
            }
        }
    }

    private void updateSize(final int width, final int height) {
        viewWidth = width;
        viewHeight = height;

        if (viewWidth > 0 && viewHeight > 0) {
            onLayoutUnits();
        }
    }

    public final void destroy() {
        release(false);
    }

    /**
     * Runs only when ready. Pending units go first, then each owned unit, then the subclass hook,
     * and only then are flags and geometry reset. started is cleared without calling onStopUnits,
     * and paused is left as it was.
     */
    private void release(final boolean isReconstruct) {
        if (!ready) {
            return;
        }

        if (hasPendingUnits()) {
            releasePendingUnits();
        }

        if (renderUnits.size() > 0) {

            for (IRendererUnit u : renderUnits) {
                if (u != null) {
                    u.onDestroy();
                }
            }

            renderUnits.clear();
        }

        onDestroyUnits();

        ready = false;
        started = false;

        offsetX = 0;
        offsetY = 0;
        viewWidth = 0;
        viewHeight = 0;

        // A reconstruct skips this branch, because reconstruct either rebuilds the scene itself or
        // leaves it released.
        if (!isReconstruct && preload) {
            ConfActivity activity = host.getConfActivity();
            if (activity == null) {
                return;
            }
            if (activity.isActive()) {
                preload();
            }
        }
    }

    public final void onIdle() {
        for (int i = 0; i < renderUnits.size(); i++) {
            IRendererUnit u = renderUnits.get(i);
            if (u != null) {
                u.onIdle();
            }
        }
    }

    public void onActivated() {

    }

    public void onDeactivated() {

    }

    public void onUserAdded(final long userId) {

    }

    public void onUserRemoved(final long userId) {

    }

    public void onUserVideoOn(long userId) {

    }

    public void onUserVideoOff(long userId) {

    }

    public void onUserMuted(long userId) {

    }

    public void onUserUnmuted(long userId) {

    }

    public void onUserSharingChanged(long userId, boolean isSharing) {

    }

    /**
     * Returns early when there is no video manager or no list. For each listed user, it notifies
     * every VideoUnit that the manager reports as showing the same video, so the work grows with
     * the list length times the unit count.
     */
    public void onGroupUserVideoStatus(List<Long> videoStatusUserlist) {
        VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
        if (videoMgr == null) {
            ZMLog.e(TAG, "onGroupUserVideoStatus: videoMgr is null");
            return;
        }

        if (videoStatusUserlist == null) {
            return;
        }
        for (Long userID : videoStatusUserlist) {
            long userId = userID.longValue();
            for (IRendererUnit u : renderUnits) {
                if (u instanceof VideoUnit) {
                    VideoUnit vu = (VideoUnit) u;
                    if (videoMgr.isSameVideo(vu.getUser(), userId)) {
                        vu.onUserVideoStatus();
                    }
                }
            }
        }
    }

    public void onUserSpeaking(long userId) {

    }

    public void onUserHandRaised(long userId) {

    }

    public void onUserShareStarted(long userId) {

    }

    public void onUserShareStopped(long userId) {

    }

    public void onFrameStart() {

    }

    public void onUserPinned(final long userId) {

    }

    public void onFrameEnd() {

    }

    public void onLayoutChanged() {

    }

    public void onVideoStateChanged() {

    }

    public void onSpeakerChanged() {

    }

    public void onUserInfoEvents(int evt, List<ConfUserInfoEvent> events) {

    }

    public void onRecordingChanged() {

    }

    public void onTouchDown(MotionEvent e) {

    }

    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

    }

    public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

    }

    public void onShareChanged() {

    }

    /**
     * Offers the event only to GLButton and GLImage units, in list order; the first unit that
     * consumes it ends the search, and other unit types are skipped.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (paused) {
            return false;
        }

        for (IRendererUnit u : renderUnits) {
            if (u instanceof GLButton) {
                GLButton b = (GLButton) u;
                if (b.onTouchEvent(event)) {
                    return true;
                }
            } else if (u instanceof GLImage) {
                GLImage i = (GLImage) u;
                if (i.onTouchEvent(event)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean onTouchEvent2(MotionEvent event) {
        return false;
    }

    public void onOrientationChanged(final int orientation) {

    }

    public void onMuteChanged() {

    }

    public void onRenderModeChanged() {

    }

    public void onFocusChanged(final boolean hasFocus) {

    }

    public final int getViewWidth() {
        return viewWidth;
    }

    public final int getViewHeight() {
        return viewHeight;
    }

    public final int getOffsetX() {
        return offsetX;
    }

    public final int getOffsetY() {
        return offsetY;
    }

    /**
     * For example, offsetX 100 with width 500 gives 600.
     */
    public final int getRightEdge() {
        return offsetX + viewWidth;
    }

    private int getBottomEdge() {
        return offsetY + viewHeight;
    }

    /**
     * Only the horizontal offset moves. Layout is redone only when the scene is ready and has a
     * positive size; otherwise the new offset is just stored for the next layout.
     */
    public final void scrollBy(int dx) {
        offsetX += dx;
        offsetY += 0;
        if (ready && viewWidth > 0 && viewHeight > 0) {
            onLayoutUnits();
        }
    }

    /**
     * The vertical offset is always reset to 0 here.
     */
    public final void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        offsetY = 0;
        if (ready && viewWidth > 0 && viewHeight > 0) {
            onLayoutUnits();
        }
    }

    public final ConfActivity getActivity() {
        return host.getConfActivity();
    }

    public final VideoRenderer getRenderer() {
        return host.getVideoRenderer();
    }

    /**
     * With an initialized renderer the runnable runs inline on the calling thread. Otherwise it
     * waits for the first surface size change, and with no renderer at all it is dropped after
     * logging.
     */
    public final void runOnGLThread(Runnable runnable) {
        VideoRenderer renderer = host.getVideoRenderer();
        if (renderer == null) {
            ZMLog.e(TAG, "runOnGLThread: mRenderer is null");
            return;
        }

        if (renderer.isInitialized()) {
            runnable.run();
        } else {
            queueRunnable(runnable);
        }
    }

    private void queueRunnable(Runnable runnable) {
        pendingTasks.add(runnable);
    }

    private void runPendingTasks() {
        for (Runnable runnable : pendingTasks) {
            runnable.run();
        }

        pendingTasks.clear();
    }

    public long getDefaultUserId() {
        return 0;
    }

    public Rect getUnitRect(int unit) {
        return new Rect();
    }

    /**
     * The base scene reports -1 for any point; subclasses that lay out units override this
     * together with getUnitRect and getUnitDescription.
     */
    public int hitTestUnit(float x, float y) {
        return -1;
    }

    public CharSequence getUnitDescription(int unit) {
        return "";
    }

    /**
     * Starts from 100x100. For the local user, this is the own video size while sending or
     * previewing. For a peer that is not sending, 100x100 is returned before the 16x9 fallback.
     */
    public static VideoSize getUserVideoSize(final long userID) {
        VideoSize vs = new VideoSize(100, 100);

        CmmUser user = ConfMgr.getInstance().getUserById(userID);
        if (user == null) {
            return vs;
        }

        CmmUser myself = ConfMgr.getInstance().getMyself();
        if (myself == null) {
            return vs;
        }

        ConfAppProtos.CmmVideoStatus videoStatus = user.getVideoStatusObj();
        if (videoStatus == null) {
            return vs;
        }

        CmmConfStatus confStatus = ConfMgr.getInstance().getConfStatusObj();
        if (confStatus == null) {
            return vs;
        }

        if (confStatus.isSameUser(userID, myself.getNodeId())) {
            VideoSessionMgr videoMgr = ConfMgr.getInstance().getVideoObj();
            if (videoMgr == null) {
                return vs;
            }

            if (videoMgr.isVideoStarted() || videoMgr.isPreviewing()) {
                vs = videoMgr.getMyVideoSize();
            } else {
                vs = new VideoSize(100, 100);
            }
        } else {
            // peer user's video
            if (!videoStatus.getIsSending()) {
                return vs;
            }

            ConfAppProtos.CmmVideoStatus sendingStatus = user.getVideoStatusObj();
            boolean sending = sendingStatus != null && sendingStatus.getIsSending();

            // Call-in users, and H.323 users that are not sending, get a fixed 100x100 square.
            if (user.isPureCallInUser() || (user.isH323User() && !sending)) {
                vs.height = 100;
                vs.width = 100;
            } else {
                // Bits 16 to 31 hold the height and bits 0 to 15 the width. For example,
                // 0x02D00500 gives 720 and 1280. A height field above 0x7FFF turns negative
                // through the int cast and shift, and then falls to the 16x9 default below.
                long wh = videoStatus.getResolution();
                vs.height = (int) (wh & 0xFFFF0000) >> 16;
                vs.width = (int) (wh & 0x0000FFFF);
            }
        }

        // Any non-positive dimension becomes a 16x9 size, so callers always get a positive aspect
        // ratio.
        if (vs.width <= 0 || vs.height <= 0) {
            vs.width = 16;
            vs.height = 9;
        }

        return vs;
    }

    public void onSelectionChanged(List<Integer> selectionList) {

    }

    public void onReleased() {

    }

    public void onReset() {

    }

    /**
     * A unit with no user (id of 0 or less) never matches. Bounds are strict, so for left 10 and
     * width 100, x must lie strictly between 10 and 110.
     */
    protected static boolean isTouchInUnit(final MotionEvent event, IVideoUnit unit) {
        if (unit == null) {
            return false;
        }

        if (unit.getUser() <= 0) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        return x > unit.getLeft() && x < unit.getLeft() + unit.getWidth()
                && y > unit.getTop() && y < unit.getTop() + unit.getHeight();
    }

    /**
     * Builds a new snapshot of the current offset and size; later scrolls do not change it.
     */
    protected final RendererUnitInfo getRendererUnitInfo() {
        return new RendererUnitInfo(offsetX, offsetY, viewWidth, viewHeight);
    }

    /**
     * Called by createScene only once the size is positive, before ready is set.
     */
    protected abstract void onCreateUnits();

    /**
     * Called on relayout, on scroll or offset change, and on size change while the size is
     * positive.
     */
    protected abstract void onLayoutUnits();

    /**
     * Called by release after owned and pending units are destroyed and before flags and geometry
     * are reset.
     */
    protected abstract void onDestroyUnits();

    /**
     * May run both before onCreateUnits, when start comes first, and again after creation.
     */
    protected abstract void onStartUnits();

    protected abstract void onStopUnits();

    protected void onResumed() {

    }

    protected void onPreloaded() {

    }

    protected void onPendingUnitsReleased() {

    }

    protected void onSceneVisible(final boolean visible) {

    }

    public void onSceneUpdate() {
    }


    /**
     * The target scene takes ownership of the non-null units, and this scene's list is emptied
     * without destroying anything.
     */
    public final void transferUnitsTo(AbsVideoScene scene) {
        for (IRendererUnit u : renderUnits) {
            if (u != null) {
                scene.pendingUnits.add(u);
            }
        }
        renderUnits.clear();
    }

    public final boolean hasPendingUnits() {
        return pendingUnits.size() > 0;
    }

    /**
     * Every video unit is detached from its user before any pending unit is destroyed; then the
     * list is emptied and the hook runs.
     */
    public final void releasePendingUnits() {
        for (IRendererUnit u : pendingUnits) {
            if (u instanceof IVideoUnit) {
                IVideoUnit vu = (IVideoUnit) u;
                vu.removeUser();
            }
        }

        for (IRendererUnit u : pendingUnits) {
            if (u != null) {
                u.onDestroy();
            }
        }

        pendingUnits.clear();

        onPendingUnitsReleased();
    }

    /**
     * Skipped when units already exist. The task sets the most negative horizontal offset, keeps
     * it through createScene, and then pauses before starting. A scene built this way counts as
     * preload-ready.
     */
    public final void preload() {
        ZMLog.i(TAG, "preload");

        if (hasRenderUnits()) {
            return;
        }

        preload = true;

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The scene is not ready yet at this point, so this only stores the offset; no
                // layout runs.
                setOffsetX(Integer.MIN_VALUE);
                createScene(getRenderer().getWidth(), getRenderer().getHeight(), false);

                pause();
                start();
            }
        });
    }

    protected void onDisplayModeChanged(int displayMode) {

    }

    /**
     * paused is not reset by release, so the value stays true until resume is called.
     */
    public final boolean isPreloadReady() {
        return preload && paused;
    }

    /**
     * A preload-ready scene is only released, and since this is a reconstruct it is not preloaded
     * again. A created scene is stopped, released, rebuilt at its old size and started. Any other
     * scene is left alone.
     */
    public final void reconstruct() {
        ZMLog.d(TAG, "reconstruct");

        if (isPreloadReady()) {
            release(true);
        } else if (created) {
            stop();
            // The size is saved first, because release sets it to zero.
            int w = viewWidth;
            int h = viewHeight;
            release(true);
            createScene(w, h, true);
            start();
        }
    }

    private static void clearStaticState() {

    }
}
