package com.selvenex.monitor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;
import com.selvenex.monitor.R;

/**
 * The mall tab: a web page that opens the mall's home page (the address is the string setting
 * mall_home_url) and keeps the pages it links to inside this view.
 */
public class MallFragment extends SherlockFragment {
	private WebView mWebView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_mall, container, false);
		
		mWebView = (WebView)view.findViewById(R.id.mall_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getString(R.string.mall_home_url));
		
		return view;
	}
	
	/**
	 * 返回商城首页
	 */
	public void returnHomePage()
	{
		if(mWebView != null)
		{
			mWebView.loadUrl(getString(R.string.mall_home_url));
		}
	}
}
