/*
 * Runs the account-and-password login screen: it builds the form, tracks field focus and text to
 * show or hide clear and visibility icons, and runs a LoginThread whose callbacks lead either to a
 * follow-up screen or back to the idle form. The static isLoading flag ties the phases together.
 * loading() sets it and turns the login button into a cancel button, and unLoading() or
 * startNewActivity clears it. The onLogin* callbacks do nothing once it is false. onCreate also
 * prepares remote config and upgrade checks, the safe-client check once the plugin manager is
 * ready, and the optional XML-driven links and buttons.
 */
package com.quaviro.sled.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentActivity;

import bingo.link.appcontainer.LinkAppContainerInit;
import bingo.sso.client.android.Credentials;

import com.quaviro.SpecificUtils.AnHuiUtils;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.SafeClient.SafeClientManager;
import com.quaviro.sled.SafeClient.SimpleSafeClientCheckListener;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.authentication.LoginHelper;
import com.quaviro.sled.authentication.LoginThread;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.fragment.DebugChangePasswordLoginFragment;
import com.quaviro.sled.fragment.DebugMainFragment;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.RePluginManager;
import com.quaviro.sled.util.AppUpgradeManager;
import com.quaviro.sled.util.InputMethodManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.PermissionDetector;
import com.quaviro.sled.util.ScreenUtil;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StatusBarUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.util.XmlConfig;
import com.quaviro.sled.view.CheckedImageView;
import com.quaviro.sled.view.CheckedImageView2;
import com.quaviro.sled.view.ResizeLayout;
import com.quaviro.sled.view.ViewUtil;
import com.fatangare.logcatviewer.utils.LogcatViewer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dom4j.Element;

/**
 * Activity for manual login; callers may pass PARAM_USERNAME in the intent to prefill the account
 * field.
 */
public class LoginActivity extends FragmentActivity{

    /**
     * Passed to resize(): BIGGER shows the bottom options bar and SMALLER hides it while the
     * keyboard is up.
     */
    protected static final int SIZE_MODE_BIGGER = 1;
    protected static final int SIZE_MODE_SMALLER = 2;

    protected static final int AUTHENT_CODE = 10;//验证码

    /**
     * Static, so it is shared by every instance and visible to other classes; true from loading()
     * until unLoading() or startNewActivity clears it.
     */
    public static boolean isLoading = false;

    public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";

    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_PASSWORD = "password";
    /**
     * Filled from the fields in handleLogin just before the LoginThread starts; passWord is also
     * what saveLoginInfo stores when "remember" is checked.
     */
    protected String userName;
    protected String userId;
    protected String passWord;

    protected SharedPrefManager spm;

    protected ImageView delView;//username 右边的关闭按钮

    protected EditText authCodeView;
    protected ImageView deleteAuthCodeView;//认证码

    protected EditText userNameView;//username 编辑框
    protected View loginEditTextBgLayout;
    protected EditText passWordView;//密码编辑框
    protected CheckedImageView2 changePasswordVisibleView;//显示密码编辑框
    protected ImageView inputPasswordDelView;//密码右边的关闭按钮

    protected View contentLylt;//广告内容
    protected View bottomLylt;//底部选项

    protected View loginView;//登录按钮
    protected CheckBox checkBox;//记住我的选择框
    protected ImageView logoIv;

    protected TextView loginTextView;//登录文字
    protected TextView forgetTextView;

    protected ProgressBar progressBar;

    protected ImageView userNameImgView;
    protected ImageView passWordImgView;

    protected TextView copyrightView;

    protected ResizeLayout rootLayout;

    /**
     * Created per attempt in handleLogin; disposed in unLoading and onDestroy.
     */
    protected LoginThread mLoginThread;

    LinearLayout bottomView;//更多选项
    PermissionDetector permissionDetector;
    /**
     * Registered only when the plugin manager was not yet initialised in safeClientOnCreate, so
     * onDestroy unregisters it only if non-null.
     */
    private BroadcastReceiver rePluginInitedBroadcastReceiver;

    protected ViewAnimator viewAnimator;
    protected FrameLayout flutterLayout;
    protected FrameLayout extensionFrameLayoutLayout;//用于扩展项



    /**
     * One-shot dialog factory set from outside: onResume shows and clears it, and onPause clears
     * it so a pending dialog does not carry into a later resume.
     */
    public static Method.Func1<Context, Dialog> alertBuilderCreator;

    /**
     * Wires the views in a fixed order. Views are looked up before any helper that touches them,
     * and viewSetEnabled runs before the text watchers so the login button starts disabled. The
     * last steps fill the fields and start the background checks.
     */
    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        // Applies the app's chosen locale to both the activity and the application context before
        // any text resource is read.
        UITools.changeLocaleLanguage(this);
        UITools.changeLocaleLanguage(BaseApplication.Instance);

        spm = SharedPrefManager.getInstance(this);

        final Intent intent = getIntent();
        userName = intent.getStringExtra(PARAM_USERNAME);
        setContentView(R.layout.link_login_activity);

