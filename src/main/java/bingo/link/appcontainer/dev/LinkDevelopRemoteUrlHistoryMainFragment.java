/*
 * Opens a URL chosen from the development history through AppContainerApi.openRemoteUrl with the
 * fragment's context, overriding the base fragment's startRemoteUrlActivity.
 */
package bingo.link.appcontainer.dev;

import com.quaviro.app.develop.DevelopRemoteUrlHistoryMainFragment;

import bingo.link.appcontainer.AppContainerApi;

/**
 * 开发时打开远程网址，用程序容器的远程网址页面打开。
 */
public class LinkDevelopRemoteUrlHistoryMainFragment extends DevelopRemoteUrlHistoryMainFragment {

    @Override
    protected void startRemoteUrlActivity(String url) {
        AppContainerApi.openRemoteUrl(getContext(), url, null);
    }
}
