/*
 * Puts a list in a dialog, with an optional heading and second heading; the rows come from an
 * int[][] table through ListDialogAdapter. Callers construct the dialog, optionally set the
 * titles, and then call setOperate. setOperate attaches the adapter and the click listener and
 * shows the dialog.
 */
package com.lorreza.autodraw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorreza.autodraw.R;
import com.lorreza.autodraw.adapter.ListDialogAdapter;

public class ListDialog extends Dialog {
	public Context mContext;
	public TextView title;
	public View contentView;
	public ListView list;
	public RelativeLayout head_relative;
	/**
	 * Only the one-argument constructor inflates the layout and fills the view fields. The title
	 * setters and setOperate depend on those fields, so they need that constructor.
	 */
	public ListDialog(Context context, int theme) {
		super(context, theme);
	}
    
	


  



	protected ListDialog(Context context, boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}




	public ListDialog(Context mContext) {
		super(mContext, R.style.theme_dialog_alert);
		this.mContext = mContext;
		contentView = LayoutInflater.from(this.mContext).inflate(R.layout.common_list_dialog, null);
		list = (ListView)contentView.findViewById(R.id.dialog_list);
		title = (TextView)contentView.findViewById(R.id.dialog_head);
		head_relative = (RelativeLayout)contentView.findViewById(R.id.head_relative);
	}
	
	public void setListTitle(int resource){
		head_relative.setVisibility(View.VISIBLE);
		title.setText(resource);
	}
	
	

	
	/**
	 * Also reveals the heading bar, because the second title sits inside it.
	 */
	public void setSecondTitle(int resource,int color){
		head_relative.setVisibility(View.VISIBLE);
		TextView second = (TextView)contentView.findViewById(R.id.dialog_second_title);
		second.setTextColor(color);

		second.setVisibility(View.VISIBLE);
		second.setText(resource);
	}
	
	/**
	 * Shows the dialog, so it must run after the adapter and the titles are set.
	 */
	private void commonDialogOperate(){
		setContentView(contentView);
	    setCancelable(true);
		setCanceledOnTouchOutside(true);
		show();
	}
	
	/**
	 * Each call replaces the adapter and listener and shows the dialog again.
	 */
	public void setOperate(int[][] items, AdapterView.OnItemClickListener onItemClickListener){
		list.setAdapter(new ListDialogAdapter(items,mContext));
		list.setOnItemClickListener(onItemClickListener);
		commonDialogOperate();
	}
}
