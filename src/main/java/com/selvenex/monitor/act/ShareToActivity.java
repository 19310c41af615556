/*
 * Shows a thumbnail of the photo or video named by the "file" and "type" extras and lets the user
 * type a description and pick a share target from a grid. The thumbnail is rebuilt on every
 * onResume. It is sized to a fixed width and to a normal or wide height, taken from the camera
 * info that CameraFrameActivity holds. A grid tap stores the description, then its position picks
 * one of six share methods. Each one checks that the target app's package is installed, hands the
 * file path to ShareSDK and finishes the activity; most replace an empty description with a stock
 * text first.
 */
package com.selvenex.monitor.act;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.selvenex.monitor.R;
import com.selvenex.monitor.adapter.ShareToItemAdapter;
import com.selvenex.monitor.struct.CameraInfo;
import com.selvenex.monitor.tools.Common;

import java.util.HashMap;

public class ShareToActivity extends SherlockActivity implements AdapterView.OnItemClickListener,
                                                               PlatformActionListener {

    private static final short ACTION_SINAWEIBO   = 5;
    private static final short ACTION_QZONE       = 6;
    private static final short ACTION_TENCENTWEIBO= 7;

    /**
     * Read from the "type" extra in onCreate and also passed to ShareToItemAdapter, which builds
     * the grid items.
     */
    private int    mFileType      = 0;
    private String mstrFilePath   = null;
    private ImageView mThumbImg   = null;
    private EditText mDesrcEdit   = null;
    private GridView mShareItemGrid           = null;
    private ShareToItemAdapter mAdapter       = null;
    /**
     * Refilled from the description box on each grid tap; most share methods replace an empty
     * value with R.string.show_content before using it.
     */
    private String      mstrShareContent      = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Sherlock___Theme_DarkActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareto);
        MonitorApp.app().addActivity(this);
        mFileType = this.getIntent().getIntExtra("type",0);
        // The same path feeds the thumbnail and is the image path in every share.
        mstrFilePath = this.getIntent().getStringExtra("file");
        initUI();
    }

    @Override
    protected void onResume() {
        // type 0 is a photo, anything else a video
        if(mFileType == 0){
            setThumbImage();
        }else{
            setVideoThumbImg();
        }
        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = true;
        switch(item.getItemId()){
            case android.R.id.home:
                this.finish();
                bRet =false;
                break;
            default:
                bRet = super.onOptionsItemSelected(item);
                break;
        }
        return bRet;
    }


    private void initUI(){
        ActionBar actionBar = getSupportActionBar();
        if(null != actionBar){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(this.getString(R.string.share_title));
        }
        if(null == mThumbImg){
            mThumbImg = (ImageView) this.findViewById(R.id.shareto_image_view);
           
        }

        if(null == mDesrcEdit){
            mDesrcEdit = (EditText) this.findViewById(R.id.shareto_desc_edit);
            mDesrcEdit.clearFocus();
        }

        if(null == mAdapter){
            // Created before the grid lookup because the grid attaches it straight away.
            mAdapter = new ShareToItemAdapter(this,mFileType);
        }

        if(null == mShareItemGrid){
            mShareItemGrid = (GridView) this.findViewById(R.id.shareto_share_target_gridview);
            mShareItemGrid.setAdapter(mAdapter);
            mShareItemGrid.setOnItemClickListener(this);
        }
    }

    private void setThumbImage(){
        int nCameraHeight = CameraInfo.DEFAULT_HEIGHT;
        // Width is always DEFAULT_WIDTH; the height is WIDE_HEIGHT only when the static camera
        // info has mWideScreent equal to 1, otherwise DEFAULT_HEIGHT.
        CameraInfo camera = CameraFrameActivity.getCameraInfo();
        if(1 == camera.mWideScreent){
            nCameraHeight = CameraInfo.WIDE_HEIGHT;
        }

        // Decodes only when the view exists and the path is non-empty; otherwise the view keeps
        // whatever it showed before.
        if( (null != mThumbImg) && (mstrFilePath.length() > 0)){
            Bitmap bmpThumb = this.getImageThumbnail(mstrFilePath, CameraInfo.DEFAULT_WIDTH, nCameraHeight);
            mThumbImg.setImageBitmap(bmpThumb);
        }
    }




    private void setVideoThumbImg(){
        int nCameraHeight = CameraInfo.DEFAULT_HEIGHT;
        CameraInfo camera = CameraFrameActivity.getCameraInfo();
        if(1 == camera.mWideScreent){
            nCameraHeight = CameraInfo.WIDE_HEIGHT;
        }
        if((null != mThumbImg) && (mstrFilePath.length() > 0)){
            // MINI_KIND asks the platform for a small frame from the video, which is then cropped
            // to the target size.
            Bitmap bmpThumb = this.getVideoThumbnail(mstrFilePath,CameraInfo.DEFAULT_WIDTH,nCameraHeight, MediaStore.Video.Thumbnails.MINI_KIND);
            mThumbImg.setImageBitmap(bmpThumb);
        }
    }

    private Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills outWidth and outHeight without allocating pixels; the bitmap it
        // returns is null and is overwritten below.
        options.inJustDecodeBounds = true;

        bitmap = BitmapFactory.decodeFile(imagePath,options);
        
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;

        // The smaller ratio is used so that neither side drops below the target. For a 1280x960
        // file and a 320x180 target, beWidth is 4 and beHeight is 5, so be is 4 and the decode
        // gives 320x240, which is later cropped to 320x180.
        int beWidth  = w / width;
        int beHeight = h / height;
        int be;
        if( beWidth < beHeight ) {
            be = beWidth;
        }else {
            be = beHeight;
        }
        
        // A file smaller than the target on either side gives a ratio of 0, so it is decoded at
        // full size.
        if (be <= 0) {
            be = 1;
        }
        
        options.inSampleSize = be;

        bitmap = BitmapFactory.decodeFile(imagePath, options);
        // extractThumbnail scales and centre-crops to exactly width by height;
        // OPTIONS_RECYCLE_INPUT frees the intermediate decoded bitmap.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, 
            ThumbnailUtils.OPTIONS_RECYCLE_INPUT); 
        return bitmap;
    }
    
    private Bitmap getVideoThumbnail(String videoPath, int width, int height,
            int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
    

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Read on every tap; the positions below must match the item order that ShareToItemAdapter
        // uses.
        mstrShareContent = mDesrcEdit.getText().toString();
        if(null == mstrShareContent){
            mstrShareContent = "";
        }

        switch(position){
            case 0:
                this.clickShareToWeiXin();
                break;
            case 1:
                this.clickShareToQQ();
                break;
            case 2:
                this.clickShareToWeiXinQuan();
                break;
            case 3:
                this.clickShareToSinaWeibo();
                break;
            case 4:
                this.clickSharetToTuncentWeibo();
                break;
            case 5:
                this.clickShareToQZone();
                break;
            // Positions beyond 5 are ignored.
            default:
                break;
        }
    }

    private void clickShareToSinaWeibo(){
        // A missing app only shows a toast and leaves the activity open, so another target can be
        // chosen.
        if( !Common.findInstalledApp(this,"com.sina.weibo") ){
            Toast.makeText(this,this.getString(R.string.share_not_install_weibo), Toast.LENGTH_SHORT).show();
        }else{
            Platform.ShareParams sp = new SinaWeibo.ShareParams();
            if(null == mstrShareContent || mstrShareContent.isEmpty()){
                mstrShareContent = getString(R.string.show_content);
            }
            sp.text          = mstrShareContent;
            sp.imagePath     = mstrFilePath;
            // This is the only share method that registers this activity as the listener, and the
            // listener callbacks below are empty.
            final Platform weibo = ShareSDK.getPlatform(this, "SinaWeibo");
            weibo.setPlatformActionListener(this);
            weibo.share(sp);
            // The activity closes as soon as share() returns; the outcome is not waited for.
            this.finish();

        }
    }
    private void clickSharetToTuncentWeibo(){
    	if( !Common.findInstalledApp(this,"com.tencent.WBlog") ){
            Toast.makeText(this,this.getString(R.string.share_not_install_txweibo), Toast.LENGTH_SHORT).show();
        }else{
        		Platform.ShareParams sp = new SinaWeibo.ShareParams();
        		if(null == mstrShareContent || mstrShareContent.isEmpty()){
        			mstrShareContent = getString(R.string.show_content);
        		}
        		sp.text          = mstrShareContent;
        		sp.imagePath     = mstrFilePath;
        	
            Platform weibo = ShareSDK.getPlatform(this, "TencentWeibo");
            weibo.share(sp);
            // The success toast is shown as soon as share() returns, not from a completion
            // callback.
            Toast.makeText(this,this.getString(R.string.share_success), Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }
    private void clickShareToQZone(){
        if( !Common.findInstalledApp(this,"com.tencent.mobileqq") ){
            Toast.makeText(this,this.getString(R.string.share_not_install_qq), Toast.LENGTH_SHORT).show();
        }else{
            QZone.ShareParams qqsp = new QZone.ShareParams();
            // Besides the text and image, this target also gets a title, a link from
            // R.string.download_url and a site name.
            qqsp.title    = this.getString(R.string.app_name);
            qqsp.setTitleUrl(getString(R.string.download_url));
            if(null == mstrShareContent || mstrShareContent.isEmpty()){
                mstrShareContent = getString(R.string.show_content);
            }
            qqsp.text     = mstrShareContent;
            qqsp.setShareType(1);
            qqsp.setShareType(2);            
            qqsp.setImagePath(mstrFilePath);
            qqsp.setSite(getString(R.string.app_name));
            
            Platform qqs = ShareSDK.getPlatform(QZone.NAME);
            qqs.share(qqsp);
            this.finish();
        }
    }
    private void clickShareToQQ(){
        if( !Common.findInstalledApp(this,"com.tencent.mobileqq") ){
            Toast.makeText(this,this.getString(R.string.share_not_install_qq), Toast.LENGTH_SHORT).show();
        }else{
            // Only the title and the image path are set here; the typed description is not used
            // for this target.
            QQ.ShareParams qqsp = new QQ.ShareParams();
            qqsp.title    = this.getString(R.string.app_name);
            qqsp.setShareType(2);
            qqsp.setImagePath(mstrFilePath);
            Platform qqs = ShareSDK.getPlatform(QQ.NAME);
            qqs.share(qqsp);
            this.finish();
        }
    }
    private void clickShareToWeiXin(){
        if( !Common.findInstalledApp(this,"com.tencent.mm") ){
            Toast.makeText(this,this.getString(R.string.share_not_install_wx), Toast.LENGTH_SHORT).show();
        }else{
            // Platforms are looked up by name strings here and in the next method, and share
            // params use the generic setters.
            Platform plat = ShareSDK.getPlatform("Wechat");
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(this.getString(R.string.app_name));
            if(null == mstrShareContent || mstrShareContent.isEmpty()){
                mstrShareContent = getString(R.string.show_content);
            }
            sp.setText(mstrShareContent);
            sp.setShareType(1);
            sp.setShareType(2);
            sp.setImagePath(mstrFilePath);
            plat.share(sp);
            this.finish();
        }
    }
    private void clickShareToWeiXinQuan(){
        if( !Common.findInstalledApp(this,"com.tencent.mm") ){
            Toast.makeText(this,this.getString(R.string.share_not_install_wx), Toast.LENGTH_SHORT).show();
        }else {
            Platform plat = ShareSDK.getPlatform("WechatMoments");
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(this.getString(R.string.app_name));
            if(null == mstrShareContent || mstrShareContent.isEmpty()){
                mstrShareContent = getString(R.string.show_content);
            }
            sp.setText(mstrShareContent);
            sp.setShareType(1);
            sp.setShareType(2);
            sp.setImagePath(mstrFilePath);
            plat.share(sp);
            this.finish();
        }
    }

    /**
     * All three ShareSDK callbacks are empty, so share results and errors are dropped.
     */
    @Override
    public void onCancel(Platform platform, int action) {

    }

    @Override
    public void onComplete(Platform platform, int action,
            HashMap<String, Object> res) {

    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {

    }
}
