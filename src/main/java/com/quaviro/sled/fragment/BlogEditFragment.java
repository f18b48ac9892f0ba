/*
 * Writes a new blog post from what the intent supplies: the text, the attached resources and the
 * source fields. initViews fills the editor and lists the names of the resources. send refuses an
 * empty post and blocks repeated taps. With no resources it posts at once; otherwise it uploads
 * them first through LinkResourceSelect and posts the uploaded array. post builds the JSON body
 * for BlogServiceV1. Success returns the new post to the caller and closes, while every failure
 * goes through failed, which lets the user try again.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bingo.link.appcontainer.plugins.LinkResourceSelect;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.util.Method;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Writes a new blog post: its text (Intent.EXTRA_TEXT fills it in), the attached resources
 * ("resources" list and/or one "blogResourceModel") and where it comes from ("labelIds", "topic",
 * "sourceName", "sourceId", "sourceLink", "sourceModule"). Sending uploads the resources (drive
 * files get a share link, local files go to the file store), posts it through BlogServiceV1 and
 * returns RESULT_OK with the new post as "blogJson".
 */
public class BlogEditFragment extends CMBaseFragment {

    /**
     * Each name is copied into the body as a string only when the intent has it. labelIds is kept
     * apart because it is parsed as JSON.
     */
    protected static final String[] SOURCE_EXTRAS = {"topic", "sourceName", "sourceId", "sourceLink", "sourceModule"};

    protected View backView;
    protected View sendView;
    protected EditText contentView;
    protected TextView resourceView;
    /**
     * Both resource extras land here: the "resources" list first, then the single model.
     */
    protected final List<BlogResourceModel> resources = new ArrayList<>();
    /**
     * True from a tap on send until failed resets it; success closes the screen instead.
     */
    protected boolean sending;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tweet_compose, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        sendView = findViewById(R.id.send_view);
        contentView = findViewById(R.id.content_view);
        resourceView = findViewById(R.id.tweet_resource_view);

        Intent intent = getIntent();
        // The instanceof checks skip an extra that is missing or of another type.
        if (intent.getSerializableExtra("resources") instanceof List)
            resources.addAll((List<BlogResourceModel>) intent.getSerializableExtra("resources"));
        if (intent.getSerializableExtra("blogResourceModel") instanceof BlogResourceModel)
            resources.add((BlogResourceModel) intent.getSerializableExtra("blogResourceModel"));
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(text))
            contentView.setText(text);

        // One line per resource: the display name and a space, then the description. A null part
        // is left out, so "a.pdf" with no description shows as "a.pdf ".
        StringBuilder names = new StringBuilder();
        for (BlogResourceModel resource : resources) {
            if (names.length() > 0)
                names.append('\n');
            names.append(resource.getDisplayResName() == null ? "" : resource.getDisplayResName() + " ")
                    .append(resource.getResourceDescription() == null ? "" : resource.getResourceDescription());
        }
        resourceView.setText(names);
        // The resource line is hidden when nothing is attached.
        resourceView.setVisibility(resources.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    protected void send() {
        // Ignores taps while an upload or a post is still running.
        if (sending)
            return;
        // The text is trimmed, so whitespace alone with no resources is refused. Text alone or
        // resources alone are both accepted.
        if (TextUtils.isEmpty(contentView.getText().toString().trim()) && resources.isEmpty()) {
            BaseApplication.Instance.postToast(getString2(R.string.no_related_content), Toast.LENGTH_SHORT);
            return;
        }
        sending = true;
        sendView.setEnabled(false);
        if (resources.isEmpty()) {
            // Nothing to upload, so the upload step is skipped and an empty resources array is
            // sent.
            post(new JSONArray());
            return;
        }
        LinkResourceSelect.uploadResourceFiles(resources, null, new Method.Action3<Boolean, JSONArray, String>() {
            @Override
            public void invoke(Boolean success, JSONArray uploaded, String message) {
                // On success the array the upload returns is what gets posted. On failure the
                // upload's message is shown, or send_fail when it is empty.
                if (success)
                    post(uploaded);
                else
                    failed(TextUtils.isEmpty(message) ? getString2(R.string.send_fail) : message);
            }
        });
    }

    /** Posts the text with the uploaded resources. */
    protected void post(JSONArray uploaded) {
        Intent intent = getIntent();
        JsonObject body = new JsonObject();
        body.addProperty("content", contentView.getText().toString().trim());
        // The uploaded array is an org.json type while the body is a Gson tree, so the array is
        // carried across as parsed JSON text.
        body.add("resources", JsonParser.parseString(uploaded.toString()));
        if (intent.hasExtra("labelIds"))
            body.add("labelIds", JsonParser.parseString(intent.getStringExtra("labelIds")));
        for (String name : SOURCE_EXTRAS) {
            if (intent.hasExtra(name))
                body.addProperty(name, intent.getStringExtra(name));
        }
        BlogServiceV1.Instance.sendUserBlog(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult2<BlogModelV1>>() {
                    @Override
                    public void accept(DataResult2<BlogModelV1> result) {
                        // A rejected post shows the server's message, or send_fail when there is
                        // none.
                        if (!result.isSuccess()) {
                            failed(TextUtils.isEmpty(result.getMessage()) ? getString2(R.string.send_fail) : result.getMessage());
                            return;
                        }
                        Intent data = new Intent();
                        // The caller receives the new post serialized with plain Gson under
                        // "blogJson".
                        data.putExtra("blogJson", new Gson().toJson(result.getData()));
                        setResult(Activity.RESULT_OK, data);
                        BaseApplication.Instance.postToast(getString2(R.string.send_success), Toast.LENGTH_SHORT);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        failed(CustomException.formatMessage(e, e.toString()));
                    }
                });
    }

    /**
     * Resets the sending flag and re-enables send so the user can retry. Success closes the screen
     * instead, so this is the only place the flag is cleared.
     */
    protected void failed(String message) {
        sending = false;
        sendView.setEnabled(true);
        BaseApplication.Instance.postToast(message, Toast.LENGTH_SHORT);
    }
}
