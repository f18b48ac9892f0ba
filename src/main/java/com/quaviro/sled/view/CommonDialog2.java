/*
 * Builds and shows a small windowed confirm dialog from one fixed layout. The dialog has an
 * optional title, then either a message (with an optional edit field) or a caller-supplied view,
 * then up to three buttons. The Builder collects settings, and its create() makes a CommonDialog2,
 * inflates the layout into a platform Dialog and sets each child view from those settings. All
 * three buttons share one click handler, which reads each button's tag to learn which was pressed,
 * calls the listener and, by default, dismisses. The static helpers wrap the Builder for common
 * confirm and permission-denied prompts.
 */
package com.quaviro.sled.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.util.InputMethodManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PermissionsDispatcherUtil;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 通用窗口小对话框
 */
public class CommonDialog2 {

	/**
	 * The wrapped platform dialog stays null until create(Context) runs, so show, dismiss and
	 * findViewById throw a NullPointerException if called before that.
	 */
	private Dialog dlg;
	/**
	 * Builder.create sets this, and isShowing compares it with the current activity.
	 */
	protected Context context;

    /**
     * Private, so instances come only from Builder.create, including through the static helpers.
     */
    private CommonDialog2() {

    }

    /**
     * Inflates the layout with the given context; if that throws, it retries with the application
     * instance, and if the retry also fails it rethrows the retry's exception wrapped in a
     * RuntimeException.
     */
    public void create(Context context) {
	    dlg = new Dialog(context);
	    // The window background is made transparent, so only the inflated layout's own drawing is
	    // visible.
	    dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = null;
        try {
            view = LayoutInflater.from(context).inflate(R.layout.confirm_dialog2, null);
        } catch (Exception e) {
            try {
                view = LayoutInflater.from(BaseApplication.Instance).inflate(R.layout.confirm_dialog2, null);
            } catch (Exception e1) {
                e.printStackTrace();
                throw new RuntimeException(e1);
            }
            // Reached only when the fallback inflation worked, and prints the first failure's
            // trace.
            e.printStackTrace();
        }
		dlg.setContentView(view);
    }

    public void show() {
	    dlg.show();
    }

    public void dismiss() {
	    dlg.dismiss();
    }

    public View findViewById(int id) {
	    // Searches the dialog window's views and returns null when no view has this id.
	    return dlg.getWindow().findViewById(id);
    }

    /**
     * Searches inside parent when one is given, otherwise the whole dialog window.
     */
    public View findViewById(View parent, int id) {
        if(parent != null) {
            return parent.findViewById(id);
        }

        return dlg.getWindow().findViewById(id);
    }

    public boolean isShowing() {
	    // A dialog still open on an activity that is no longer BaseApplication.currentActivity
	    // reports false here, as does one that has not been created yet.
	    return dlg != null && dlg.isShowing() && context == BaseApplication.currentActivity;
    }

	/**
	 * Collects dialog settings through chained setters; nothing touches views until create() is
	 * called.
	 */
	public static class Builder {
		private Context mContext;
		private String mTitle;
		private String mMessage;
		private String mPositiveButtonText;
		private String mNegativeButtonText;
        private String mNeutralButtonText;
		private View mView;
		private OnButtonItemClickListener mClickListener;
		private boolean mCancelable = true;
		private DialogInterface.OnCancelListener mOnCancelListener;
		private DialogInterface.OnDismissListener mOnDismissListener;
		private DialogInterface.OnKeyListener mOnKeyListener;
		private boolean mIsEdit = false;
		private String editHint;
        /**
         * The value -1 means the edit field keeps the input type from the layout.
         */
        private int inputType = -1;
        private boolean showNegativeButton = true;
        private boolean autoDismissOnClick = true;
		/**
		 * Applied only to the message text, and only when no custom view is set.
		 */
		private int contentGravity = Gravity.CENTER;

		public Builder(Context activity) {
			mContext = activity;
            // The title defaults to the reminder text, so a dialog has a title unless setTitle is
            // given null or an empty string.
            mTitle = UITools.getLocaleTextResource(R.string.reminder);
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		/**
		 * Set Title for the dialog
		 * 
		 * @param title
		 *            Title text.
		 * 
		 * @return the builder
		 */
		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setTitle(int id) {
			mTitle = UITools.getLocaleTextResource(id);
			return this;
		}
		
		public Builder setMessage(int id) {
			mMessage = UITools.getLocaleTextResource(id);
			return this;
		}
		
		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setOnClickListener(OnButtonItemClickListener click) {
			mClickListener = click;
			return this;
		}
		
		public Builder setPositiveButton(int textId) {
			mPositiveButtonText = UITools.getLocaleTextResource(textId);
			return this;
		}
		
		public Builder setPositiveButton(String text) {
			mPositiveButtonText = text;
			return this;
		}

        public Builder setShowNegativeButton(boolean showNegativeButton) {
            this.showNegativeButton = showNegativeButton;
            return this;
        }
		public Builder setNegativeButton(int textId) {
			mNegativeButtonText = UITools.getLocaleTextResource(textId);
			return this;
		}
		
		public Builder setNegativeButton(String text) {
			mNegativeButtonText = text;
			return this;
		}

        public Builder setNeutralButton(int textId) {
            mNeutralButtonText = UITools.getLocaleTextResource(textId);
            return this;
        }

        public Builder setNeutralButton(String text) {
            mNeutralButtonText = text;
            return this;
        }
		
		public Builder setCancelable(boolean cancelable) {
			this.mCancelable = cancelable;
			return this;
		}
		
		public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
			this.mOnCancelListener = onCancelListener;
			return this;
		}
		
