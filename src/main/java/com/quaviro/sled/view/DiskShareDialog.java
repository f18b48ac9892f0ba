/*
 * Builds a slide-up share sheet: a horizontal RecyclerView of share tiles over a MaskView, plus a
 * second panel for choosing how long the share stays valid. initialize inflates the layout, wires
 * four TimeSelectItem rows and preselects the seven-day row. Picking a row moves the isSelected
 * flag, refreshes the expiry labels, and returns to the main panel after 100 ms. Tapping a tile
 * calls the matching public hook with the selected row's day code and duration in milliseconds;
 * these hooks do nothing unless overridden. Each constructor builds mOperations from compile-time
 * flags and manifest metadata, and show and hide slide the sheet over durationMillis.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sdk.share.util.ActivityUtil;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 网盘分享、多应用分享弹出框
 */
public class DiskShareDialog extends DialogFrameLayout {
    /**
     * Length in milliseconds shared by the mask and by both slide animations in show and hide.
     */
    protected static final long durationMillis = 200;

    /**
     * Dimmed backdrop; its onHide callback routes into hide(), so dismissing through the mask runs
     * the same slide-out as the cancel view.
     */
    protected MaskView maskView;
    /**
     * Panel holding the four validity rows; showSelectTimeLayout and showMainContentLayout toggle
     * it against mainContentLayout.
     */
    protected View shareTimeLayout;

    /**
     * The sheet that slides; it also swallows clicks, so taps on its empty areas do nothing.
     */
    protected View rootContentLayout;
    protected View mainContentLayout;

    /**
     * Summary of the current validity on the main panel, rewritten by changeExpiryDate.
     */
    protected TextView selectedTimeText;
    /**
     * Shows the picked custom date; updateTimeItem makes it visible only while the custom row is
     * selected.
     */
    protected TextView selectTimeDxpiryDateInfo;
    /**
     * The "expires after n days" line; it is hidden when getNumExpiryDate returns -1, which is the
     * permanent row.
     */
    protected TextView finallyExpiryDateInfo;

    /**
     * Each action reads the selected row when the tile is tapped, not when the field is built, so
     * a later validity change is honored. These initializers run before any constructor body calls
     * getAllOperation.
     */
    private Operation shareToChatOperation = new Operation(UITools.getLocaleTextResource(R.string.my_chat), R.drawable.disk_share_chat, new Method.Action() {
        @Override
        public void invoke() {
            shareToChat(DiskShareDialog.this, getSelectedTime().getDaysParam(), getSelectedTime().getExpiryDateParams());
        }
    });
    private Operation shareToBlogOperation = new Operation(UITools.getLocaleTextResource(R.string.blog_text), R.drawable.share_to_blog, new Method.Action() {
        @Override
        public void invoke() {
            shareToBlog(DiskShareDialog.this, getSelectedTime().getDaysParam(), getSelectedTime().getExpiryDateParams());
        }
    });
    private Operation shareToWXChatOperation = new Operation(UITools.getLocaleTextResource(R.string.share_channel_WXSession), R.drawable.wx, new Method.Action() {
        @Override
        public void invoke() {
            shareToWXChat(DiskShareDialog.this, getSelectedTime().getDaysParam(), getSelectedTime().getExpiryDateParams());
        }
    });
    private Operation shareToWXTLOperation = new Operation(UITools.getLocaleTextResource(R.string.circle_of_friends), R.drawable.wxtl, new Method.Action() {
        @Override
        public void invoke() {
            shareToWXTL(DiskShareDialog.this, getSelectedTime().getDaysParam(), getSelectedTime().getExpiryDateParams());
        }
    });
    private Operation shareToQQOperation = new Operation(UITools.getLocaleTextResource(R.string.share_channel_QQ), R.drawable.qq, new Method.Action() {
        @Override
        public void invoke() {
            shareToQQ(DiskShareDialog.this, getSelectedTime().getDaysParam(), getSelectedTime().getExpiryDateParams());
        }
    });
    private Operation controlShareOperation = new Operation(UITools.getLocaleTextResource(R.string.controlled_share), R.drawable.disk_share_private_share, new Method.Action() {
        @Override
        public void invoke() {
            controlShare(DiskShareDialog.this, getSelectedTime().getDaysParam(), getSelectedTime().getExpiryDateParams());
        }
    });
    private Operation copyLinkOperation = new Operation(UITools.getLocaleTextResource(R.string.copy_link), R.drawable.copy_link, new Method.Action() {
        @Override
        public void invoke() {
            copyLink(DiskShareDialog.this, getSelectedTime().getDaysParam(), getSelectedTime().getExpiryDateParams());
        }
    });
    private Operation openMoreOperation = new Operation(UITools.getLocaleTextResource(R.string.more), R.drawable.disk_share_more, new Method.Action() {
        @Override
        public void invoke() {
            openMore(DiskShareDialog.this, getSelectedTime().getDaysParam(), getSelectedTime().getExpiryDateParams());
        }
    });
    /**
     * Tiles shown by ShareAdapter, in the order getAllOperation adds them; each constructor
     * assigns it once.
     */
    protected List<Operation> mOperations;
    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLinearLayoutManager;
    /**
     * Rows in order: one day, seven days, permanent, custom. After initialize and after every
     * updateTimeItem, exactly one has isSelected set.
     */
    protected List<TimeSelectItem> timeSelectItems;

