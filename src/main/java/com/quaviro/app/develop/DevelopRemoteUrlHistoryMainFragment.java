/*
 * Lets a developer type or scan a remote URL, checks it against Patterns.WEB_URL, records it
 * through the data provider and opens it with DevelopRemoteUrlHostFragment. Below the address
 * field a RecyclerView lists the provider's history; tapping a row reopens that URL and its delete
 * view removes it. Focus on the address field switches between normal and edit mode, and a mask
 * tap or back press leaves edit mode. A provider set before onCreateView is used; otherwise a
 * default one is created there.
 */
package com.quaviro.app.develop;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.app.develop.data.DefaultDevelopRemoteUrlHistoryDataProvider;
import com.quaviro.app.develop.data.IDevelopRemoteUrlHistoryDataProvider;
import com.quaviro.app.develop.data.IDevelopRemoteUrlHistoryModel;
import com.quaviro.appcontainer.R;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.utils.activity.IActivityResultActionManager;
import com.quaviro.utils.activity.IActivityResultListener;
import com.quaviro.utils.activity.IBackPressListener;
import com.quaviro.zxing.CaptureActivity;
import com.quaviro.zxing.Intents;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 应用中输入远程url地址的主入口
 * <p>
 * 这个fragment，默认他自己有一个数据提供者，如果外面设置一个了，就用外面的
 *
 */
public class DevelopRemoteUrlHistoryMainFragment extends Fragment implements IBackPressListener {

  /**
   * mode stays NORMAL_MODE until the address field gains focus. EDIT_MODE shows ViewSwitcher child
   * 1 and the mask, and a back press or mask tap returns to NORMAL_MODE.
   */
  protected static final int NORMAL_MODE = 0;
  protected static final int EDIT_MODE = 1;

  protected View rootView;
  protected View backView;
  protected EditText addressView;
  protected ViewSwitcher optionView;
  protected View startView;
  protected View scanView;
  protected RecyclerView recyclerView;
  protected RecyclerView.Adapter historysAdapter;
  protected View maskView;

  protected int mode = NORMAL_MODE;

  /**
   * loadHistorys replaces this list as a whole. The adapter reads the field on every call, so the
   * new list shows after notifyDataSetChanged.
   */
  protected List<IDevelopRemoteUrlHistoryModel> historys = new ArrayList<>();

  protected IDevelopRemoteUrlHistoryDataProvider dataProvider;

  /**
   * This provider is used by onCreateView only if it is set before that runs; otherwise a
   * DefaultDevelopRemoteUrlHistoryDataProvider is created there.
   */
  public void setDataProvider(IDevelopRemoteUrlHistoryDataProvider dataProvider) {
    this.dataProvider = dataProvider;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    if(dataProvider == null){
      dataProvider = new DefaultDevelopRemoteUrlHistoryDataProvider();
    }

    View view = inflater.inflate(R.layout.develop_remote_url_history_main_fragment, null);
    rootView = view;

    initViews();
    initListeners();

    // Runs after initViews because it notifies historysAdapter, which initRecyclerView creates.
    loadHistorys();

    return rootView;
  }

  protected void initViews(){
    backView = rootView.findViewById(R.id.back_view);
    addressView = (EditText)rootView.findViewById(R.id.address_view);
    optionView = (ViewSwitcher)rootView.findViewById(R.id.option_view);
    startView = rootView.findViewById(R.id.start_view);
    scanView = rootView.findViewById(R.id.scan_view);
    recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
    maskView = rootView.findViewById(R.id.mask_view);

    initRecyclerView();
  }

  protected void initListeners(){
    backView.setOnClickListener(v -> {
      getActivity().finish();
    });

    startView.setOnClickListener(v -> {
      go();
    });

    addressView.setOnFocusChangeListener((v, hasFocus) -> {
      if(hasFocus) {
        startEdit();
      }else{
        cancelEdit();
      }
    });

    maskView.setOnClickListener(v -> {
      cancelEdit();
    });

    scanView.setOnClickListener(v -> {
      // The host activity must implement IActivityResultActionManager. The listener removes itself
      // on the first result, so each scan is handled once.
      IActivityResultActionManager activityResultActionManager = (IActivityResultActionManager)getActivity();
      Intent intent = new Intent(getActivity(), CaptureActivity.class);
      activityResultActionManager.startActivityForResult(intent, new IActivityResultListener() {
        @Override
        public void onResult(int requestCode, int resultCode, Intent data) {
          activityResultActionManager.removeActivityResultListener(this);

          // Null data, as when the scanner returns nothing, leaves the address field unchanged.
          if (data == null) {
            return;
          }

          if(data.hasExtra(Intents.Scan.RESULT)) {
            String text = data.getStringExtra(Intents.Scan.RESULT);
            addressView.setText(text);
            go();
          }else{
            // Without a RESULT extra, the RESULT_DISPLAY text or a fallback message is toasted. A
            // missing extras bundle throws, and the exception is caught here.
            try {
              String text = data.getExtras().getString(Intents.Scan.RESULT_DISPLAY);
              if(text == null){
                text = "未知二维码，无法识别";
              }
              Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
            }catch (Throwable e){
              e.printStackTrace();
            }
          }
        }
      });
    });
  }