		public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
			this.mOnDismissListener = onDismissListener;
			return this;
		}
		
		public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
			this.mOnKeyListener = onKeyListener;
			return this;
		}
		
		public Builder isEdit(boolean isEdit) {
			this.mIsEdit = isEdit;
			return this;
		}
		
		public Builder setEditHint(String hint) {
			this.editHint = hint;
			return this;
		}

        public Builder setEditInputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public Builder setAutoDismissOnClick(boolean autoDismiss) {
            this.autoDismissOnClick = autoDismiss;
            return this;
        }

		public Builder setContentGravity(int contentGravity) {
			this.contentGravity = contentGravity;
			return this;
		}
		
		/**
		 * Create a CommonDialog2 with the arguments supplied to this builder.
		 * 
		 */
		public CommonDialog2 create() {
			
			// Context must be assigned and create(Context) must run before any lookups below,
			// because findViewById goes through dlg.
			final CommonDialog2 dialog2 = new CommonDialog2();
			dialog2.context = mContext;
			dialog2.create(mContext);
			dialog2.dlg.setCancelable(mCancelable);

			TextView titleTv = (TextView) dialog2.findViewById(R.id.title_name);
            TextView contentTv = (TextView) dialog2.findViewById(R.id.text_view);
            final EditText editText = (EditText)dialog2.findViewById(R.id.edit_text);
            
            Button ok = (Button) dialog2.findViewById(R.id.btn_ok);
            Button cancel = (Button) dialog2.findViewById(R.id.btn_cancel);
            Button btnCentre = (Button) dialog2.findViewById(R.id.btn_centre);
            FrameLayout centreView = (FrameLayout)dialog2.findViewById(R.id.centre_view_confirm_dialog);
            // With a custom view, the message text and edit field are left as the layout sets
            // them, so setMessage, isEdit, the hint and the input type have no effect.
            if(mView != null) {
                centreView.setVisibility(View.VISIBLE);
                centreView.removeAllViews();
                centreView.addView(mView);
            } else {
                contentTv.setVisibility(View.VISIBLE);
                contentTv.setGravity(contentGravity);
                // A null or whitespace-only message leaves whatever text the layout already holds.
                if (!StringUtil.isNullOrWhiteSpace(mMessage))
                    contentTv.setText(mMessage);

                // The hint and input type are applied only in edit mode; an empty hint or an input
                // type of -1 leaves the layout's values.
                if (mIsEdit) {
                    editText.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(editHint))
                        editText.setHint(editHint);

                    if(inputType != -1)
                        editText.setInputType(inputType);
                } else {
                    editText.setVisibility(View.GONE);
                }
            }

            // The null check on titleTv lets this work with a layout that lacks a title view.
            if (!TextUtils.isEmpty(mTitle) && titleTv != null) {
				titleTv.setText(mTitle);
                titleTv.setVisibility(View.VISIBLE);
			}else if(titleTv != null){
                titleTv.setVisibility(View.GONE);
            }
			// A blank positive text falls back to the localized "ok"; for example,
			// setPositiveButton("  ") shows "ok".
			if (!StringUtil.isNullOrWhiteSpace(mPositiveButtonText)) {
                ok.setText(mPositiveButtonText);
			} else {
                ok.setText(UITools.getLocaleTextResource(R.string.ok));
			}
			
			if (!StringUtil.isNullOrWhiteSpace(mNegativeButtonText)) {
                cancel.setText(mNegativeButtonText);
			} else {
                cancel.setText(UITools.getLocaleTextResource(R.string.cancel));
			}

            // This only hides the negative button; its text is still set above, so turning it back
            // on later shows a label.
            if (!showNegativeButton)
                cancel.setVisibility(View.GONE);

            // Without neutral text, both the centre button and its separator are hidden, leaving a
            // two-button row.
            if (!StringUtil.isNullOrWhiteSpace(mNeutralButtonText)) {
                btnCentre.setText(mNeutralButtonText);
            } else {
                btnCentre.setVisibility(View.GONE);
                dialog2.findViewById(R.id.separator0_confirm_dialog2).setVisibility(View.GONE);
            }

			android.view.View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hides the keyboard before the listener runs, so any UI the listener opens is
					// not under the soft input.
					if(mIsEdit) {
						InputMethodManager.getInputMethodManager().hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					// The tags set on each button further down supply the Dialog.BUTTON_* constant
					// read here.
					int which = (Integer) v.getTag();
					if (mClickListener != null)
						mClickListener.onClick(dialog2.dlg, v, which);

					// Turning off autoDismissOnClick lets the listener keep the dialog open, for
					// example to reject the edit text; the isShowing check prevents a second
					// dismiss when the listener has already closed it.
					if(autoDismissOnClick && dialog2.dlg != null && dialog2.dlg.isShowing())
                        dialog2.dlg.dismiss();
				}
			};
			
			// Null listeners from the Builder are passed through as they are.
			dialog2.dlg.setOnCancelListener(mOnCancelListener);// 监听取消设置
			dialog2.dlg.setOnDismissListener(mOnDismissListener);// 监听dismiss设置
			dialog2.dlg.setOnKeyListener(mOnKeyListener);// 监听back设置
			
			// These tags must stay in step with the which values that callers test for, and they
			// must be Integers for the cast in onClick.
			cancel.setTag(Dialog.BUTTON_NEGATIVE);
			btnCentre.setTag(Dialog.BUTTON_NEUTRAL);
			ok.setTag(Dialog.BUTTON_POSITIVE);
			cancel.setOnClickListener(clickListener);
			btnCentre.setOnClickListener(clickListener);
			ok.setOnClickListener(clickListener);
			
			// Posted on the ok button, so it runs on the UI thread about 100 ms later, when it
			// focuses the edit field and asks for the keyboard. It is posted whether or not edit
			// mode is on.
			ok.postDelayed(new Runnable(){

				@Override
				public void run() {
					editText.requestFocus();
					InputMethodManager.getInputMethodManager().showSoftInput(editText, 0);
				}
				
			}, 100);

			return dialog2;
		}
	}
	/**
	 * The which value is Dialog.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL, taken from the
	 * pressed button's tag; dialog is the underlying platform dialog.
	 */
	public static interface OnButtonItemClickListener {
        void onClick(DialogInterface dialog, View view, int which);
    }

	/**
	 * Positive runs sureAction and negative runs cancelAction; either may be null. No neutral
	 * text is set, so that button stays hidden.
	 */
	public static void showDialog(Context context, boolean isCancel, String title, String content, String sureText, final Method.Action sureAction, final Method.Action cancelAction) {

		final AtomicReference<CommonDialog2> aDialog = new AtomicReference<>();
		// The title passed here replaces the default reminder title, so a null or empty title
		// hides the title row.
		CommonDialog2 cDialog = new CommonDialog2.Builder(context)
				.setCancelable(isCancel).setTitle(title).setMessage(content)
				.setPositiveButton(sureText)
				.setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
					public void onClick(DialogInterface dialog, View view, int which) {
						if (which == Dialog.BUTTON_POSITIVE) {
							if (sureAction != null) {
								sureAction.invoke();
							}
						} else if (which == Dialog.BUTTON_NEGATIVE) {
							if (cancelAction != null) {
								cancelAction.invoke();
							}
						}

					}
				})
				.create();
		aDialog.set(cDialog);
		cDialog.show();
	}

    /**
     * Uses a fixed warm-prompt title, and showNegative controls whether the cancel button is
     * shown. The showAction callback runs after create and before show, so the caller can change
     * views through findViewById while the dialog is not yet visible.
     */
    public static void showDialog(Context context, boolean isCancel,boolean showNegative, String content, String sureText, final Method.Action sureAction, final Method.Action cancelAction, Method.Action1<CommonDialog2> showAction) {
        CommonDialog2 cDialog = new CommonDialog2.Builder(context)
                .setCancelable(isCancel).setTitle(UITools.getLocaleTextResource(R.string.warm_prompt)).setShowNegativeButton(showNegative).setMessage(content)
                .setPositiveButton(sureText)
                .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                    public void onClick(DialogInterface dialog, View view, int which) {
                        // Only positive and negative are handled; the neutral button is hidden
                        // because no neutral text is set.
                        if (which == Dialog.BUTTON_POSITIVE) {
                            if (sureAction != null) {
                                sureAction.invoke();
                            }
                        } else if (which == Dialog.BUTTON_NEGATIVE) {
                            if (cancelAction != null) {
                                cancelAction.invoke();
                            }
                        }

                    }
                })
                .create();
        if(showAction != null) {
            showAction.invoke(cDialog);
        }
        cDialog.show();
    }

	/**
	 * Shows a non-cancelable prompt with the default reminder title and ok/cancel labels; positive
	 * opens the permission settings for context.
	 */
	public static void showPermissionDenied(Context context, String message) {
        CommonDialog2.Builder builder = new CommonDialog2.Builder(context)
                .setCancelable(false)
                .setMessage(message)
                .setOnClickListener(new OnButtonItemClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view, final int which) {
                        // A negative click does nothing here, and the dialog still closes because
                        // autoDismissOnClick is true by default.
                        if(which == Dialog.BUTTON_POSITIVE) {
                            PermissionsDispatcherUtil.openPermissionSetting(context);
                        }
                    }
                });
        builder.create().show();

    }
}
