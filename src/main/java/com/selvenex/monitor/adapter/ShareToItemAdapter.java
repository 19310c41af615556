/*
 * Supplies the rows of a share-target list. Each row is the shareto_item layout, with an icon and
 * a title picked by row position from a fixed table of six drawable and string resources. The
 * share type given at construction decides how many rows the list shows: type 0 shows all six
 * targets and any other type shows only the first. getView is the only method that builds content.
 * getItem and getItemId return fixed values, so callers must identify a choice by its position.
 */
package com.selvenex.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvenex.monitor.R;

public class ShareToItemAdapter extends BaseAdapter
{
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private int mShareType = -1;

	public ShareToItemAdapter(Context context, int nFileType)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mShareType = nFileType;
	}

	@Override
	public int getCount()
	{
    	// Type 0 gives 6 rows, positions 0 to 5, which match the six cases in getView. Any other
    	// type, including the default -1, gives one row at position 0.
    	return (0 == mShareType ? 6 : 1); 
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
        if (null == convertView) 
        {
        	convertView = mInflater.inflate(R.layout.shareto_item, null);
        }

        // A new holder is built, and the icon and title views are looked up, on every call,
        // whether the row was just inflated or recycled.
        holder = new ViewHolder();
        holder.mIcon = (ImageView) convertView.findViewById(R.id.shareto_share_item_icon);
        holder.mTitle = (TextView) convertView.findViewById(R.id.shareto_share_item_title);
        
        int iImgID = 0;
        String strTitle = "";
        switch (position) 
        {
        	case 0:
        		iImgID = R.drawable.logo_wechat;
        		strTitle = mContext.getString(R.string.share_item_weixin_title);
        		break;
        	case 1:
        		iImgID = R.drawable.logo_qq;
        		strTitle = mContext.getString(R.string.share_item_qq_title);
        		break;
        	case 2:
        		iImgID = R.drawable.logo_wechatmoments;
        		strTitle = mContext.getString(R.string.share_item_pyq_title);
        		break;
        	case 3:
        		iImgID = R.drawable.logo_sinaweibo;
        		strTitle = mContext.getString(R.string.share_item_xinlang_title);
        		break;
        	case 4:
        		iImgID = R.drawable.logo_tencentweibo;
        		strTitle = mContext.getString(R.string.share_item_tengxun_title);
        		break;
        	case 5:
        		iImgID = R.drawable.logo_qzone;
        		strTitle = mContext.getString(R.string.share_item_kongjian_title);
        		break;
        	// Positions outside 0 to 5 return no view, but getCount never asks for more than 6
        	// rows.
        	default:
        		return null;
        }
        // The icon is set as the view's background resource, not as its image source.
        holder.mIcon.setBackgroundResource(iImgID);
        holder.mTitle.setText(strTitle);
        convertView.setTag(holder);
        
		return convertView;
	}

	public final class ViewHolder
	{
		public ImageView  mIcon = null;
		public TextView mTitle = null;
	}
}
