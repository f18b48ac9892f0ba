/*
 * Shows a fixed-height emoji keyboard and reports taps by name to one SimpleOnFaceClickListener.
 * The keyboard is a grid built from ExpressionsFactory's position-to-drawable and position-to-name
 * maps, plus a delete button that reports the name "delete". A long press on a cell opens a
 * preview popup above it with the drawable and name, and lifting the finger closes that popup.
 * EditTextFaceClickListener is a ready listener that turns those names into spans inserted at an
 * EditText's caret, or into a simulated backspace.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DEmojiPackageItemModel;
import com.quaviro.sled.model.DEmojiPackageModel;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.sled.util.UnitConverter;

import java.util.HashMap;

/**
 * 一个简单的表情界面
 * 此处也仅监听表情点击, 不处理点击后事件
 */
public class ExpressionsLayout extends RelativeLayout {

	/**
	 * Height in px last applied by setExpressionHeight; it is 200dp after construction.
	 */
	private int layoutHeight;
	/**
	 * Single receiver of face and delete taps; while null, taps are ignored.
	 */
	private SimpleOnFaceClickListener faceClickListener;
	private LinearLayout faceLayoutIndexLayout;
	private static final int PAGE_ICON_NUM = 24;
	/**
	 * Current long-press preview. It is replaced on every long press and shared with the cells'
	 * touch handlers so they can close it.
	 */
	private PopupWindow popupWindow;

	public ExpressionsLayout(Context context) {
		super(context);
		init();
	}
	
	public ExpressionsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExpressionsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	public ExpressionsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * All constructors end here. The layout must be inflated first because the grid and the delete
	 * button are looked up inside it.
	 */
	private void init(){
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.ui_expressions_layout, this);

		// This runs before the view has a parent, so getLayoutParams is still null and new params
		// with MATCH_PARENT width and a 200dp height are set.
		setExpressionHeight(UnitConverter.dip2px(200));
		initGridView(view);

