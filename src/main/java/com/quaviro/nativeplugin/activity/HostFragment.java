package com.quaviro.nativeplugin.activity;

import androidx.fragment.app.Fragment;

/**
 * 引擎页面fragment的基类。
 */
public abstract class HostFragment extends Fragment implements IHostFragment {
}