    @Override
    protected void initialize() {
        super.initialize();
        // Inflates share_dialog into this view itself, so the findViewById calls below search that
        // layout.
        inflate(getContext(), R.layout.share_dialog, this);
        ((TextView) findViewById(R.id.share_dialog_time_one_day_text)).setText(StringUtil.format(UITools.getLocaleTextResource(R.string.valid_for_n_days), "1"));
        ((TextView) findViewById(R.id.share_dialog_time_seven_day_text)).setText(StringUtil.format(UITools.getLocaleTextResource(R.string.valid_for_n_days), "7"));
        ((TextView) findViewById(R.id.select_time_dxpiry_date_info)).setText(StringUtil.format(UITools.getLocaleTextResource(R.string.expiration_time), ""));
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_disk_share_dialog);
        // Horizontal and not reversed, so tiles run left to right in mOperations order.
        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(new ShareAdapter());
        maskView = (MaskView)findViewById(R.id.mask_view);
        rootContentLayout = findViewById(R.id.share_dialog_root_content_layout);
        mainContentLayout = findViewById(R.id.share_dialog_main_content_layout);
        shareTimeLayout = findViewById(R.id.share_dialog_time_layout);
        selectedTimeText = (TextView) findViewById(R.id.share_dialog_selected_time_text);
        selectTimeDxpiryDateInfo = (TextView) findViewById(R.id.select_time_dxpiry_date_info);
        finallyExpiryDateInfo = (TextView) findViewById(R.id.finally_expiry_date_info);
        maskView.setCanCancel(true);
        maskView.setDurationMillis(durationMillis);
        // Only onHide matters here: closing from the mask must run hide() so the sheet slides out
        // too.
        maskView.setOnMaskListener(new MaskView.SimpleMaskListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {
                hide();
            }
        });

        rootContentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes clicks so they don't reach the mask; don't delete
            }
        });

        // Cancel closes the whole dialog with the slide-out.
        findViewById(R.id.share_dialog_cancel_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // Tapping the summary row opens the validity panel; the back view returns without changing
        // the selection.
        rootContentLayout.findViewById(R.id.share_dialog_select_time_root).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectTimeLayout();
            }
        });

        rootContentLayout.findViewById(R.id.share_dialog_back_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainContentLayout();
            }
        });

        // The last constructor argument is the type code every TimeSelectItem getter switches on:
        // 1 and 7 are day counts, 65535 marks permanent validity and -1 marks a custom date.
        timeSelectItems = new ArrayList<>();
        timeSelectItems.add(new TimeSelectItem(findViewById(R.id.share_dialog_time_one_day_item), findViewById(R.id.share_dialog_time_one_day_item_select), 0, 1));
        timeSelectItems.add(new TimeSelectItem(findViewById(R.id.share_dialog_time_seven_day_item), findViewById(R.id.share_dialog_time_seven_day_item_select), 0, 7));
        timeSelectItems.add(new TimeSelectItem(findViewById(R.id.share_dialog_time_permanent_validity_item), findViewById(R.id.share_dialog_time_permanent_validity_item_select), 0, 65535));
        timeSelectItems.add(new TimeSelectItem(findViewById(R.id.share_dialog_time_custom_item), findViewById(R.id.share_dialog_time_custom_item_select), 0, -1));
        // Seven days is the default; changeExpiryDate at the end of initialize writes it into the
        // summary.
        timeSelectItems.get(1).isSelected = true;
        for (final TimeSelectItem selectItem : timeSelectItems) {
            selectItem.itemRootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The custom row only becomes selected after a valid date is picked, while the
                    // other rows are selected at once.
                    if (selectItem.type == -1) {
                        // Today at 23:59:59.999, used both as the picker's starting date and as
                        // the lower bound for the choice.
                        final Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        calendar.set(Calendar.MILLISECOND, 999);
                        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                Calendar chosenDay = Calendar.getInstance();
                                chosenDay.set(Calendar.YEAR, year);
                                chosenDay.set(Calendar.MONTH, month);
                                chosenDay.set(Calendar.DATE, day);
                                // Giving the chosen day the same end-of-day time makes before()
                                // compare dates only. Picking today yields an equal calendar,
                                // which is not before, so it is accepted; picking yesterday shows
                                // the toast and changes nothing.
                                chosenDay.set(Calendar.HOUR_OF_DAY, 23);
                                chosenDay.set(Calendar.MINUTE, 59);
                                chosenDay.set(Calendar.SECOND, 59);
                                chosenDay.set(Calendar.MILLISECOND, 999);
                                if (chosenDay.before(calendar)) {
                                    Toast.makeText(getContext(), UITools.getLocaleTextResource(R.string.expiration_time_needs_to_set_to_today_or_later), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The calendar must be stored first, because getExpiryDate and
                                // getNumExpiryDate read it for the custom type.
                                selectItem.setCalendar(chosenDay);
                                selectTimeDxpiryDateInfo.setText(selectItem.getExpiryDate());
                                updateTimeItem(selectItem);
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        dialog.show();
                    } else {
                        updateTimeItem(selectItem);
                    }
                }
            });
        }

        // Writes the default seven-day choice into the summary and expiry line.
        changeExpiryDate();
    }

    /**
     * One validity row: its views, its selection flag and, for the custom row, the chosen day.
     * Every getter picks its result from type.
     */
    private class TimeSelectItem {
        View itemRootView;
        View itemIconView;
        long expiryDate;
        int type;
        Calendar calendar;
        boolean isSelected;

        public TimeSelectItem(View itemRootView, View itemIconView, long expiryDate, int type) {
            this.itemRootView = itemRootView;
            this.itemIconView = itemIconView;
            this.expiryDate = expiryDate;
            this.type = type;
        }

        /**
         * Text placed into the labels: "1" or "7" for valid_for_n_days, the localized permanent
         * text, or the custom day formatted by DateUtil with "/" as separator.
         */
        String getExpiryDate() {
            if (type == 1) {
                return "1";
            } else if (type == 7) {
                return "7";
            } else if (type == 65535) {
                return UITools.getLocaleTextResource(R.string.permanent_validity);
            } else {
                return DateUtil.dateToStr(calendar.getTime(), "/");
            }
        }

        /**
         * Duration passed to the hooks as expdate. One day is 86,400,000 and seven days
         * 604,800,000; permanent gives 0. Custom multiplies one day by DateUtil.getTimeDistance
         * from now to the chosen day plus one; if that distance is 2, the result is 3 × 86,400,000
         * = 259,200,000. The trailing 1000l makes each product a long.
         */
        long getExpiryDateParams() {
            if (type == 1) {
                return 24 * 60 * 60 * 1000l;
            } else if (type == 7) {
                return 7 * 24 * 60 * 60 * 1000l;
            } else if (type == 65535) {
                return 0;
            } else {
                long day = DateUtil.getTimeDistance(Calendar.getInstance().getTime(), calendar.getTime()) + 1;
                return day * 24 * 60 * 60 * 1000l;
            }
        }

        /**
         * Day code passed to the hooks as days: 1, 7, 0 for permanent, and -1 for custom, whose
         * real length travels only in the millisecond value.
         */
        int getDaysParam() {
            if (type == 1) {
                return 1;
            } else if (type == 7) {
                return 7;
            } else if (type == 65535) {
                return 0;
            } else {
                return -1;
            }
        }

        /**
         * Day count for the "expires after n days" text. Here -1 means permanent, which the
         * callers use to hide that line; in getDaysParam, -1 means custom.
         */
        long getNumExpiryDate() {
            if (type == 1) {
                return 1l;
            } else if (type == 7) {
                return 7l;
            } else if (type == 65535) {
                return -1l;
            } else {
                return DateUtil.getTimeDistance(Calendar.getInstance().getTime(), calendar.getTime()) + 1;
            }
        }

        public Calendar getCalendar() {
            return calendar;
        }

        public void setCalendar(Calendar calendar) {
            this.calendar = calendar;
        }
    }

    /**
     * Clears every row, then selects this one, so exactly one row has the flag and a visible check
     * icon.
     */
    private void updateTimeItem(final TimeSelectItem selectItem) {
        removeSelected();
        selectItem.isSelected = true;
        // The custom date line is shown only for the custom row.
        if (selectItem.type != -1) {
            selectTimeDxpiryDateInfo.setVisibility(View.INVISIBLE);
        } else {
            selectTimeDxpiryDateInfo.setVisibility(View.VISIBLE);
        }
        String expiryDateInfo = UITools.getLocaleTextResource(R.string.share_will_expire_after_n_day);
        long expiryDate = selectItem.getNumExpiryDate();
        if (expiryDate == -1) {
            finallyExpiryDateInfo.setVisibility(View.INVISIBLE);
        } else {
            finallyExpiryDateInfo.setVisibility(View.VISIBLE);
        }
        // Formatted even when hidden; the seven-day row puts "7" into the template's placeholder.
        finallyExpiryDateInfo.setText(String.format(expiryDateInfo, expiryDate + ""));
        selectItem.itemIconView.setVisibility(View.VISIBLE);
        // Switching back waits 100 ms, so the new check icon is visible for that time;
        // showMainContentLayout then refreshes the summary.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showMainContentLayout();
            }
        }, 100);
    }

    /**
     * Swaps the panels and the cancel/back views, then calls changeExpiryDate so the summary
     * matches the current selection.
     */
    private void showMainContentLayout() {
        mainContentLayout.setVisibility(View.VISIBLE);
        shareTimeLayout.setVisibility(View.GONE);
        findViewById(R.id.share_dialog_cancel_view).setVisibility(View.VISIBLE);
        findViewById(R.id.share_dialog_back_view).setVisibility(View.INVISIBLE);
        changeExpiryDate();
    }

    /**
     * Returns the last row with isSelected set, or null if the list is null or empty;
     * updateTimeItem keeps that to a single row.
     */
    private TimeSelectItem getSelectedTime() {
        TimeSelectItem selectItem = null;
        if (timeSelectItems == null || timeSelectItems.isEmpty()) {
            return selectItem;
        }
        for (final TimeSelectItem item : timeSelectItems) {
            if (item.isSelected) {
                selectItem = item;
            }
        }
        return selectItem;
    }

    /**
     * Repeats the selection lookup of getSelectedTime, then rewrites both the expiry line and
     * selectedTimeText.
     */
    private void changeExpiryDate() {
        if (timeSelectItems == null || timeSelectItems.isEmpty()) {
            return;
        }
        TimeSelectItem selectItem = null;
        for (final TimeSelectItem item : timeSelectItems) {
            if (item.isSelected) {
                selectItem = item;
            }
        }
        String expiryDateInfo = UITools.getLocaleTextResource(R.string.share_will_expire_after_n_day);
        long expiryDate = selectItem.getNumExpiryDate();
        if (expiryDate == -1) {
            finallyExpiryDateInfo.setVisibility(View.INVISIBLE);
        } else {
            finallyExpiryDateInfo.setVisibility(View.VISIBLE);
        }
        finallyExpiryDateInfo.setText(String.format(expiryDateInfo, expiryDate + ""));
        // The colored span starts at the index of "%s" in the unformatted template and is as long
        // as the inserted value. With a template such as "Valid for %s days", "%s" is at 10, so
        // inserting "7" colors range 10 to 11, exactly the digit.
        if (selectItem != null && (selectItem.type == 1 || selectItem.type == 7)) {
            String text = UITools.getLocaleTextResource(R.string.valid_for_n_days);
            SpannableStringBuilder ssbContent = new SpannableStringBuilder();
            ssbContent.append(StringUtil.format(text, selectItem.getExpiryDate()));
            ssbContent.setSpan(new ForegroundColorSpan(0xff69b2fc),
                    text.indexOf("%s"), text.indexOf("%s") + selectItem.getExpiryDate().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            selectedTimeText.setText(ssbContent);
            selectedTimeText.setVisibility(View.VISIBLE);
        } else if (selectItem != null && selectItem.type == -1) {
            String text = UITools.getLocaleTextResource(R.string.expiration_time);
            SpannableStringBuilder ssbContent = new SpannableStringBuilder();
            ssbContent.append(StringUtil.format(text, selectItem.getExpiryDate()));
            ssbContent.setSpan(new ForegroundColorSpan(0xff69b2fc),
                    text.indexOf("%s"), text.indexOf("%s") + selectItem.getExpiryDate().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            selectedTimeText.setText(ssbContent);
            selectedTimeText.setVisibility(View.VISIBLE);
        } else if (selectItem != null && selectItem.type == 65535) {
            selectedTimeText.setText(selectItem.getExpiryDate());
            selectedTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverse of showMainContentLayout; there is no summary refresh, since opening the panel
     * changes nothing.
     */
    private void showSelectTimeLayout() {
        mainContentLayout.setVisibility(View.GONE);
        shareTimeLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.share_dialog_cancel_view).setVisibility(View.INVISIBLE);
        findViewById(R.id.share_dialog_back_view).setVisibility(View.VISIBLE);
    }

    /**
     * Resets every row and hides its icon; timeSelectItems must already be built.
     */
    void removeSelected() {
        for (final TimeSelectItem item : timeSelectItems) {
            item.isSelected = false;
            item.itemIconView.setVisibility(View.INVISIBLE);
        }
    }

    public DiskShareDialog(Context context) {
        super(context);
        // Instance field initializers run after super returns and before this line, so
        // getAllOperation sees every operation field set. Every constructor builds
        // mOperations.
        mOperations = getAllOperation();
    }

    public DiskShareDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOperations = getAllOperation();
    }

    public DiskShareDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOperations = getAllOperation();
    }

    /**
     * The parent is shown first, then the mask, then the sheet slides up from one full height of
     * itself below (fromY 1, relative to self) to its place.
     */
    @Override
    public void show() {
        super.show();
        maskView.show();
        rootContentLayout.setVisibility(View.VISIBLE);
        // Drops any slide still running so this one starts from its own start position.
        rootContentLayout.clearAnimation();
        TranslateAnimation an = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        an.setDuration(durationMillis);
        rootContentLayout.startAnimation(an);
    }

    /**
     * The sheet slides down by its own height. It becomes GONE and the parent hide runs only when
     * the animation ends, so the view stays for the full durationMillis.
     */
    @Override
    public void hide() {
        maskView.hide();
        rootContentLayout.clearAnimation();
        TranslateAnimation an = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
        an.setDuration(durationMillis);
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootContentLayout.setVisibility(View.GONE);
                // Calls the parent's hide, not this override, so the slide-out is not started
                // again.
                DiskShareDialog.super.hide();
            }
        });
        rootContentLayout.startAnimation(an);
    }

    /**
     * Share hooks receive this dialog, getDaysParam and getExpiryDateParams of the selected row;
     * every one here has an empty body.
     */
    public void shareToChat(DiskShareDialog shareDialog, int days, long expdate) {
    }

    public void shareToBlog(DiskShareDialog shareDialog, int days, long expdate) {
    }

    public void shareToWXChat(DiskShareDialog shareDialog, int days, long expdate) {
    }

    public void shareToWXTL(DiskShareDialog shareDialog, int days, long expdate) {
    }

    public void shareToQQ(DiskShareDialog shareDialog, int days, long expdate) {
    }

    public void controlShare(DiskShareDialog shareDialog, int days, long expdate) {
    }

    public void copyLink(DiskShareDialog shareDialog, int days, long expdate) {
    }

    public void openMore(DiskShareDialog shareDialog, int days, long expdate) {
    }

    /**
     * One tile: label text, drawable resource id and the action run on tap.
     */
    private class Operation {
        String name;
        int drawable;
        Method.Action action;

        public Operation(String name, int drawable, Method.Action action) {
            this.name = name;
            this.drawable = drawable;
            this.action = action;
        }
    }

    /**
     * One tile per mOperations entry; the adapter position indexes that list directly.
     */
    private class ShareAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout params are set explicitly: width wraps the
            // tile and height fills the RecyclerView.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.disk_share_dialog_item_layout, null);
            RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(view) {};
            viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Operation operation = mOperations.get(position);
            TextView tvName = holder.itemView.findViewById(R.id.tv_disk2_share_item);
            ImageView ivIcon = holder.itemView.findViewById(R.id.iv_disk2_share_item);
            tvName.setText(operation.name);
            ivIcon.setImageResource(operation.drawable);

            // The listener is set again on every bind, so a recycled view runs the operation for
            // its current position.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    operation.action.invoke();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mOperations.size();
        }

    }

    /**
     * Order: chat if MESSAGE_CENTER_ENABLED, blog if MICROBLOG_ENABLED, the wx_key tile and then
     * the qq_key tile if that metadata is present, then copy link, controlled share and more. The
     * casts require the context to be an Activity, or a ClassCastException is thrown.
     */
    public List<Operation> getAllOperation() {
        List<Operation> operations = new ArrayList<>();
        if (ATCompileUtil.MESSAGE_CENTER_ENABLED) {
            operations.add(shareToChatOperation);
        }

        if (ATCompileUtil.MICROBLOG_ENABLED) {
            operations.add(shareToBlogOperation);
        }

        String wxKey = ActivityUtil.getMetaData((Activity) getContext(), "wx_key");
        // The wx_key value is trimmed, so whitespace-only metadata counts as absent; qq_key is
        // checked without trimming.
        if (wxKey != null && !TextUtils.isEmpty(wxKey.trim()))
            operations.add(shareToWXChatOperation);

        String qqKey = ActivityUtil.getMetaData((Activity) getContext(), "qq_key");
        if (qqKey != null && !TextUtils.isEmpty(qqKey))
            operations.add(shareToQQOperation);

        // These three are added unconditionally, so the tile list always has at least three
        // entries.
        operations.add(copyLinkOperation);
        operations.add(controlShareOperation);
        operations.add(openMoreOperation);

        return operations;
    }
}
