// Stand-in for the Material Components bottom sheet (com.google.android.material; its AAR needs
// its own resources and theme): a dialog whose content sits in a sheet at the bottom of the
// screen; the sheet has the id design_bottom_sheet, as in the library.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class BottomSheetDialog extends Dialog {
    private final FrameLayout container;
    private final FrameLayout sheet;
    private final Delegate delegate = new Delegate();

    public BottomSheetDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new FrameLayout(context);
        sheet = new FrameLayout(context);
        int id = context.getResources().getIdentifier("design_bottom_sheet", "id", context.getPackageName());
        sheet.setId(id != 0 ? id : View.generateViewId());
        sheet.setBackgroundColor(Color.WHITE);
        container.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // A tap above the sheet closes the dialog.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        sheet.setClickable(true);
        super.setContentView(container);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void setContentView(View view) {
        sheet.removeAllViews();
        sheet.addView(view);
    }

    /** What AppCompatDialog.getDelegate() gives callers here: a view lookup in the dialog. */
    public Delegate getDelegate() {
        return delegate;
    }

    public class Delegate {
        public <T extends View> T findViewById(int id) {
            return container.findViewById(id);
        }
    }
}
