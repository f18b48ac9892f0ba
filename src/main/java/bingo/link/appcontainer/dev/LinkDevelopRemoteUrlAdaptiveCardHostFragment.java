/*
 * Developer screen that renders an Adaptive Card from a remote URL against a host address the user
 * types or scans. The URL comes from the launching intent's "url" extra, while the host address is
 * kept in ACache so it survives reopening the screen. onViewCreated builds the parser and does the
 * first load; the refresh button and a successful scan call load again, each time replacing the
 * card shown.
 */
package bingo.link.appcontainer.dev;

import adaptivecards.AdaptiveCardParser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.utils.ACache;
import com.quaviro.utils.activity.ActivityResultAction;
import com.quaviro.utils.activity.IActivityResultActionManager;
import com.quaviro.zxing.CaptureActivity;

public class LinkDevelopRemoteUrlAdaptiveCardHostFragment extends CMBaseFragment {

    protected AdaptiveCardParser adaptiveCardParser;
    protected String url;
    protected View backView;
    protected View refreshView;
    protected EditText hostAddressView;
    protected View scanView;
    protected ViewGroup containerLayout;
    /**
     * ACache key holding the last host address typed or scanned.
     */
    protected static final String DEVELOP_DEBUG_ADAPTIVE_CARD_HOST_CONFIG_URL = "DEVELOP_DEBUG_ADAPTIVE_CARD_HOST_CONFIG_URL";

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.link_develop_remote_url_adaptive_card_host_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        refreshView = findViewById(R.id.refresh_view);
        hostAddressView = (EditText) findViewById(R.id.host_address_view);
        scanView = findViewById(R.id.scan_view);
        containerLayout = (ViewGroup) findViewById(R.id.container_layout);
        // Restores the host address saved by the text watcher below.
        hostAddressView.setText(ACache.get().getAsString(DEVELOP_DEBUG_ADAPTIVE_CARD_HOST_CONFIG_URL));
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
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        scanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Assumes the hosting activity implements IActivityResultActionManager; the cast
                // fails otherwise.
                final IActivityResultActionManager activityResultActionManager = (IActivityResultActionManager) getActivity();
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                activityResultActionManager.startActivityForResult(intent, new ActivityResultAction(activityResultActionManager) {

                    @Override
                    public void run(Integer requestCode, Integer resultCode, Intent data) {
                        // Cancelled scans do nothing; only RESULT_OK reads the scanned text from
                        // the "result" extra.
                        if (resultCode == Activity.RESULT_OK) {
                            Bundle bundle = data.getExtras();
                            String code = bundle.getString("result");
                            if (TextUtils.isEmpty(code)) {
                                Toast.makeText(LinkDevelopRemoteUrlAdaptiveCardHostFragment.this.getActivity(), "抱歉,什么都没扫描到", Toast.LENGTH_LONG).show();
                            } else {
                                // Setting the text also fires the watcher, so the scanned host is
                                // saved before the card reloads.
                                LinkDevelopRemoteUrlAdaptiveCardHostFragment.this.hostAddressView.setText(code);
                                LinkDevelopRemoteUrlAdaptiveCardHostFragment.this.load();
                            }
                        }
                    }
                });
            }
        });
        hostAddressView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {

                // Saves on every edit, so the last text entered is what initViews restores next
                // time.
                ACache.get().put(DEVELOP_DEBUG_ADAPTIVE_CARD_HOST_CONFIG_URL, editable.toString());
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getStringExtra gives null when the launcher passes no "url" extra; load passes the value
        // on as it is.
        url = getActivity().getIntent().getStringExtra("url");
        // load needs this parser, so it is created before the first load call.
        adaptiveCardParser = new AdaptiveCardParser(getContext(), getFragmentManager(), true);

        load();
    }

    protected void load() {

        String hostAddress = hostAddressView.getText().toString();
        // Clearing first keeps only one card in the container after each refresh or scan.
        containerLayout.removeAllViews();
        // Only a bare card JSON is given; the host address and URL go to the parser alongside it.
        View adaptiveCardView = adaptiveCardParser.parseView("{\"type\": \"AdaptiveCard\"}", hostAddress, url);
        // Wrap-content with centred gravity keeps the card at its natural size in the middle of
        // the container.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        containerLayout.addView(adaptiveCardView, flp);
    }
}
