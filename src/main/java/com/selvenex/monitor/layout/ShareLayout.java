/*
 * Builds a popup with two clickable rows, one for public sharing and one for authorization, from
 * an inflated layout. The constructor wires both rows to one caller-supplied listener and sizes
 * the window from the given width and height. setPublishTextView can then change the text shown in
 * the public row at any later time.
 */
package com.selvenex.monitor.layout;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvenex.monitor.R;

public class ShareLayout extends PopupWindow
{
	private View mainView = null;
	// 按钮
	private LinearLayout layoutAuthorize = null;
	private LinearLayout layoutPublic = null;
	
	private TextView mPublicTextView = null;
	
	public ShareLayout(Activity context, View.OnClickListener itemsOnClick, int width, int height)
	{
		super(context);
		
		this.mainView = LayoutInflater.from(context).inflate(R.layout.layout_camera_share, null);
		this.layoutPublic = (LinearLayout)mainView.findViewById(R.id.share_pop_public_layout);
		this.layoutAuthorize = (LinearLayout)mainView.findViewById(R.id.share_pop_authorize_layout);
		
		this.mPublicTextView = (TextView) mainView.findViewById(R.id.share_pop_public_content);
		
		// 设置点击监听器
		if(null != itemsOnClick)
		{
			// Both rows share this listener, so it has to tell them apart by the clicked view's
			// id; with a null listener neither row reacts to taps.
			this.layoutPublic.setOnClickListener(itemsOnClick);
			this.layoutAuthorize.setOnClickListener(itemsOnClick);
		}
		
		// 设置弹出窗体的View
		this.setContentView(this.mainView);
		// 设置弹出窗体的宽
		this.setWidth(width);
		// 设置弹出窗体的高
		this.setHeight(height);
		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	public void setPublishTextView(String strContent)
	{
		this.mPublicTextView.setText(strContent);
	}
}