        // Extends the logo container's top margin by the status bar height so the logo is not
        // drawn under the colored status bar; for example a 40px margin with a 72px status bar
        // becomes 112px.
        if (ATCompileUtil.ATGlobal.STATUS_BAR_COLOR_ENABLED) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.logo_parent_view);
            if (frameLayout != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
                LogPrint.debug("LoginActivity", lp.topMargin);
                lp.setMargins(lp.leftMargin, lp.topMargin + StatusBarUtil.getStatusBarHeight(this), lp.rightMargin, lp.bottomMargin);
                LogPrint.debug("LoginActivity", StatusBarUtil.getStatusBarHeight(this));
                LogPrint.debug("LoginActivity", lp.topMargin);
                frameLayout.setLayoutParams(lp);
            }
            StatusBarUtil.setStatusBarDar(this);
        }

        rootLayout = (ResizeLayout) findViewById(R.id.root);
        setRootView();

        authCodeView = (EditText) findViewById(R.id.cm_api_verification_code_view);
        deleteAuthCodeView = (ImageView) findViewById(R.id.verification_code_delete_img_view_login);

        userNameView = (EditText) findViewById(R.id.user_name_view);
        loginEditTextBgLayout = findViewById(R.id.login_edit_text_bg_layout);
        passWordView = (EditText) findViewById(R.id.pass_word_view);

        contentLylt = (LinearLayout) findViewById(R.id.content);
        bottomLylt = (LinearLayout) findViewById(R.id.bottom);
        loginView = findViewById(R.id.login_view);
        checkBox = (CheckBox) findViewById(R.id.checked_view);
        logoIv = (ImageView) findViewById(R.id.logo);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        // A null extra leaves the field empty; onResume later falls back to the last stored login
        // name.
        userNameView.setText(userName);

        loginTextView = (TextView) findViewById(R.id.login_text_view);
        forgetTextView = (TextView) findViewById(R.id.forget_text_view);

        delView = (ImageView) findViewById(R.id.search_bar_del_img_view);
        userNameImgView = (ImageView) findViewById(R.id.user_name_img_view);
        passWordImgView = (ImageView) findViewById(R.id.pass_word_img_view);
        inputPasswordDelView = (ImageView) findViewById(R.id.input_password_del_img_view);
        changePasswordVisibleView = (CheckedImageView2) findViewById(R.id.change_password_visible_view);
        copyrightView = (TextView) findViewById(R.id.copyright_view);

        serviceProvisionCheckBox = (AppCompatCheckBox) findViewById(R.id.check_box_login_service_provision);

        viewAnimator = findViewById(R.id.login_activity_view_animator);
        extensionFrameLayoutLayout = findViewById(R.id.extension_root_layout);

        // Disables the two field icons and the login button; the text watchers enable them again
        // once there is text.
        viewSetEnabled();
        initConfigLayout();

        // Builds the XML-configured links and bottom buttons before the checkbox and button
        // bindings run.
        initExtendsLayout();
        bindCheckBox();
        bindLoginBtn();

        setEditTextType();

        copyrightView.setVisibility(StringUtil.isNullOrWhiteSpace(copyrightView.getText().toString())? View.INVISIBLE : View.VISIBLE);
        loginEditTextBgLayout.setBackgroundColor(ATCompileUtil.ATLogin.LOGIN_EDIT_TEXT_BG);
        userNameView.setTextColor(ATCompileUtil.ATLogin.LOGIN_EDIT_TEXT_FG);
        passWordView.setTextColor(ATCompileUtil.ATLogin.LOGIN_EDIT_TEXT_FG);
        copyrightView.setTextColor(ATCompileUtil.ATLogin.COPYRIGHT_COLOR);

        forgetTextView.setVisibility(ATCompileUtil.ATLogin.HAS_FORGET_PWD? View.VISIBLE : View.GONE);

        // Picks a padding from the screen height in bands: up to 480 uses 120, 800–853 uses 180,
        // 854–959 uses 120, and 960 or more uses 40 (each through px2dip). Heights 481–799 leave
        // paddingSize at its default of 0.
        int screenHeight = ScreenUtil.getScreenSize(this, 1);
        if(screenHeight <= 480){
            paddingSize = UnitConverter.px2dip(this,120, 1);
        }else if (screenHeight >= 800 && screenHeight < 854){
            paddingSize = UnitConverter.px2dip(this, 180, 1);
        }else if (screenHeight >= 854 && screenHeight < 960){
            paddingSize = UnitConverter.px2dip(this, 120, 1);
        }else if (screenHeight >= 960){
            paddingSize = UnitConverter.px2dip(this,40, 1);
        }

        userNameView.setOnFocusChangeListener(onEditFocusChangeListener);
        userNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the clear icon and lights the user icon only while the account field has
                // text.
                delView.setVisibility(TextUtils.isEmpty(editable.toString())? View.INVISIBLE : View.VISIBLE);
                userNameImgView.setEnabled(!TextUtils.isEmpty(editable.toString()) ? true : false);
                isFocus();
            }
        });

        passWordView.setOnFocusChangeListener(onEditFocusChangeListener);
        passWordView.addTextChangedListener(new TextWatcher() {
            // Holds the text from just before each edit, so the edit can be undone when it adds
            // Chinese characters.
            protected String strBefore;
            protected Toast tipToast;
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                strBefore = charSequence.toString();
            }
            @Override
            public void afterTextChanged(Editable editable) {

                String strAfter = editable.toString();
                // Returns early when the text did not change; this also ends the second pass that
                // setText(strBefore) below triggers.
                if (strAfter.equals(strBefore))
                    return;
                boolean isCN = StringUtil.isCN(strAfter);
                // Rejects input with Chinese characters by restoring the old text and moving the
                // caret back by the number of added characters. For example, typing one character
                // at the end of "abc" gives caret 4 and deleteCount 1, so the caret goes back to 3
                // in "abc".
                if (isCN){
                    int editStart = passWordView.getSelectionStart();
                    int deleteCount = strAfter.length() - strBefore.length();
                    editStart = editStart - deleteCount;
                    passWordView.setText(strBefore);
                    passWordView.setSelection(editStart);

                    // The toast is built once per watcher and then reused, so repeated rejections
                    // do not stack new toasts.
                    if (tipToast == null){
                        tipToast =  Toast.makeText(LoginActivity.this,
                                UITools.getLocaleTextResource(R.string.authentication_login_activity_not_allow_chinese),
                                Toast.LENGTH_SHORT);
                    }
                    tipToast.show();
                }

                inputPasswordDelView.setVisibility(TextUtils.isEmpty(editable.toString()) ? View.INVISIBLE : View.VISIBLE);
                changePasswordVisibleView.setVisibility(TextUtils.isEmpty(editable.toString())? View.INVISIBLE : View.VISIBLE);
                passWordImgView.setEnabled(!TextUtils.isEmpty(editable.toString()) ? true : false);
                isFocus();
            }
        });

        // Shared by both fields: the login button is enabled only when both the account and the
        // password are non-empty.
        TextWatcher checkLoginButtonStatus = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                loginView.setEnabled(
                        userNameView.getText().length() > 0 &&
                                passWordView.getText().length() > 0);
            }
        };

        userNameView.addTextChangedListener(checkLoginButtonStatus);
        passWordView.addTextChangedListener(checkLoginButtonStatus);

        rootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // Treats the layout as shrunk by the keyboard when a field has focus and the new
                // height is less than the old height plus 100px. For example, a change from 1920
                // to 1000 with the password focused gives SIZE_MODE_SMALLER, while any change with
                // no field focused gives BIGGER.
                int size_mode = (nameEditFocus || pwdEditFocus) && h<oldh+100 ? SIZE_MODE_SMALLER : SIZE_MODE_BIGGER;
                resize(size_mode);

                if (flutterLayout != null){
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) flutterLayout.getLayoutParams();
                    // Keeps the Flutter layer pushed down so that only its top pixel row stays
                    // inside the resized root.
                    mlp.topMargin = h-1;
                    flutterLayout.setLayoutParams(mlp);
                }
            }
        });

        // Tapping empty space on the root closes the soft keyboard.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideInputMethod();
            }
        });
        // Registers the activity so onBackPressed can finish everything; onDestroy removes it.
        ActivityManager.add(this);

        //判断身份模式，单点登录or密码认证登录
        if (ATCompileUtil.AUTH_TYPE == ATCompileUtil.AuthType.WITHOUT_UP ){
            // In the single-sign-on auth mode the activity hands off to LoginWithoutUPActivity and
            // finishes, though the rest of onCreate still runs after finish().
            startLoginWithoutUPActivity();
        }

        forgetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no configured action, the auth module's own forget-password flow opens;
                // otherwise the configured action string goes to the discovery API, and failures
                // are only printed.
                if (TextUtils.isEmpty(ATCompileUtil.ATLogin.FORGET_PWD_ACTION_PARAMS))
                    ModuleApiManager.getAuthApi().forgetPwd(LoginActivity.this);
                else {
                    try {
                        ModuleApiManager.getDiscoveryApi().invoke(LoginActivity.this, ATCompileUtil.ATLogin.FORGET_PWD_ACTION_PARAMS, null);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the account also clears the stored last login name, so onResume does
                // not put it back.
                userNameView.setText("");
                delView.setVisibility(View.INVISIBLE);
                spm.setLastLoginName(null);
            }
        });

        inputPasswordDelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passWordView.setText("");
                inputPasswordDelView.setVisibility(View.INVISIBLE);
            }
        });

        changePasswordVisibleView.setOnCheckedChangeListener(new CheckedImageView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckedImageView checkedImageView,boolean isChecked) {
                int selection = passWordView.getSelectionEnd();
                // Clears only the variation bits of the input type and sets visible or hidden
                // password, keeping the class and flags. The caret is saved and restored because
                // changing the input type can move it.
                int inputType = passWordView.getInputType() & ~InputType.TYPE_MASK_VARIATION;
                inputType |= (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passWordView.setInputType(inputType);
                passWordView.setSelection(selection);
            }
        });

        // Installs the focus listeners that toggle the clear and visibility icons on focus
        // changes.
        isFocus();
        // Only prefills the fields; no login request is sent here.
        tryAutoLogin();

        // Signature check run on every creation of the login screen.
        BaseActivity.validSignature(this);
        // Attaches a log viewer to the logo view through LogcatViewer.
        LogcatViewer.attachViewForEggshell(logoIv);

        initDebugView();

        initPermissionDetector();

        // Starts the safe-client check and the delayed upgrade checks.
        safeClientOnCreate();
        // Login screen creation tells the app that the screen lock does not need to start.
        CMBaseApplication.setNeedStartScreenLock(false);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Wraps the inflated layout in an extra FrameLayout, so layers such as the Flutter
        // container can be added above the content.
        FrameLayout rootView = new FrameLayout(this);
        View contentView = getLayoutInflater().inflate(layoutResID, null);
        rootView.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        super.setContentView(rootView);
    }

    protected void initFlutter(FrameLayout rootView){
        // Creates a full-size container placed one pixel above the bottom edge of the screen, so
        // it stays almost entirely off-screen until the resize listener or other code moves it.
        flutterLayout = new FrameLayout(this);
        flutterLayout.setId(R.id.open_flutter_test_layout);
        FrameLayout.LayoutParams flp =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flp.topMargin = ScreenUtil.getScreenSize(this, 1)-1;
        rootView.addView(flutterLayout, flp);
        LinkAppContainerInit.initFlutterOnActivity(this, flutterLayout);
    }

    /**
     * Binds the verification-code field: the clear icon clears it, and the icon shows only while
     * the field has text and, on focus changes, only while it is focused.
     */
    protected void initListener(){
        deleteAuthCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authCodeView.setText("");
            }
        });

        authCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(authCodeView.getText())){
                    deleteAuthCodeView.setVisibility(View.VISIBLE);
                }else{
                    deleteAuthCodeView.setVisibility(View.GONE);
                }
            }
        });

        authCodeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(authCodeView.getText().toString())){
                    deleteAuthCodeView.setVisibility(View.VISIBLE);
                }else{
                    deleteAuthCodeView.setVisibility(View.GONE);
                }
            }
        });
    }

    protected void tryAutoLogin() {
        // Runs only when the stored auto-login flag is the string "1", and both the stored name
        // and password must be non-empty. The text watchers then enable the login button, but no
        // request is sent.
        if ("1".equals(spm.getLoginAutoLogin())) {
            String loginName = spm.getLoginName();
            String loginPwd = spm.getLoginPwd();
            if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginPwd)) {
                userNameView.setText(loginName);
                passWordView.setText(loginPwd);
            }
        } else {
            // Without auto-login, a provider may supply the account name asynchronously; the null
            // check covers a callback that arrives after the views are gone.
            if (AnHuiUtils.isEnablePoliceId()) {
                AnHuiUtils.loadLoginName(new Method.Action1<String>() {
                    @Override
                    public void invoke(String loginName) {
                        if (userNameView != null) {
                            userNameView.setText(loginName);
                            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.enter_account_and_password), Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        }
    }

    protected int paddingSize;
    protected boolean nameEditFocus = false;
    protected boolean pwdEditFocus = false;
    /**
     * Records which field has focus, for the resize listener's keyboard check; views other than
     * the two fields are ignored.
     */
    protected View.OnFocusChangeListener onEditFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            int etId = view.getId();
            if (etId == R.id.user_name_view) {
                if (hasFocus) {
                    nameEditFocus = true;
                } else {
                    nameEditFocus = false;
                }
            } else if (etId == R.id.pass_word_view) {
                if (hasFocus) {
                    pwdEditFocus = true;
                } else {
                    pwdEditFocus = false;
                }
            }
        }
    };

    private void setEditTextType() {
        userNameView.setTypeface(Typeface.SANS_SERIF);
        passWordView.setTypeface(Typeface.SANS_SERIF);
    }

    /**
     * Each field shows its clear icon, and for the password also the visibility toggle, only while
     * focused and non-empty; losing focus hides them.
     */
    private void isFocus() {
        userNameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    delView .setVisibility(View.INVISIBLE);
                } else {
                    delView.setVisibility(TextUtils.isEmpty(userNameView.getText().toString()) ?
                            View.INVISIBLE
                            : View.VISIBLE);
                }
            }
        });
        passWordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    inputPasswordDelView.setVisibility(View.INVISIBLE);
                    changePasswordVisibleView.setVisibility(View.INVISIBLE);
                } else {
                    inputPasswordDelView.setVisibility(TextUtils.isEmpty(passWordView.getText().toString()) ?
                            View.INVISIBLE
                            : View.VISIBLE);
                    changePasswordVisibleView.setVisibility(TextUtils.isEmpty(passWordView.getText().toString()) ?
                            View.INVISIBLE
                            : View.VISIBLE);
                }
            }
        });
    }

    /**
     * Initial state before any text is entered; the text watchers enable these again.
     */
    private void viewSetEnabled() {
        userNameImgView.setEnabled(false);
        passWordImgView.setEnabled(false);
        loginView.setEnabled(false);
    }


    /**
     * Closes this screen after starting the other one, so back navigation does not return here.
     */
    protected void startLoginWithoutUPActivity(){
        Intent intent = new Intent(this, LoginWithoutUPActivity.class);
        startActivity(intent);
        finish();
    }

    private Disposable remoteRequestOnResumeDisposable;

    /**
     * Disposes any request still running before starting another. It loads remote server config
     * and upgrade info on the IO scheduler and handles them on the main thread. Errors are printed
     * inside subscribe and onComplete always follows, so the observer never gets onError from this
     * body, and onNext gets only non-null info.
     */
    protected void remoteRequestOnResume(boolean showAlert){
        if (remoteRequestOnResumeDisposable != null && !remoteRequestOnResumeDisposable.isDisposed()){
            remoteRequestOnResumeDisposable.dispose();
        }

        Observable.create(new ObservableOnSubscribe<AppUpgradeManager.UpgradeInfo>() {
            @Override
            public void subscribe(ObservableEmitter<AppUpgradeManager.UpgradeInfo> emitter) throws Exception {
                try {
                    ServerConfigManager.loadRemote();
                    AppUpgradeManager.UpgradeInfo remoteUpgradeInfo = AppUpgradeManager.getRemoteUpgradeInfo();
                    if (remoteUpgradeInfo != null){
                        emitter.onNext(remoteUpgradeInfo);
                    }
                } catch (Throwable t){
                    t.printStackTrace();
                }
                emitter.onComplete();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<AppUpgradeManager.UpgradeInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
                remoteRequestOnResumeDisposable = d;
            }

            @Override
            public void onNext(AppUpgradeManager.UpgradeInfo remoteUpgradeInfo) {
                // With showAlert false (the local info already triggered an alert), the remote
                // result is fetched but neither alerts nor resets. Otherwise an alert shows only
                // when the remote info differs from the local one, and a required upgrade resets
                // any login in progress.
                if (showAlert){
                    if (remoteUpgradeInfo != null
                            && !remoteUpgradeInfo.equals(AppUpgradeManager.getLocalUpgradeInfo())){
                        AppUpgradeManager.tryShowAlert(remoteUpgradeInfo, LoginActivity.this);
                    }
                    if (remoteUpgradeInfo.isNeedUpgrade()){
                        resetLogin();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Back on the login screen sends the app home and finishes every registered activity instead
     * of returning to an earlier screen.
     */
    @Override public void onBackPressed() {
        LogPrint.debug("StartLoadingActivity", "onBackPressed:" + ActivityManager.getActivities().size());

        CMBaseApplication.backHome();
        ActivityManager.finishAllActivity();
        super.onBackPressed();
    }

    @Override protected void onResume() {
        // Marks this as the current activity before other code reacts to the resume.
        CMBaseApplication.currentActivity = this;
        super.onResume();
        try {
            ServerConfigManager.trySetAutoCompile();
        } catch (Throwable t){
            t.printStackTrace();
        }

        ModuleApiManager.getSettingApi().tryShowDialogOnForcedToEnable(this);
        // forceLogoutInfo is static and set elsewhere. It is shown as a modal alert with the time
        // as HH:mm and the device, then cleared so it appears only once.
        if (forceLogoutInfo != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            new AlertDialog.Builder(this)
                    .setPositiveButton(UITools.getLocaleTextResource(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setTitle(UITools.getLocaleTextResource(R.string.reminder))
                    .setMessage(StringUtil.format(UITools.getLocaleTextResource(R.string.authentication_login_activity_hint_message), sdf.format(forceLogoutInfo.time), forceLogoutInfo.device))
                    .setCancelable(false)
                    .create().show();
            forceLogoutInfo = null;
        }

        // Fills the account only when empty, so text typed or passed in the intent is not
        // overwritten.
        if (TextUtils.isEmpty(userNameView.getText())){
            userNameView.setText(spm.getLastLoginName());
        }

        // Shows a queued dialog once and clears it, so a later resume does not show it again.
        if (alertBuilderCreator != null){
            alertBuilderCreator.invoke(this).show();
            alertBuilderCreator = null;
        }
    }


    protected void safeClientOnCreate(){
        // Checks the safe client now if the plugin manager is ready; otherwise it starts async
        // installation and waits for its local broadcast.
        if (RePluginManager.isInited){
            checkSafeClient();
        } else {
            RePluginManager.installOnPreStartAppAsync(CMBaseApplication.Instance);
            rePluginInitedBroadcastReceiver = new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) {
                    checkSafeClient();
                }
            };
            BaseApplication.Instance.registerLocalBroadcastReceiver(rePluginInitedBroadcastReceiver, new IntentFilter(RePluginManager.RE_PLUGIN_MANAGER_IS_INITED));
        }
        final AppUpgradeManager.UpgradeInfo upgradeInfo = AppUpgradeManager.getLocalUpgradeInfo();
        // After 200ms, a local required upgrade is shown at once and the remote fetch runs without
        // its own alert, so two alerts do not stack; otherwise the remote fetch may alert.
        BaseApplication.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (upgradeInfo != null && upgradeInfo.isNeedUpgrade()){
                    AppUpgradeManager.tryShowAlert(upgradeInfo, LoginActivity.this);
                    remoteRequestOnResume(false);
                } else {
                    remoteRequestOnResume(true);
                }
            }
        }, 200);
    }

    protected void initPermissionDetector(){
        permissionDetector =  new PermissionDetector(this);
    }

    /**
     * Skips the check while the safe-client UI is already showing; exceptions are printed and do
     * not stop the login screen.
     */
    private void checkSafeClient(){
        try {
            if (SafeClientManager.getSafeClientManager().isShowing())
                return;
            SafeClientManager.getSafeClient().checkEnable(ATCompileUtil.ATGlobal.LINK_SAFE_LEVEL, AppGlobal.packageName, new SimpleSafeClientCheckListener(this));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        alertBuilderCreator = null;
    }

    @Override
    protected void onDestroy() {
        // Stops any login attempt, broadcast receiver and remote request still tied to this
        // activity before it goes away.
        if (mLoginThread != null)
            mLoginThread.dispose();
        if (rePluginInitedBroadcastReceiver != null){
            BaseApplication.Instance.unregisterLocalBroadcastReceiver(rePluginInitedBroadcastReceiver);
        }
        if (remoteRequestOnResumeDisposable != null && !remoteRequestOnResumeDisposable.isDisposed()){
            remoteRequestOnResumeDisposable.dispose();
        }
        ActivityManager.remove(this);
        super.onDestroy();
    }

    /**
     * Only the GUIZHOU project shows "remember me": it restores the remembered password when the
     * flag is set and always restores the remembered account name. Other projects hide the box.
     */
    private void bindCheckBox() {
        if(ATCompileUtil.PROJECT == ATCompileUtil.ATProject.GUIZHOU){
            checkBox.setVisibility(View.VISIBLE);

            if (spm.getIsRemember()) {
                checkBox.setChecked(true);
                passWordView.setText(spm.getRememberPwd());
                checkBox.setButtonDrawable(R.drawable._check_box_p);
            } else {
                checkBox.setChecked(false);
                checkBox.setButtonDrawable(R.drawable._check_box_n);
            }

            userNameView.setText((spm.getRememberName()));

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Swaps the drawable to match the new state; calling setChecked with the
                        // same value does not fire the listener again.
                        checkBox.setChecked(true);
                        checkBox.setButtonDrawable(R.drawable._check_box_p);
                    } else {
                        checkBox.setChecked(false);
                        checkBox.setButtonDrawable(R.drawable._check_box_n);
                    }
                }
            });
        }else{
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after handleLogin copies the fields into passWord, or it would store an old or null
     * value. Unchecking clears only the flag and leaves the stored password.
     */
    private void saveLoginInfo() {
        if (checkBox.isChecked()) {
            spm.setIsRemember(true);
            spm.setRememberPwd(passWord);
        }else {
            spm.setIsRemember(false);
        }
    }

    private void bindLoginBtn() {
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickLoginView();
            }
        });
    }

    /**
     * Pre-login checks for flows that supply their own action: the account must be non-empty and
     * the agreement checked when required. Once permissions are granted it resets a login already
     * in progress, or else clears the auth flag, and then runs the action.
     */
    protected void beforeClickLoginView(final Method.Action action){
        String account = userNameView.getText().toString();
        if(TextUtils.isEmpty(account)){
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.gyga_please_enter_your_account_number_first), Toast.LENGTH_SHORT);
            return;
        }

        if (ATCompileUtil.ATLogin.hasServiceProvision && serviceProvisionCheckBox != null
                && !serviceProvisionCheckBox.isChecked()){
            Toast.makeText(this, UITools.getLocaleTextResource(R.string.please_read_and_check_the_agreement_first), Toast.LENGTH_SHORT).show();
            return;
        }

        requestLoginPermission(new Method.Action() {
            @Override
            public void invoke() {
                delView.setVisibility(View.INVISIBLE);
                hideInputMethod();
                if (!isLoading){
                    HttpRequestClient.isAuthed = false;
                } else {
                    resetLogin();
                }

                if (action != null){
                    action.invoke();
                }
            }
        });
    }

    /**
     * Returns false only when the agreement checkbox blocks the attempt. While a login is loading
     * the same button acts as cancel and resets it; otherwise permissions are requested and
     * handleLogin runs on success.
     */
    protected boolean clickLoginView() {
        hideInputMethod();
        delView.setVisibility(View.INVISIBLE);
        if (ATCompileUtil.ATLogin.hasServiceProvision && serviceProvisionCheckBox != null
                && !serviceProvisionCheckBox.isChecked()){
            Toast.makeText(this, UITools.getLocaleTextResource(R.string.please_read_and_check_the_agreement_first), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isLoading){
            HttpRequestClient.isAuthed = false;
            requestLoginPermission(new Method.Action() {
                @Override
                public void invoke() {
                    handleLogin();
                }
            });
        } else {
            resetLogin();
        }
        return true;
    }


    /**
     * The action runs only on PermissionDetector's success callback, after storage, phone-state
     * and call-log permissions are requested.
     */
    private void requestLoginPermission(final Method.Action action){
        permissionDetector.setSuccessCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        if (action != null){
                            action.invoke();
                        }
                    }
                })
                .requestEach(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CALL_LOG);
    }

    private void hideInputMethod() {
        InputMethodManager.getInputMethodManager().hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
    }

    /**
     * Hook for subclasses, called with the user id just before startNewActivity.
     */
    protected void finishLogin(String userId){}

    /**
     * Turns the login button label into "cancel" while a request runs; clickLoginView and
     * handleLogin read isLoading to treat the next tap as a cancel.
     */
    protected void loading() {
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        loginTextView.setText(getText(R.string.cancel));
    }

    /**
     * Cancels the LoginThread and disposes this activity's thread, so later callbacks see
     * isLoading false and are ignored.
     */
    protected void unLoading() {
        isLoading = false;
        LoginThread.cancel();
        progressBar.setVisibility(View.GONE);
        loginTextView.setText(getText(R.string.login));

        if(mLoginThread != null){
            mLoginThread.dispose();
        }

    }

    protected void handleLogin() {
        // Writes the trimmed account back into the field, so the value sent and the value shown
        // match.
        userNameView.setText(userNameView.getText().toString().trim());
        hideInputMethod();
        if (!isLoading) {
            HttpRequestClient.isAuthed = false;
            NetworkUtil.NetworkState networkState = NetworkUtil.getNetworkState(this);
            // Stops before loading when the network state is UNABLE, so the button never enters
            // the cancel state without a request.
            if (networkState == NetworkUtil.NetworkState.UNABLE) {
                CMBaseApplication.Instance.postTopToast(NetworkUtil.NOT_AVAILABLE_MESSAGE, Toast.LENGTH_SHORT);
                return;
            }
            userName = userNameView.getText().toString();
            passWord = passWordView.getText().toString();

            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord)) {
                CMBaseApplication.Instance.postTopToast(getText(R.string.login_empty_tip).toString(), Toast.LENGTH_SHORT);
                return;
            }
            // Saves the remember-me state before loading(), so the credentials are stored even if
            // the attempt fails or is cancelled.
            saveLoginInfo();
            loading();

            mLoginThread = new LoginThread(this, userName, passWord, true, Credentials.LoginMode.manual) {
                @Override
                protected void onCancel(Throwable e) {
                    super.onCancel(e);
                    onLoginCancel(e);
                }

                @Override protected void onError(Throwable e, String errorMsg) {
                    super.onError(e, errorMsg);
                    onLoginError(errorMsg);
                }

                @Override protected void onSuccess(int loginNum, DUserModel userModel) {
                    // Records the login type for this user id before the base success handling
                    // runs.
                    SharedPrefManager.saveLoginType(LoginActivity.this, userModel.getUserId(), "login_type");
                    super.onSuccess(loginNum, userModel);
                    onLoginSuccess(userModel);
                }
            };
            //登录超时检测
            mLoginThread.setCheckTimeOut(true);
            // Starts the attempt with timeout checking on; the result arrives through the
            // overridden callbacks above.
            mLoginThread.start();
        } else {
            // Reached when handleLogin is called while loading, acting as cancel.
            unLoading();
        }
    }

    /**
     * Clears the stored login info and returns the form to idle on the UI thread, since the
     * LoginThread callbacks that call it may run off it.
     */
    protected void resetLogin() {
        AuthManager.setLoginInfo(null);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unLoading();
            }
        });
    }

    /**
     * Works only while loading. With SMS verification enabled and a mobile number on the user, the
     * verification screen comes next; otherwise LoginHelper supplies the next intent. Both start
     * with SYNC_DATA_REQUEST. isLoading is cleared without unLoading, so the spinner stays until
     * onActivityResult.
     */
    protected void startNewActivity(final DUserModel userModel) {
        SharedPrefManager.getInstance(CMBaseApplication.Instance).setIsApnsForceLogin(true);
        if (isLoading) {
            final Intent intent;
            if (SystemConfigModel.isEnableLoginSmsVerify() && !TextUtils.isEmpty(userModel.getMobile()))
            {
                // 开启了短信验证且用户已绑定手机，则进入短信验证界面
                intent = NormalFragmentActivity.makeIntent(this, MobileVerifyOnLoginFragment.class);
                intent.putExtra("mobile", userModel.getMobile());

                startActivityForResult(intent, SYNC_DATA_REQUEST);
            } else {
                intent = LoginHelper.doOnLoginSuccess(this, userModel);
                startActivityForResult(intent, SYNC_DATA_REQUEST);
            }

            isLoading = false;
        }
    }

    protected static final int SYNC_DATA_REQUEST = 11;

    private void setRootView() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK with a logged-in user closes the login screen; the form is reset to idle
        // either way. Any other result clears the login info through resetLogin.
        if (requestCode == SYNC_DATA_REQUEST) {
            if(resultCode == RESULT_OK) {
                if(AuthManager.isLogin()) {
                    CMBaseApplication.setNeedStartScreenLock(false);
                    this.finish();
                }
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unLoading();
                    }
                });
            } else {
                resetLogin();
            }
        }
    }

    /**
     * Posted 20ms later so the layout has settled after the resize event. BIGGER shows the bottom
     * bar and SMALLER hides it.
     */
    protected void resize(final int sizeMode) {
        CMBaseApplication.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRootView();
                if (sizeMode == SIZE_MODE_BIGGER) {

                    if(ATCompileUtil.PROJECT == ATCompileUtil.ATProject.GUIZHOU){
                        bottomLylt.setVisibility(View.VISIBLE);
                    }else {
                        bottomLylt.setVisibility(View.VISIBLE);
                    }

                }else{
                    setRootView();
                    bottomLylt.setVisibility(View.GONE);
                }
            }
        },20);
    }

    /**
     * 登录界面各种配置
     */
    protected void initConfigLayout() {
        // Agreement row and checkbox show only when the build requires a service agreement.
        final View serviceProvisionRootView = findViewById(R.id.login_activity_service_provision_root_view);
        if (serviceProvisionRootView != null){
            serviceProvisionRootView.setVisibility(ATCompileUtil.ATLogin.hasServiceProvision ? View.VISIBLE : View.GONE);
        }

        TextView serviceProvisionTextView = (TextView) findViewById(R.id.login_activity_service_provision_view);
        if (serviceProvisionTextView != null) {
            serviceProvisionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the default agreement page under UAM_URL unless a non-empty agreement
                    // URL is configured, which replaces it.
                    String url = HttpRequest.packUrl(ATCompileUtil.UAM_URL, "themes/metronic/modules/install/agreement.html");
                    if (!TextUtils.isEmpty(ATCompileUtil.ATLogin.serviceProvisionUrl)){
                        url = ATCompileUtil.ATLogin.serviceProvisionUrl;
                    }

                    String webTitle = UITools.getLocaleTextResource(
                            R.string.logging_in_means_reading_and_agreeing_to_the_service_agreement_part2).trim();
                    LinkWebviewActivity.startActivity(LoginActivity.this, webTitle, url, false);
                }
            });
        }
    }

    protected AppCompatCheckBox serviceProvisionCheckBox;

    /**
     * Clears the bottom bar first, so repeated calls do not duplicate buttons. It stops when the
     * XML config has no "Login" menu node. "link" children become text links in the content area,
     * and every other child becomes a bottom button.
     */
    public void initExtendsLayout() {
        bottomView = (LinearLayout) findViewById(R.id.more_option);
        bottomView.removeAllViews();
        Element node = XmlConfig.getMenuNode("Login");
        if (node == null)
            return;

        List<View> buttonList = new ArrayList<View>();
        List<Element> grouplist = node.elements();
        for (Element element : grouplist) {
            if ("link".equals(element.getName())) { //内容广告
                addTextView(element);
                continue;
            }
            View button = createButton(element);
            buttonList.add(button);
        }
        int len = buttonList.size();
        // Adds a 1px light-gray divider between neighbouring buttons but not after the last one:
        // three buttons give five children.
        for (int i = 0; i < len; i++) {
            View button = buttonList.get(i);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomView.addView(button, llp);
            if (i != len-1) {
                TextView splitView = new TextView(this);
                splitView.setBackgroundColor(Color.LTGRAY);
                bottomView.addView(splitView, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    protected void initDebugView(){
        // A 3000ms long press on the logo opens the debug password-change screen, and on the login
        // button the debug main screen.
        ViewUtil.setLongClick(logoIv, 3000, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(LoginActivity.this, DebugChangePasswordLoginFragment.class);
                startActivity(intent);
                return true;
            }
        });
        ViewUtil.setLongClick(loginView, 3000, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(LoginActivity.this, DebugMainFragment.class);
                startActivity(intent);
                return true;
            }
        });
    }

    public void addTextView(Element node) {
        // Replaces the "_s" and "_e" markers with underline tags before HTML parsing; for example
        // "Read _sterms_e" becomes "Read <u>terms</u>". A missing text attribute makes replaceAll
        // throw.
        String text = node.attributeValue("text");
        text = text.replaceAll("_s", "<u>");
        text = text.replaceAll("_e", "</u>");

        final LoginActivity activity = this;
        String colorName = node.attributeValue("textColor");
        int color = getTextColor(colorName);
        final String actionParams = node.attributeValue("actionParams");

        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(Html.fromHtml(text));
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Passes the element's action string to the discovery API and prints any
                    // failure instead of crashing.
                    ModuleApiManager.getDiscoveryApi().invoke(activity, actionParams, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        int pad = UnitConverter.dip2px(this, 10);
        textView.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout) contentLylt).addView(textView, llp);
    }

    public View createButton(Element node) {
        // Resolves the text attribute through ATCompileUtil.getString before the same marker
        // replacement. The result is set as plain text, without HTML parsing.
        UITools.changeLocaleLanguage(com.quaviro.sled.atcompile.BaseApplication.Instance);
        String text = node.attributeValue("text");
        text = ATCompileUtil.getString(text);
        text = text.replaceAll("_s", "<u>");
        text = text.replaceAll("_e", "</u>");

        final LoginActivity activity = this;
        final String actionParams = node.attributeValue("actionParams");

        TextView button = (TextView) getLayoutInflater().inflate(R.layout.login_bottom_button, null);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ModuleApiManager.getDiscoveryApi().invoke(activity, actionParams, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return button;
    }

    /**
     * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a named color, and throws
     * IllegalArgumentException for anything else.
     */
    protected int getTextColor(String name) {
        return Color.parseColor(name);
    }

    /**
     * Ignored once the user has cancelled or the form is idle; otherwise it logs out the partial
     * session and resets the form.
     */
    protected void onLoginCancel(Throwable e){
        if (!isLoading)
            return;
        ModuleApiManager.getAuthApi().logout();
        resetLogin();
    }

    /**
     * Same guard as onLoginCancel, and it also shows the error message as a long top toast.
     */
    protected void onLoginError(String errorMsg){
        if (!isLoading)
            return;
        ModuleApiManager.getAuthApi().logout();
        CMBaseApplication.Instance.postTopToast(errorMsg, Toast.LENGTH_LONG);
        resetLogin();
    }

    protected void onLoginSuccess(final DUserModel userModel){
        if (!isLoading)
            return;
        // ecode 为 sole.com 的用户先进入创建或加入企业界面
        if ("sole.com".equals(userModel.getECode())) {
            // These users get the create-or-join-company screen and the form returns to idle; this
            // screen stays open and the login is not completed here.
            Intent intent = ModuleApiManager.getContactApi().makeCreateOrJoinCompanyFragmentIntent(this);
            intent.putExtra("title", UITools.getLocaleTextResource(R.string.welcome_to_use));
            startActivity(intent);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unLoading();
                }
            });
            return;
        } else {
            userId = userModel.getUserId();
            finishLogin(userId);
            startNewActivity(userModel);
        }
    }

    //被强制下线通知: after登录界面打开, 触发Alert弹出, showing后防止再次弹出
    public static ForceLogoutInfo forceLogoutInfo = null;
    /**
     * Set before the login screen opens after a forced logout; time is shown as HH:mm and device
     * names where the other login happened.
     */
    public static class ForceLogoutInfo {
        public Date time;
        public String device;
    }
}
