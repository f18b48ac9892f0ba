/*
 * Builds the development entry screen. It reads the weex and flutter engines from AppContainer,
 * inflates the layout and looks up each entry row. It then wires click handlers that open the
 * remote URL history screen, the installed apps and plugins lists, weex debug mode, or a flutter
 * or cordova entry through StartMainEntryActivityMethod. onCreateView sets the engine fields and
 * rootView before initViews and initListeners run, because both read them. Rows for an absent
 * engine are hidden, so their handlers fire only when that engine exists.
 */
package com.quaviro.app.develop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaviro.AppContainer;
import com.quaviro.NormalFragmentActivity;
import com.quaviro.app.develop.installed.apps.DevelopInstalledAppsActivity;
import com.quaviro.app.develop.installed.plugins.DevelopInstalledPluginsActivity;
import com.quaviro.appcontainer.R;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IEngine;
import com.quaviro.nativeplugin.activity.StartMainEntryActivityMethod;
import com.quaviro.utils.LogPrint;
import com.quaviro.utils.activity.IActivityResultActionManager;

import java.util.HashMap;

/**
 * 开发阶段的入口，每个引擎一个开发入口，或许还有其他入口
 *
 */
public class DevelopMainFragment extends Fragment {

  /**
   * Null when AppContainer returns no weex implementation; initViews then sets the weex row to
   * GONE.
   */
  protected IEngine weexEngine;
  protected IEngine flutterEngine;
  protected View rootView;
  protected View openRemoteUrlLayout;
  protected View installedAppsLayout;
  protected View installedPluginsLayout;
  protected View openWeexDevelopLayout;
  protected View openFlutterTestLayout;
  protected View encryptFileTestLayout;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // The engines are read before initViews, which uses whether each is null to set its row's
    // visibility.
    weexEngine = AppContainer.instance.getEngineImpl(EntryInfo.Engine.weex);
    flutterEngine = AppContainer.instance.getEngineImpl(EntryInfo.Engine.flutter);

    View view = inflater.inflate(R.layout.develop_main_activity, null);


    rootView = view;

    initViews();
    initListeners();

    return rootView;
  }

  protected void initViews(){
    openRemoteUrlLayout = rootView.findViewById(R.id.open_remote_url_layout);
    installedAppsLayout = rootView.findViewById(R.id.installed_apps_layout);
    installedPluginsLayout = rootView.findViewById(R.id.installed_plugins_layout);
    openWeexDevelopLayout = rootView.findViewById(R.id.open_weex_develop_layout);

    openFlutterTestLayout = rootView.findViewById(R.id.open_flutter_test_layout);
    try {
      encryptFileTestLayout = rootView.findViewById(R.id.encrypt_file_test_layout);
    }catch (Throwable e){
      e.printStackTrace();
    }

    // If the lookup threw or the layout has no such row, a detached View stands in. The
    // setVisibility and setOnClickListener calls below then never see null, and the placeholder is
    // never on screen.
    if(encryptFileTestLayout == null){
      encryptFileTestLayout = new View(getContext());
    }

    encryptFileTestLayout.setVisibility(View.VISIBLE);

    // With no engine the row is GONE and cannot be tapped, so the weex handler below never calls
    // through a null weexEngine.
    openWeexDevelopLayout.setVisibility(weexEngine == null ? View.GONE : View.VISIBLE);
    openFlutterTestLayout.setVisibility(flutterEngine == null ? View.GONE : View.VISIBLE);
  }

  protected void initListeners(){
    openRemoteUrlLayout.setOnClickListener(v -> {
      Intent intent = NormalFragmentActivity.makeIntent(getContext(), DevelopRemoteUrlHistoryMainFragment.class);
      startActivity(intent);
    });

    installedAppsLayout.setOnClickListener(v -> {
      Intent intent = new Intent(getContext(), DevelopInstalledAppsActivity.class);
      startActivity(intent);
    });

    installedPluginsLayout.setOnClickListener(v -> {
      Intent intent = new Intent(getContext(), DevelopInstalledPluginsActivity.class);
      startActivity(intent);
    });

    // The host activity must implement IActivityResultActionManager, or this cast throws
    // ClassCastException.
    openWeexDevelopLayout.setOnClickListener(v -> weexEngine.openDebugMode(getActivity(), (IActivityResultActionManager)getActivity()));

    openFlutterTestLayout.setOnClickListener(v -> {
      try {
        // Opens the flutter engine at entry point /conversation and starts it from the activity
        // under request code 1. Any failure, including a null activity, shows a short failure
        // toast.
        EntryInfo entryInfo = new EntryInfo();
        entryInfo.setEngine(EntryInfo.Engine.flutter);
        entryInfo.setEntryPoint("/conversation");
        Intent intent = StartMainEntryActivityMethod.getStartMainEntryIntentCreatorMethod()
                .invoke(getActivity(), entryInfo);
        getActivity().startActivityForResult(intent, 1);
      } catch (Throwable throwable) {
        throwable.printStackTrace();
        Toast.makeText(getActivity(), "打开失败", Toast.LENGTH_SHORT).show();
      }
    });

    encryptFileTestLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // Builds a cordova entry, merges an engine argument into it and starts it from the
          // activity under request code 0. Failures are only printed, with no toast.
          EntryInfo entryInfo = new EntryInfo();
          entryInfo.setEngine(EntryInfo.Engine.cordova);
          entryInfo.setEntryPoint("http://www.baidu.com");
          HashMap<String, Object> params = new HashMap<String, Object>();
          params.put("engine", "cordova");
          entryInfo.combineArguments(params);
          Activity activity = getActivity();
          Intent intent = StartMainEntryActivityMethod.getStartMainEntryIntentCreatorMethod()
                  .invoke(activity, entryInfo);
          activity.startActivityForResult(intent, 0);
        } catch (Throwable throwable){
          throwable.printStackTrace();
        }
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only logs the returned data; no request code is checked or handled.
    LogPrint.debug(data);
  }
}
