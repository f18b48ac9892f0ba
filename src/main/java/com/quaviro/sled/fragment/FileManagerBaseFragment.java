/*
 * Base screen for file selection, shared by subclasses that supply the views, listeners and copy
 * logic. onCreateView2 reads "operate_type" from the intent: 1 stores a target id and 2 stores a
 * save path, both in static fields, and a shared layout is inflated. initViews and initListeners
 * bind the common header and multi-select bar, then call the subclass hooks setViews and
 * setListeners. In multi-select mode the confirm button returns the selected paths with RESULT_OK
 * after an optional size check. copyFile shows a progress dialog and hands off to dealCopyOperate;
 * the overwrite dialog hands off to dealCoverOperate.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.bean.FileBean;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog;

import java.io.File;
import java.util.ArrayList;

public abstract class FileManagerBaseFragment extends CMBaseFragment {

    protected TextView multiOkView;
    protected View multiCancelView;
    protected boolean isMulti  = false;
    /**
     * Confirm returns these entries' paths in list order.
     */
    protected ArrayList<FileBean> fileSelectedList = new ArrayList<>();
    protected View multiLayout;
    // OC操作相关属性
    public static String currTalkWithId;
    /**
     * Both static fields are shared by every instance and kept across screens; each one is changed
     * only when operateType selects it.
     */
    public static String savePath;

    //操作类型(1: 发送 ;2: 保存)
    public int operateType = 0;

    // 进度条
    public ProgressDialog mProgressDialog;

    //界面相关属性
    public ImageView backImg;

    public TextView titleTv;

    public Button okBtn;

    public ImageView moreImg;

    public LinearLayout resultLlyt;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Intent intent = getIntent();

        // A missing extra gives 0, which leaves both static fields holding whatever an earlier
        // screen stored.
        operateType = intent.getIntExtra("operate_type", 0);

        if (operateType != 0) {
            if(operateType == 1)
                currTalkWithId = intent.getStringExtra("targetId");
            else if (operateType == 2) {
                savePath = intent.getStringExtra("save_path");
            }
        }
        return inflater.inflate(R.layout.activity_main_layout, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleTv = (TextView) findViewById(R.id.head_bar_title_view);
        backImg = (ImageView) findViewById(R.id.back_img);
        moreImg = (ImageView) findViewById(R.id.more_img);
        okBtn = (Button) findViewById(R.id.ok_btn);
        resultLlyt = (LinearLayout) findViewById(R.id.result_llyt);
        multiLayout = findViewById(R.id.multi_layout);
        multiOkView = (TextView) findViewById(R.id.multi_ok_view);
        multiCancelView = findViewById(R.id.multi_cancel_view);
        // The "isMulti" extra decides whether the confirm/cancel bar is shown.
        isMulti = getIntent().getBooleanExtra("isMulti", false);
        multiLayout.setVisibility(!isMulti ? View.GONE : View.VISIBLE);
        // Called after all common views are bound, so subclasses can use them in setViews.
        setViews();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Subclass listeners are set before the multi-select listeners below.
        setListeners();
        multiOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection shows a toast and returns nothing to the caller.
                if(fileSelectedList.isEmpty()) {
                    BaseApplication.Instance.postToast(R.string.please_select_file, Toast.LENGTH_SHORT);
                    return;
                }
                String[] paths = new String[fileSelectedList.size()];
                for (int i = 0; i < paths.length; i++) {
                    paths[i] = fileSelectedList.get(i).getFile_path();
                }
                // A missing extra or 0 turns the size check off. Otherwise the first file larger
                // than the limit stops with a toast showing the formatted limit.
                long limitFileSize = getIntent().getLongExtra("limitFileSize", 0);
                if(limitFileSize > 0){
                    for (String path : paths){
                        File file = new File(path);
                        if(file.length() > limitFileSize){
                            BaseApplication.Instance.postToast(UITools.getString(R.string.file_size_is_limited_to__,
                                    new Object[]{FileUtil.getFileSize(limitFileSize)}),0);
                            return;
                        }
                    }
                }
                // Selected paths go back as a String array under "paths" with RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("paths", paths);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        multiCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always returns an Intent with no extras.
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    protected abstract void setViews();

    protected abstract void setListeners();

    protected abstract void setLayoutView();

    // 绑定进度条
    protected void bindProgressDialog(String msg) {
        // One dialog instance is reused; later calls replace its message and show it again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
        }
        mProgressDialog.setTitle(R.string.please_wait);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * 显示文件覆盖mDialog
     *
     * @param targetPath
     */
    public void showCopyDialog(final String targetPath) {

        //Dialog 提示框
        CommonDialog mDialog = new CommonDialog(getActivity());
        String title = UITools.getLocaleTextResource(R.string.hint_message);
        String message = UITools.getLocaleTextResource(R.string.have_exist_file_whether_cover);
        // The path handed to the callback is ignored; targetPath captured from this method is
        // passed on instead.
        mDialog.showCommonDialog(title, message,
                new Method.Action1<String>() {

                    @Override
                    public void invoke(String path) {
                        dealCoverOperate(targetPath);
                    }

                });

    }

    // 拷贝文件
    public void copyFile(final String targetPath) {
        // The progress dialog is shown before dealCopyOperate runs.
        bindProgressDialog(UITools.getLocaleTextResource(R.string.being_save_file));

        dealCopyOperate(targetPath);

    }

    /**
     * 覆盖逻辑处理
     *
     * @param targetPath
     */
    protected abstract void dealCoverOperate(String targetPath);

    /**
     * 拷贝逻辑处理
     *
     * @param targetPath
     */
    protected abstract void dealCopyOperate(String targetPath);

    /**
     * 初始化fragment
     * @param title
     * @param curPath
     * @param operateType
     */
    protected abstract void initMainFragment(String title,String curPath, int operateType, String targetId, int limitSize);
}
