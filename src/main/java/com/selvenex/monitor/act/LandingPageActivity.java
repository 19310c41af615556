/*
 * Shows a first-run introduction or skips straight to HomeActivity, depending on the stored
 * mbFirstLogin flag. On first run a JazzyViewPager pages through four full-screen images with a
 * circle indicator. The start button, made visible when the last page is built, clears the flag,
 * saves the configuration and opens HomeActivity. Both paths to HomeActivity finish this screen.
 */
package com.selvenex.monitor.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.selvenex.monitor.R;
import com.selvenex.monitor.jazzyviewpager.JazzyViewPager;
import com.selvenex.monitor.jazzyviewpager.JazzyViewPager.TransitionEffect;
import com.selvenex.monitor.jazzyviewpager.OutlineContainer;
import com.selvenex.monitor.struct.ConfigMgr;
import com.selvenex.monitor.struct.LocaleConfiguration;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class LandingPageActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Kept after onCreate because onClick changes and writes back this same object.
	 */
	private LocaleConfiguration mConfiguration  = null;
	private JazzyViewPager   mJazzy      = null;
	private PageIndicator    mIndicator  = null;
	private Button           mStartBtn   = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		setContentView(R.layout.activity_landing_page);
		// 设置全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN  
				,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 将activity添加到应用程序集合中
		MonitorApp.app().addActivity(this);
		// 从文件中读取环境变量
		mConfiguration = new LocaleConfiguration();
		ConfigMgr.readConfiguration(this, mConfiguration);
		
		// 判断是否由首次应用
		if(mConfiguration.mbFirstLogin){
			// 初始化UI
			initUI();
		}
		else{
			// 跳转到主界面
			Intent intent = new Intent();
			// Returning users bypass initUI, leaving the pager, indicator and button unset, and
			// this screen is finished so Back from HomeActivity does not land here.
			intent.setClass(this, HomeActivity.class);  
			startActivity(intent);
			
			// 关闭此界面
			finish();
		}
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key release: it finishes the screen and then ends the whole process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.exit(0);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI(){
		// 初始化开启按钮
		mStartBtn = (Button)findViewById(R.id.landing_page_start_btn);
		mStartBtn.setOnClickListener(this);
		
		// 创建存储图片的适配器
		setupJazziness(TransitionEffect.Standard);
		
		// 获取指示器
		mIndicator = (CirclePageIndicator)findViewById(R.id.landing_page_indicator);
		// setupJazziness has to run first, since the indicator is bound to mJazzy and its adapter.
		mIndicator.setViewPager(mJazzy);
	}
	
	/**
	 * 设置图片自定义滚动方式
	 * @param effect 滚动类型
	 */
	private void setupJazziness(TransitionEffect effect){
		// 获取视图滚动区域
		mJazzy = (JazzyViewPager)findViewById(R.id.landing_page_viewpage);
		
        mJazzy.setTransitionEffect(effect);  
        mJazzy.setAdapter(new LandingPageAdapter()); 
        // A zero margin keeps the images edge to edge between pages.
        mJazzy.setPageMargin(0);
	}
	
	/**
	 * 响应用户点击开始按钮请求
	 */
	@Override
	public void onClick(View v) {
		// 记录已不是首次登录
		mConfiguration.mbFirstLogin = false;
		// Written before HomeActivity starts, so the next launch takes the skip path in onCreate.
		ConfigMgr.writeConfiguration(this, mConfiguration);
		
		// 开启主界面
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);  
		startActivity(intent);
		
		// 关闭此界面
		finish();
	}
	
	/**
	 * 开机画面图片适配器
	 */
	private class LandingPageAdapter extends PagerAdapter {

        /**
         * Positions 0 to 2 show images 1 to 3 and any other position falls to the last image;
         * getCount returns 4, so only position 3 reaches the default branch. Each view is
         * registered with setObjectForPosition so destroyItem can find it again by position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position){ 
            // 界面滚动
            Object obj = null;
            switch(position){
            	case 0:
            		ImageView image0 = new ImageView(LandingPageActivity.this);
            		image0.setImageResource(R.drawable.landing_page_1);
            		image0.setScaleType((ImageView.ScaleType.FIT_XY));
            		container.addView(image0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            		mJazzy.setObjectForPosition(image0, position);
            		obj = image0;
            		break;
            	case 1:
            		ImageView image1 = new ImageView(LandingPageActivity.this);
            		image1.setImageResource(R.drawable.landing_page_2);
            		image1.setScaleType((ImageView.ScaleType.FIT_XY));
            		container.addView(image1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            		mJazzy.setObjectForPosition(image1, position);
            		obj = image1;
            		break;
            	case 2:
            		ImageView image2 = new ImageView(LandingPageActivity.this);
            		image2.setImageResource(R.drawable.landing_page_3);
            		image2.setScaleType((ImageView.ScaleType.FIT_XY));
            		container.addView(image2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            		mJazzy.setObjectForPosition(image2, position);
            		obj = image2;
            		break;
            	// The start button becomes visible when the pager builds this page, which need not
            	// be the moment it appears on screen, and nothing hides it again.
            	default:
            		// 滚动到界面显示开启按钮
            		mStartBtn.setVisibility(View.VISIBLE);
            		
            		ImageView image3 = new ImageView(LandingPageActivity.this);
            		image3.setImageResource(R.drawable.landing_page_4);
            		image3.setScaleType((ImageView.ScaleType.FIT_XY));
            		container.addView(image3, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            		mJazzy.setObjectForPosition(image3, position);
            		obj = image3;
            		break;
            }
            
            return obj;  
        }  
  
        @Override  
        public void destroyItem(ViewGroup container, int position,Object obj){
        	// The view is looked up by position through the registration made in instantiateItem,
        	// not taken from obj.
        	View view = mJazzy.findViewFromObject(position);
        	container.removeView(view);
        }

        @Override  
        public int getCount() {  
            // Must match the switch above: a larger count without a new case would repeat the last
            // image.
            return 4;  
        }  

        @Override  
        public boolean isViewFromObject(View view, Object obj) {  
        	// When a page view is an OutlineContainer, the page object is its first child, so that
        	// child is compared instead.
        	if (view instanceof OutlineContainer) {  
                return ((OutlineContainer) view).getChildAt(0) == obj;  
            } else {  
                return view == obj;  
            }
        }
    }  
}