		// The delete button reports the reserved name "delete", which EditTextFaceClickListener
		// maps to a backspace.
		findViewById(R.id.ui_expressions_face_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (faceClickListener != null)
				{
					faceClickListener.faceClick("delete");
				}
			}
		});
	}
	private void initGridView(View parentView)
	{
		//构造表情组织
		final HashMap<Integer, Integer>  posMapResid = ExpressionsFactory.getInstance().getPosMapRes();
		final HashMap<Integer, String>  posMapName = ExpressionsFactory.getInstance().getPosMapName();


		GridView faceGrid = (GridView) parentView.findViewById(R.id.ui_expressions_layout_grid_view);
		faceGrid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// Asks for eight cells beyond the named faces, so 100 names give 108 cells. Any
				// position with no entry in the resource map is drawn as a blank, unclickable
				// cell.
				return posMapName.size() + 8;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View itemView = LayoutInflater.from(getContext()).inflate(R.layout.ui_expressions_grid_view_item_layout, null);
				ImageView imageView = (ImageView) itemView.findViewById(R.id.ui_expressions_grid_view_item_image);
				final Integer resId = posMapResid.get(position);
				final String emojiName = posMapName.get(position);
				// An empty cell clears its image, background and click listener, and returns
				// before any long-press or touch handler is attached.
				if (resId == null)
				{
					//填充空的img
					imageView.setImageBitmap(null);
					itemView.setOnClickListener(null);
					imageView.setBackgroundColor(Color.TRANSPARENT);
					return itemView;
				}
				imageView.setImageResource(resId);
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (faceClickListener != null)
						{
							faceClickListener.faceClick(posMapName.get(position));
						}
					}
				});
				// Returning true consumes the long press, so the tap listener does not also fire
				// once the preview opens.
				itemView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showWindowAbove(v,resId,emojiName);
						return true;
					}
				});
				// Returning false leaves click and long-click detection to the view. This listener
				// only closes the preview when the finger lifts.
				itemView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(MotionEvent.ACTION_UP == event.getAction() && popupWindow!=null&&popupWindow.isShowing()){
							popupWindow.dismiss();
						}
						return false;
					}
				});
				return itemView;
			}
		});
	}
	
	/**
	 * 自定理表情高度
	 * @param height 单位为px
	 */
	public void setExpressionHeight(int height)
	{
		layoutHeight = height;
		ViewGroup.LayoutParams glp = getLayoutParams();
		// Before the view is attached there are no params, so new ones with MATCH_PARENT width are
		// made. When params already exist, their width is kept and only the height changes.
		if (glp == null)
		{
			glp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		glp.height = layoutHeight;
		setLayoutParams(glp);
	}
	
	public void setOnFaceClickListener(SimpleOnFaceClickListener faceClickListener) {
		this.faceClickListener = faceClickListener;
	}
	
	/**
	 * 一个简单的表情点击事件, 将表情键直接写入输入区域
	 */
	public static class EditTextFaceClickListener extends SimpleOnFaceClickListener
	{

		protected EditText editText;

		public EditTextFaceClickListener(EditText editText) {
			this.editText = editText;
		}

		public void onAddFace(String face)
		{
			if (TextUtils.isEmpty(face)) {
				return;
			}

			// The caret and the text length are captured before the insert, so the caret can later
			// be moved past whatever the span adds.
			int selection = editText.getSelectionEnd();
			Editable editable = editText.getText();
			int length = editable.length();

			SpannableStringBuilder spannableString = ExpressionsFactory.getInstance().parseExpressionsOfContent(face, 1);
			editable.insert(editText.getSelectionEnd(), spannableString);

			// Shifts the caret by the growth in length. For example, a caret at 3 in 5 chars plus
			// a 2-char span gives 7 chars, and the caret moves to 3+7-5=5.
			selection = selection + editable.length() - length;

			editText.setText(editable);
			editText.setSelection(selection);
		}
		
		public void onDeleteFace()
		{
			//直接模拟软键盘删除内容
			KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
			// Sending KEYCODE_DEL through onKeyDown makes the EditText apply its own backspace
			// handling at the caret.
			editText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
		}
		
		@Override
		public void faceClick(String face) {
			// The delete button's reserved name is checked first; every other name is inserted as
			// a face.
			if ("delete".equals(face))
			{
				onDeleteFace();
			}
			else
			{
				onAddFace(face);
			}
		}
	}

	/**
	 * 表情点击监听
	 */
	public interface OnFaceClickListener
	{
		/**
		 * 表情被点击
		 * @param face
		 */
		void faceClick(String face);

		/**
		 * emoji有点击
		 * @param emojiPackageModel
		 * @param packageItemModel
		 */
		void onEmojiClick(DEmojiPackageModel emojiPackageModel, DEmojiPackageItemModel packageItemModel);
	}
	
	/**
	 * 表情点击监听的空实现
	 */
	public static class SimpleOnFaceClickListener
	{
		/**
		 * 表情被点击
		 * @param face
		 */
		public void faceClick(String face) {

		}

		/**
		 * emoji有点击
		 * @param emojiPackageModel
		 * @param packageItemModel
		 */
		public void onEmojiClick(DEmojiPackageModel emojiPackageModel, DEmojiPackageItemModel packageItemModel) {

		}
	}

	/**
	 * Any open popup is closed first so that only one shows. A new focusable popup with the cell's
	 * drawable and name is then placed above the pressed cell.
	 */
	public void showWindowAbove(View v, int resId, String emojiName){
		View  popupWindowView = LayoutInflater.from(v.getContext()).inflate(R.layout.ui_expressions_grid_view_item_popup_window_layout, null);
		
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		
		popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The transparent background, together with setOutsideTouchable, lets a touch outside the
		// popup close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setElevation(10);
		
		ImageView iconImageView = (ImageView) popupWindowView.findViewById(R.id.ui_expressions_grid_view_item_popup_window_image);
		iconImageView.setImageResource(resId);

		TextView nameTextView = (TextView) popupWindowView.findViewById(R.id.ui_expressions_grid_view_item_popup_window_text);
		nameTextView.setText(emojiName);
		
		
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		
		// Measuring with UNSPECIFIED specs gives the content's natural height before the popup is
		// shown, and the placement below needs that height.
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		popupWindowView.measure(width, height);
		// Places the popup so its bottom meets the cell's top edge. A cell at screen y 800 with a
		// 150px popup shows it at y 650.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]-popupWindowView.getMeasuredHeight());
	}
	
}
