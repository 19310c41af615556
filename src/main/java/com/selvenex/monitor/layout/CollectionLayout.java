/*
 * A popup window with two rows, show and collection, whose clicks both go to one listener supplied
 * by the caller. The caller picks the popup size and can hide the collection row.
 */
package com.selvenex.monitor.layout;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selvenex.monitor.R;

public class CollectionLayout extends PopupWindow {

	private View mainView = null;
	
	private LinearLayout layoutCollection = null;
	private LinearLayout layoutShow = null;

	public CollectionLayout(Activity activity,
			View.OnClickListener itemsOnClick, int width,
			int height) {
		super(activity);
		
		mainView = LayoutInflater.from(activity)
				.inflate(R.layout.layout_camera_collect, null);
		
		layoutCollection = (LinearLayout) mainView.findViewById(R.id.collection_pop_collection_layout);
		layoutShow = (LinearLayout) mainView.findViewById(R.id.collection_pop_show_layout);
		// With a null listener, both rows stay unresponsive to taps.
		if (itemsOnClick != null) {
			layoutShow.setOnClickListener(itemsOnClick);
			layoutCollection.setOnClickListener(itemsOnClick);
		}
		
		setContentView(mainView);
		setWidth(width);
		setHeight(height);
		
		// A transparent background leaves only the inflated layout visible.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	public void hideCollectSubMenu(boolean bFlag){
		
		if( layoutCollection != null ){
			
			// Passing true sets GONE, so the hidden row also gives up its space; passing false
			// shows it again.
			if( bFlag ){
				
				layoutCollection.setVisibility(LinearLayout.GONE);
			}else{
				
				layoutCollection.setVisibility(LinearLayout.VISIBLE);
			}
		}
	}
}
