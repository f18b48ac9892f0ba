// Stand-in for the blog's location map (a map renderer is not available here): the screen shows
// the location's address and coordinates as text and has no map.
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.BlogModelV1;

/**
 * Where a blog post ("blogModel" extra) was written: who wrote it, the address and the latitude,
 * longitude.
 */
public class BlogLocationFragment extends CMBaseFragment {

    protected TextView locationView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tweet_location, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        locationView = findViewById(R.id.tweet_location_view);
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        StringBuilder text = new StringBuilder();
        BlogModelV1 blog = (BlogModelV1) getIntent().getSerializableExtra("blogModel");
        BlogModelV1.BaseBlogModel info = blog == null ? null : blog.getBlogInfo();
        if (info != null && info.getAccountName() != null)
            text.append(info.getAccountName()).append('\n');
        BlogModelV1.BlogLocation location = info == null ? null : info.getLocation();
        if (location != null) {
            if (location.getAddr() != null)
                text.append(location.getAddr()).append('\n');
            text.append(location.getLatitude()).append(", ").append(location.getLongitude()).append('\n');
        }
        text.append(getString2(R.string.tweet_location_no_map));
        locationView.setText(text);
    }
}
