/*
 * Shows a searchable single-choice list for a form field and returns the chosen key to the calling
 * screen. The form item model arrives as a serializable intent extra; its key/value pairs fill the
 * list, and its current value marks the checked row. Typing in the search bar header triggers a
 * reload, and the overridden loadDataing keeps only the pairs whose value contains the typed text.
 * Tapping a row toggles the model's value and redraws the list. Pressing back puts the value in
 * the result intent under "value" with RESULT_OK.
 */
package com.quaviro.sled.form.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.form.SingleChoiceFormItemModel;
import com.quaviro.sled.util.KeyValuePair;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.view.PageRefreshListView;
import com.quaviro.sled.view.RefreshListView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceFormSelectFragment extends CMBaseFragment {

    protected View backView;
    protected ViewGroup listLayout;
    protected ListView listView;
    protected PageRefreshListView refreshListView;
    protected SearchBarView searchBarView;

    protected SingleChoiceFormItemModel formItemModel;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's own root params are not applied; the base
        // class adds this view to its FrameLayout with MATCH_PARENT in both directions.
        return inflater.inflate(R.layout.form_choice_select_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // The header title is replaced only when a non-empty "title" extra is passed; otherwise it
        // keeps its default text.
        if(!TextUtils.isEmpty(title))
            headBarTitleView.setText(title);

        // The selection is stored on this model, so clicks change this deserialized copy and the
        // caller only sees the result through the back-press intent.
        formItemModel = (SingleChoiceFormItemModel) intent.getSerializableExtra("formItemModel");

        // Needs refreshListView, which initViews creates while the base class builds the content
        // view.
        bindListView();
    }

    @Override
    public boolean onBackPressedIntercept() {
        Intent intent = new Intent();
        // The value can be null when nothing is selected or the selection was cleared; it is still
        // returned with RESULT_OK.
        intent.putExtra("value", formItemModel.getValue());
        setResult(RESULT_OK, intent);
        return super.onBackPressedIntercept();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        listLayout = (ViewGroup) findViewById(R.id.list_layout);
        refreshListView = createListView();
        // Pull-to-refresh is turned off; data is reloaded only by the explicit loadData calls in
        // this class.
        refreshListView.setDisableRefresh(true);
        listLayout.addView(refreshListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView = new ListView(getActivity());
        refreshListView.addListView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewUtil.initListViewStyle(listView);

        searchBarView = new SearchBarView(getActivity());
        searchBarView.setHint(getString2(R.string.search));
        // The search bar is added as a list header, so it scrolls with the rows instead of staying
        // fixed above them.
        listView.addHeaderView(searchBarView);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        searchBarView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit triggers a reload; loadDataing reads the search bar's current text
                // each time it runs, so the rows follow the latest keyword.
                refreshListView.loadData();
            }
        });
    }

    protected PageRefreshListView createListView(){
        PageRefreshListView refreshListView = new PageRefreshListView(getActivity()) {

            {
                // The large page size sets the paging for the list; loadDataing itself returns
                // every matching pair in one list.
                setPageSize(999);
            }

            @Override
            public List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
                List<Object> list = new ArrayList<>();
                String keyword = searchBarView.getText().toString();
                for (KeyValuePair<String, String> pair : formItemModel.getData()) {
                    // An empty keyword keeps every pair. Otherwise the match is a case-sensitive
                    // substring test on the display value, so "an" matches "Banana" but "AN" does
                    // not.
                    if(TextUtils.isEmpty(keyword) || pair.getValue().contains(keyword))
                        list.add(pair);
                }
                return list;
            }
        };

        refreshListView.setOnRefreshListioner(new RefreshListView.OnRefreshListioner() {
            @Override
            public void onRefresh() {
            }
        });
        return refreshListView;
    }

    protected void bindListView(){
        // The adapter is an inner class of the refresh list view, so it is created through that
        // view instance.
        refreshListView.setAdapter(refreshListView.new BaseAdapter() {

            @Override
            protected int getPaddingLeftDip() {
                return 15;
            }

            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                View finalView = null;
                int itemType = this.getItemViewType(position);
                // Item type 0 is a data row drawn from a KeyValuePair; any other type is left to
                // the base adapter.
                if(itemType == 0){
                    KeyValuePair<String, String> pair = (KeyValuePair<String, String>) getItem(position);
                    if(convertView == null)
                        convertView = inflater.inflate(R.layout.form_single_choice_select_list_item_view, null);
                    TextView textView = (TextView) convertView.findViewById(R.id.text_view);
                    View checkedView = convertView.findViewById(R.id.checked_view);
                    textView.setText(pair.getValue());
                    // A row is checked when its key equals the model's value, so at most one row
                    // shows the check mark when keys are unique.
                    if(pair.getKey().equals(formItemModel.getValue())){
                        textView.setTextColor(getResources().getColor(R.color.common_bg));
                        checkedView.setVisibility(View.VISIBLE);
                    }
                    else{
                        textView.setTextColor(Color.BLACK);
                        checkedView.setVisibility(View.INVISIBLE);
                    }
                    // A new listener is set on each bind so that a recycled view never keeps the
                    // pair of the row it showed before.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clicking the selected item clears the selection
                            if(pair.getKey().equals(formItemModel.getValue()))
                                formItemModel.setValue(null);
                            else
                                formItemModel.setValue(pair.getKey());
                            // Redrawing all rows moves the check mark and colour to the new
                            // selection, or removes them when the selection was cleared.
                            notifyDataSetChanged();
                        }
                    });

                    finalView = convertView;
                }
                else{
                    finalView = super.getView2(position, convertView, parent);
                }
                return finalView;
            }
        });
        refreshListView.loadData();
    }
}
