/*
 * A test screen with back, previous and next buttons and a label that shows the current page
 * number. The previous and next listeners update the pageNum field and pass the new value to
 * changePage, which only writes it into indexView. The back button delegates to onBackPressed.
 */
package com.quaviro.sled.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.sled.R;
import com.quaviro.sled.fragment.CMBaseFragment;

public class TestFragment extends CMBaseFragment {
    private View backView;
    private View preView;
    private View nextView;
    private TextView indexView;
    private TextView contentView;

    private String orgId = "02af68fb-dc53-4411-b6c8-d6480cce2234";
    private int pageNum = 0;
    private int pageSize = 20;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root view's layout parameters from the XML are
        // not applied.
        return inflater.inflate(R.layout.fragment_test, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shows "0" when the view is first created, matching the field's initial value.
        changePage(0);
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        preView = findViewById(R.id.pre_view);
        nextView = findViewById(R.id.next_view);
        indexView = (TextView)findViewById(R.id.index);
        contentView = (TextView)findViewById(R.id.text);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        preView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field only moves back while above page 0, and the new value is what
                // gets shown.
                if (pageNum > 0) changePage(--pageNum);
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Has no upper bound. The pre-increment stores and shows the new value, so a press
                // at 0 displays 1.
                changePage(++pageNum);
            }
        });
    }

    /**
     * The parameter shadows the field, so this method displays a page but never changes pageNum. A
     * negative value leaves the label as it is.
     */
    private void changePage(int pageNum){
        if(pageNum < 0) return;
        indexView.setText(pageNum + "");
    }
}
