/*
 * Shows one collected item: the source's avatar and name, the collection date, and the content,
 * either as a mixed message view or as text with parsed expressions and clickable links. The item
 * and the delete flag are read from the intent in onViewCreated. The option view opens an action
 * sheet whose choices share the item to a chat, copy its text, or finish with RESULT_CODE_DELETE;
 * choosing delete deletes nothing here.
 */
package com.quaviro.sled.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.MixCollectionContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.message.IMessageContentView;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.SpannableStringHelper;

import java.util.ArrayList;
import java.util.List;

public class UnityCollectionDetailFragment extends CMBaseFragment {
    /**
     * Result code set when the user chooses Delete in the action sheet.
     */
    public static final int RESULT_CODE_DELETE = 5;
    /**
     * Boolean intent extra; when it is absent, deletion is allowed (the default is true).
     */
    public static final String INTENT_KEY_DELETE_ENABLE = "isDeleteEnable";

    protected View backView;
    protected View optionView;
    protected ImageView photoView;
    protected TextView nameView;
    protected TextView dateView;
    protected ViewGroup contentLayout;
    protected TextView contentTextView;

    protected UnityCollectionModel model;
    protected boolean isDeleteEnable;
    /**
     * Created in onViewCreated and used by setContentView to post-process the text after
     * expressions are parsed.
     */
    protected SpannableStringHelper spannableStringHelper;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.unity_collection_detail_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        optionView = findViewById(R.id.option_view);

        photoView = (ImageView)findViewById(R.id.photo_view);
        nameView = (TextView)findViewById(R.id.name_view);
        dateView = (TextView)findViewById(R.id.date_view);
        contentLayout = (ViewGroup)findViewById(R.id.content_layout);
        contentTextView = (TextView)findViewById(R.id.content_text_view);
        // LinkMovementMethod makes clickable spans in the text respond to taps.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreViewClick();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spannableStringHelper = new SpannableStringHelper(getContext());
        Intent intent = getIntent();
        // The item must be put in the intent as a Serializable UnityCollectionModel under the key
        // "model".
        model = (UnityCollectionModel) intent.getSerializableExtra("model");
        isDeleteEnable = intent.getBooleanExtra(INTENT_KEY_DELETE_ENABLE, true);

        ModuleApiManager.getContactApi().setAvatar(
                photoView,
                model.getSourceType(),
                model.getSourceId(),
                model.getSourceName());
        nameView.setText(model.getSourceName());
        dateView.setText(UITools.getString(R.string.collect_time, DateUtil.displayTimeNew(model.getCreatedDate())));
        setContentView();
    }

    /**
     * Only one of the two content areas stays visible: the text view for plain content or the
     * layout for mixed content.
     */
    protected void setContentView() {
        // content type 9 is mixed content, rendered by a message content view of type 96
        if(model.getContentType() == 9) {
            contentTextView.setVisibility(View.GONE);
            MixCollectionContent mixCollectionContent = (MixCollectionContent)model.getCollectionContent();
            IMessageContentView messageContentView = ModuleApiManager.getMsgCenterApi().getMessageContentViewFactory().createMessageContentView(getContext(), 96);
            messageContentView.setMessageContent(mixCollectionContent);
            contentLayout.addView(messageContentView.getView());
        } else {
            contentLayout.setVisibility(View.GONE);
            // Expressions are parsed first, and the helper then works on the result.
            CharSequence text = ExpressionsFactory.getInstance().parseExpressionsOfContent(model.getContent());
            text = spannableStringHelper.parse(text);
            contentTextView.setText(text);
            // Safe mode turns off text selection, just as it removes the Copy choice from the
            // action sheet.
            contentTextView.setTextIsSelectable(!SystemConfigModel.isEnableSafeMode());
            contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * texts and actions are parallel lists built in the same order, so the index the sheet reports
     * picks the matching action. Share is always at 0, Copy comes next unless safe mode is on, and
     * Delete is last when enabled. For example, in safe mode with deletion enabled, index 1 is
     * Delete.
     */
    protected void onMoreViewClick() {
        List<String> texts = new ArrayList<>();
        final List<Method.Action> actions = new ArrayList<>();
        texts.add(UITools.getLocaleTextResource(R.string.share_to_chat));
        actions.add(new Method.Action() {
            @Override
            public void invoke() {
                if(model.getContentType() == 9) {
                    // Mixed content is shared as raw type-96 content; everything else is shared as
                    // plain text.
                    ModuleApiManager.getMsgCenterApi().shareRawToChat(getContext(), 96, model.getContent());
                } else {
                    ModuleApiManager.getMsgCenterApi().shareTextToChat(getContext(), model.getContent());
                }
            }
        });

        if(!SystemConfigModel.isEnableSafeMode()){
            texts.add(UITools.getLocaleTextResource(R.string.copy));
            actions.add(new Method.Action() {
                @Override
                public void invoke() {
                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(model.getContent());
                    Toast.makeText(getContext(), R.string.copied_to_the_clipboard, Toast.LENGTH_SHORT).show();
                }
            });
        }

        if(isDeleteEnable) {
            texts.add(UITools.getLocaleTextResource(R.string.delete));
            actions.add(new Method.Action() {
                @Override
                public void invoke() {
                    // The result code is set before finish so the caller receives it.
                    setResult(RESULT_CODE_DELETE);
                    finish();
                }
            });
        }

        final ActionSheet actionSheet = new ActionSheet(getContext());
        actionSheet.show(texts.toArray(new String[0]), new Method.Action1<Integer>() {
            @Override
            public void invoke(Integer index) {
                // The sheet is hidden before the chosen action runs, since that action may finish
                // the fragment.
                actionSheet.hide();
                actions.get(index).invoke();
            }
        });
    }
}
