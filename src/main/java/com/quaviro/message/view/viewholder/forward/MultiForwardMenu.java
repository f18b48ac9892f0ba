/*
 * Shows a bottom-sheet dialog with a horizontal row of forward targets for a group of selected
 * messages, then runs the target the user picks. show() loads the targets on an IO thread, using
 * only the first message. Back on the main thread, it replaces any open sheet with a newly built
 * one and expands it. The loaded list is kept in a field that the adapter reads for its count,
 * margins and binding. Tapping a target hides the sheet, runs the optional click callback, merges
 * all messages into one and passes that message with the target's action parameters to the
 * discovery module API.
 */
package com.quaviro.message.view.viewholder.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.message.view.viewholder.ViewHolderLongClickMenu;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.SpaceItemDecoration;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MultiForwardMenu {
    private Context mContext;
    private List<DMessageModel> messageModels;

    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetBehavior mBottomSheetBehavior;
    private RecyclerView recyclerView;

    /**
     * Written by the IO-thread loader in show() and read on the main thread by the adapter; it
     * stays null until the first load.
     */
    private List<ViewHolderLongClickMenu> menus = null;

    /**
     * Optional callback, set through setOnItemClickAction, that runs after the sheet is hidden and
     * before the forward action is invoked.
     */
    private Method.Action onItemClickAction;

    public MultiForwardMenu(Context context, List<DMessageModel> messageModels)
    {
        mContext = context;
        this.messageModels = messageModels;
    }

    public boolean isShowing()
    {
        // True only while a dialog exists and is on screen; hide() nulls the dialog, so this reads
        // false after it.
        return mBottomSheetDialog != null && mBottomSheetDialog.isShowing();
    }

    public MultiForwardMenu show() throws Throwable
    {
        // With no messages there is nothing to forward and no source for the menu, so no loader
        // runs and no sheet appears.
        if(messageModels == null || messageModels.isEmpty())
            return this;

        Observable.create(new ObservableOnSubscribe<List<ViewHolderLongClickMenu>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ViewHolderLongClickMenu>> emitter) throws Exception {
                // If loading fails, an empty list is still emitted so the main-thread step runs;
                // that step looks at the menus field rather than at the emitted list.
                try {
                    //菜单仅按第一条消息获取
                    menus = ForwardMenu.getForwardMenus(mContext, messageModels.get(0));
                    if(menus == null)
                        menus = new ArrayList<>();
                    emitter.onNext(menus);
                } catch (Throwable e) {
                    e.printStackTrace();
                    emitter.onNext(new ArrayList<ViewHolderLongClickMenu>());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ViewHolderLongClickMenu>>() {
            @Override
            public void accept(List<ViewHolderLongClickMenu> viewHolderLongClickMenus) throws Exception {
                // Nothing is shown when no targets are available. The previous dialog is hidden
                // first, so repeated show() calls leave a single sheet on screen rather than a
                // stack.
                if(menus != null && !menus.isEmpty())
                {
                    hide();
                    initActionBottomSheet();
                    try {
                        // The behavior is created inside initActionBottomSheet, so expanding has
                        // to come after it; this opens the sheet fully instead of at its collapsed
                        // height.
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mBottomSheetDialog.show();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
        return this;
    }

    public MultiForwardMenu setOnItemClickAction(Method.Action action)
    {
        onItemClickAction = action;
        return this;
    }

    /**
     * Dismisses and drops the current dialog and its behavior. A second call finds nothing to
     * dismiss and only sets the fields to null again, and the next show() builds a new dialog.
     */
    public MultiForwardMenu hide()
    {
        if(mBottomSheetDialog != null) {
            mBottomSheetDialog.dismiss();
        }
        mBottomSheetDialog = null;
        mBottomSheetBehavior = null;

        return this;
    }

    /**
     * Builds a new dialog each time from the layout, wiring the cancel button, the target list and
     * the swipe-to-hide callback; show() calls it only when menus holds at least one entry.
     */
    private void initActionBottomSheet()
    {
        mBottomSheetDialog = new BottomSheetDialog(mContext);
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.multi_forward_menu_layout, null);
        rootView.findViewById(R.id.multi_forward_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        recyclerView = rootView.findViewById(R.id.multi_forward_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(0, 0, 40, 0);
        recyclerView.addItemDecoration(spaceItemDecoration);
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.multi_forward_menu_item_layout, null);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.itemView.findViewById(R.id.multi_menu_root_view).getLayoutParams();
                // The 18dp outer margins pad the two ends of the row, and recycled views need the
                // zero reset in the else branch. With a single item only index 0 matches, so that
                // item gets the left margin only.
                if (i == 0) {
                    layoutParams.setMargins(UnitConverter.dip2px(18), 0, 0, 0);
                } else if (i == menus.size() - 1) {
                    layoutParams.setMargins(UnitConverter.dip2px(0), 0, UnitConverter.dip2px(18), 0);
                } else {
                    layoutParams.setMargins(0, 0, 0, 0);
                }
                final ViewHolderLongClickMenu viewHolderLongClickMenu = menus.get(i);
                ImageView iconView = viewHolder.itemView.findViewById(R.id.multi_forward_icon);
                TextView textView = viewHolder.itemView.findViewById(R.id.multi_forward_name);
                // The default icon is set before the remote image loads, so a recycled view does
                // not keep the previous target's icon while the new one loads.
                iconView.setImageResource(com.quaviro.sled.common.R.drawable.ic_service_default);
                ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(viewHolderLongClickMenu.getIcon()), iconView);
                textView.setText(viewHolderLongClickMenu.getName());
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet is hidden before the action runs, and the callback runs even
                        // when the merged message turns out to be null.
                        hide();
                        if(onItemClickAction != null)
                            onItemClickAction.invoke();

                        // All selected messages, not just the first, are merged into the single
                        // message handed to the action; a null result skips the forward.
                        DMessageModel messageModel = MessageHelper.createMessageBy(messageModels);
                        if(messageModel == null)
                            return;
                        try {
                            String actionParams = viewHolderLongClickMenu.getActionParams();
                            // A target without action parameters does nothing beyond hiding the
                            // sheet and running the callback.
                            if(actionParams != null)
                                ModuleApiManager.getDiscoveryApi().invoke(mContext, actionParams, ForwardMenu.createEnvironmentParams(messageModel));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return menus == null ? 0 : menus.size();
            }
        });

        mBottomSheetDialog.setContentView(rootView);

        // Clears the container's background so that only the inflated layout's own background is
        // drawn.
        if (mBottomSheetDialog.getWindow() != null) {
            View view = mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet);
            if (view != null) {
                view.setBackgroundResource(android.R.color.transparent);
            }
        }

        // The behavior comes from the sheet container after setContentView, and show() needs it to
        // expand the sheet.
        View behaviorview = mBottomSheetDialog.getDelegate().findViewById(com.quaviro.sled.common.R.id.design_bottom_sheet);
        mBottomSheetBehavior = BottomSheetBehavior.from(behaviorview);
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {

                // Swiping the sheet down to hidden dismisses the dialog directly rather than
                // through hide(), so the fields still point at it; afterwards the state is set
                // back to collapsed.
                if(i == BottomSheetBehavior.STATE_HIDDEN) {
                    mBottomSheetDialog.dismiss();
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });
    }
}
