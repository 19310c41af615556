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

	/**
	 * The two ints set the popup's width and height; with a null listener neither row responds to
	 * clicks.
	 */
	public CollectionLayout(Activity paramActivity,
			View.OnClickListener paramOnClickListener, int paramInt1,
			int paramInt2) {
		super(paramActivity);
		
		mainView = LayoutInflater.from(paramActivity)
				.inflate(R.layout.layout_camera_collect, null);
		
		layoutCollection = (LinearLayout) mainView.findViewById(R.id.collection_pop_collection_layout);
		layoutShow = (LinearLayout) mainView.findViewById(R.id.collection_pop_show_layout);
		if (paramOnClickListener != null) {
			layoutShow.setOnClickListener(paramOnClickListener);
			layoutCollection.setOnClickListener(paramOnClickListener);
		}
		
		setContentView(mainView);
		setWidth(paramInt1);
		setHeight(paramInt2);
		
		// A transparent background drawable is set on the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	public void hideCollectSubMenu(boolean bFlag){
		
		// bFlag true hides the collection row and false shows it; the show row is never changed
		// here.
		if( layoutCollection != null ){
			
			if( bFlag ){
				
				layoutCollection.setVisibility(LinearLayout.GONE);
			}else{
				
				layoutCollection.setVisibility(LinearLayout.VISIBLE);
			}
		}
	}
}
