// Stand-in for the Weex SDK (com.taobao.weex; native core, not served here): plain, no rendering
// and no script engine; modules are registered and their methods called from Java.
package com.taobao.weex;

import android.content.Context;
import android.widget.FrameLayout;

/** The view a page would be drawn into; stays empty here. */
public class RenderContainer extends FrameLayout {
    public RenderContainer(Context context) {
        super(context);
    }
}
