/*
 * Wraps a lazily built loading Dialog with a transparent background, plus chainable setters for
 * its text and cancelability. The dialog is built on the first show, and loadingText and
 * cancelable are read only at that point. Setters called after that first show do not change the
 * existing dialog.
 */
package com.quaviro.sled.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import b.com.linkstub.R;

import com.quaviro.sled.util.UITools;

public class PluginLoadingDialog {
	protected Context context;
	protected Dialog dlg;
	protected String loadingText = UITools.getString("loading");
	protected boolean cancelable = true;
	
	public PluginLoadingDialog(Context context){
		this.context = context;
	}

	protected Dialog getDialog(){
		if(dlg == null){
			dlg = new Dialog(context);
			dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
			dlg.setCancelable(false);
			dlg.setContentView(R.layout.plugin_loading_dialog);
			dlg.setCanceledOnTouchOutside(cancelable);
			dlg.setCancelable(cancelable);
			
			TextView loadTextView = (TextView) dlg.findViewById(R.id.loading_text_view);
			loadTextView.setText(loadingText);
		}
		return dlg;
	}
	
	public PluginLoadingDialog setLoadingText(String text){
		loadingText = text;
		return this;
	}
	
	public PluginLoadingDialog setCancelable(boolean useable){
		cancelable = useable;
		return this;
	}
	
	public PluginLoadingDialog show(){
		getDialog().show();
		return this;
	}
	
	public void dismiss(){
		// Does nothing when the dialog was never built or is already hidden.
		if(dlg != null && dlg.isShowing()){
			dlg.dismiss();
		}
	}
}