  protected void initRecyclerView(){
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
    recyclerView.setAdapter(historysAdapter = new RecyclerView.Adapter(){
      @NonNull
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.develop_remote_url_history_item, null);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return new RecyclerView.ViewHolder(view){};
      }

      @Override
      public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        IDevelopRemoteUrlHistoryModel history = historys.get(position);
        TextView addressView = (TextView)holder.itemView.findViewById(R.id.address_view);
        View createActionView = holder.itemView.findViewById(R.id.create_action_view);
        View delView = holder.itemView.findViewById(R.id.del_view);
        addressView.setText(history.getUrl());

        holder.itemView.setOnClickListener(v -> {
          // The field is qualified because the local addressView above shadows it. Tapping a row
          // fills the field and reruns go with that URL.
          DevelopRemoteUrlHistoryMainFragment.this.addressView.setText(history.getUrl());
          go();
        });

        // This deletes through the data provider, then reloads the list from the provider.
        delView.setOnClickListener(v -> {
          dataProvider.delete(history.getUrl());
          loadHistorys();
        });

        initCreateActionView(createActionView, history.getUrl());
      }

      @Override
      public int getItemCount() {
        return historys.size();
      }
    });
  }

  @Override
  public boolean onBackPress() {
    // Returns true to consume back only while editing, so the first back press only leaves edit
    // mode.
    if(mode == EDIT_MODE){
      cancelEdit();
      return true;
    }else{
      return false;
    }
  }

  protected void loadHistorys(){
    historys = dataProvider.getHistorys();
    historysAdapter.notifyDataSetChanged();
  }

  protected void go(){
    String url = addressView.getText().toString();
    // Patterns.WEB_URL must match the whole text. Empty text fails, and then only a toast is
    // shown, so nothing is saved or opened.
    boolean okay = Patterns.WEB_URL.matcher(url).matches();
    if(!okay){
      Toast.makeText(getContext(), "无效的链接地址", Toast.LENGTH_LONG).show();
      return;
    }
    // Reusing the stored entry keeps one record per URL. The new date moves it to the top of any
    // list ordered by last use.
    IDevelopRemoteUrlHistoryModel history = dataProvider.getByUrl(url);
    if(history == null){
      history = dataProvider.createInstance();
      history.setUrl(url);
    }
    history.setLastUsedDate(new Date());
    dataProvider.save(history);
    startRemoteUrlActivity(url);

    // The list reload is posted on the recycler view to run one second later rather than now.
    recyclerView.postDelayed(() -> {
      loadHistorys();
    }, 1000);
  }

  protected void startRemoteUrlActivity(String url){
    DevelopRemoteUrlHostFragment.start(getActivity(), url, null, true);
  }

  protected void initCreateActionView(View createActionView, String url){
    // Hides the per-row action view by default. Because the method is protected, a subclass can
    // override it to show an action for the url.
    createActionView.setVisibility(View.GONE);
  }

  protected void startEdit(){
    // The guard matters because requestFocus below can re-enter through the focus listener. mode
    // is set first, so such a call returns here.
    if(mode == EDIT_MODE){
      return;
    }

    mode = EDIT_MODE;
    optionView.setDisplayedChild(1);
    maskView.setVisibility(View.VISIBLE);
    addressView.requestFocus();

    InputMethodManager.showSoftInput(addressView);

    CharSequence text = addressView.getText();
    if (text instanceof Spannable) {
      Spannable spanText = (Spannable)text;
      // Moves the cursor to the end of any existing text.
      Selection.setSelection(spanText, text.length());
    }
  }

  protected void cancelEdit(){
    // clearFocus below fires the focus listener, which calls cancelEdit again. By then mode is
    // already NORMAL_MODE, so that call returns at once.
    if (mode != EDIT_MODE){
      return;
    }

    mode = NORMAL_MODE;
    optionView.setDisplayedChild(0);
    maskView.setVisibility(View.INVISIBLE);
    addressView.clearFocus();

    InputMethodManager.hideSoftInputFromWindow(getContext());
  }
}
