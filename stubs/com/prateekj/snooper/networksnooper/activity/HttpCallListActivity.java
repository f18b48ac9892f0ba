// Stand-in for Android Snooper's call list screen (com.prateekj.snooper; not served here): the
// recorded HTTP calls, newest first.
package com.prateekj.snooper.networksnooper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prateekj.snooper.AndroidSnooper;

import java.util.ArrayList;
import java.util.List;

public class HttpCallListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("HTTP calls");
        ListView list = new ListView(this);
        List<String> calls;
        try {
            calls = AndroidSnooper.getInstance().getCalls();
        } catch (IllegalStateException notRecording) {
            // Recording is off (the snooper was never started): nothing to list.
            calls = new ArrayList<>();
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, calls));
        setContentView(list);
    }
}
