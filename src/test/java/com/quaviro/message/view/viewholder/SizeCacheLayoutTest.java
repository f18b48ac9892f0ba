package com.quaviro.message.view.viewholder;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A layout that keeps its one child's height per cache id. */
@RunWith(RobolectricTestRunner.class)
public class SizeCacheLayoutTest {

    @Test
    public void itTakesItsChildsWidthWithinWhatTheParentAllows() {
        SizeCacheLayout layout = new SizeCacheLayout(RuntimeEnvironment.getApplication());
        layout.setCacheId("row");
        View child = new View(RuntimeEnvironment.getApplication());
        child.setMinimumWidth(120);
        child.setMinimumHeight(40);
        layout.addView(child, new FrameLayout.LayoutParams(120, 40));

        layout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(120, layout.getMeasuredWidth());
        assertEquals(40, layout.getMeasuredHeight());

        // A plain view fills an at-most width; the spec's mode is not part of the measured width.
        layout.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(300, layout.getMeasuredWidthAndState());
    }
}
