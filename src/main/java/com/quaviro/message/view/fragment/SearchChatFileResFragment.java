/*
 * Declares a fragment on the shared base class whose onCreateView2 returns null instead of an
 * inflated layout.
 */
package com.quaviro.message.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.fragment.CMBaseFragment;

public class SearchChatFileResFragment extends CMBaseFragment {

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}
