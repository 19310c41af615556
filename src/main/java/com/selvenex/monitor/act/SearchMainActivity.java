/*
 * Offers the ways to add a camera: a LAN search that opens CameraSearchActivity only when
 * Common.getConnectedType returns 1, a code scan through CaptureActivity, and four links that open
 * AddDeviceGuideActivity with different scanType extras. A scanned value is cut to its last path
 * segment and offered for renaming. It is then bound by a BindAsyncTask that shares this
 * activity's progress dialog and handler. The task reports back through the handler with an error
 * code in arg1, which processBindResp turns into a toast or a dialog. Cancelling the progress
 * dialog cancels the running task. onCreate builds both the dialog and the handler before any
 * click can start a task.
 */
package com.selvenex.monitor.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.code.CaptureActivity;
import com.selvenex.monitor.R;
import com.selvenex.monitor.asyncTask.BindAsyncTask;
import com.selvenex.monitor.struct.CameraInfo;
import com.selvenex.monitor.struct.EventCode;
import com.selvenex.monitor.struct.RetCode;
import com.selvenex.monitor.tools.Common;

public class SearchMainActivity extends SherlockActivity implements View.OnClickListener,
                                                                    DialogInterface.OnCancelListener {
    /**
     * Request code matched in onActivityResult to pick out the scanner's result from any other.
     */
    private static final int Request_Code_For_CaptureActivity = 1;
    private RelativeLayout mSearchLayout = null;
    private RelativeLayout mScanCodeLayout = null;
    /**
     * Holds only the most recently started bind task, so onCancel can stop it; each confirmed
     * rename replaces the reference.
     */
    private BindAsyncTask mBindTask = null;
    /**
     * Built once in initUI and handed to every BindAsyncTask; its cancel listener is this
     * activity, which is how a user cancel reaches the task.
     */
    private ProgressDialog mWaitingDlg = null;
    /**
     * Built on the UI thread in initEventHandler, so bind results posted by the task are processed
     * on that thread.
     */
    private Handler mEventHandler = null;

    private TextView mAddPCCameraTv = null;
   
    private TextView mAddCameraTv = null;
    private TextView mAddMobileCameraTv = null;    
    private TextView mAddNVRCameraTv = null;
  
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is already in effect when the layout is
        // inflated.
        setTheme(R.style.Sherlock___Theme_DarkActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_main);
        MonitorApp.app().addActivity(this);
        initUI();
        initEventHandler();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = true;
        switch(item.getItemId()){
            // The up arrow enabled in initUI simply closes this screen.
            case android.R.id.home:
                finish();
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
            actionBar.setTitle(this.getString(R.string.camera_search_title));
        }

        // The null checks keep a repeated call from rebinding the two layouts; the four text views
        // below are looked up and rebound every time.
        if(null == mSearchLayout){
            mSearchLayout = (RelativeLayout) this.findViewById(R.id.search_main_lan_sub_layout);
            mSearchLayout.setOnClickListener(this);
        }

        if(null == mScanCodeLayout){
            mScanCodeLayout = (RelativeLayout) this.findViewById(R.id.search_main_code_sub_layout);
            mScanCodeLayout.setOnClickListener(this);           
        }

        mAddPCCameraTv = (TextView)findViewById(R.id.search_main_add_pc_textview);
        mAddPCCameraTv.setOnClickListener(this);
        
        mAddCameraTv = (TextView)findViewById(R.id.search_main_add_camera_textview);
        mAddCameraTv.setOnClickListener(this);    
        
        mAddMobileCameraTv = (TextView)findViewById(R.id.search_main_add_mobile_textview);
        mAddMobileCameraTv.setOnClickListener(this);    
        
        mAddNVRCameraTv = (TextView)findViewById(R.id.search_main_add_nvr_textview);
        mAddNVRCameraTv.setOnClickListener(this);           
        
        // No title and an empty message; setCanceledOnTouchOutside(false) leaves the back key as
        // the only way to cancel, which calls onCancel.
        if(null == mWaitingDlg){
            mWaitingDlg = new ProgressDialog(this);
            mWaitingDlg.setTitle(null);
            mWaitingDlg.setMessage("");
            mWaitingDlg.setCanceledOnTouchOutside(false);
            mWaitingDlg.setOnCancelListener(this);
        }
    }


    private void initEventHandler(){
        if(null == mEventHandler){
            // A Handler created without a Looper argument binds to the creating thread's looper,
            // here the main thread because onCreate calls this.
            mEventHandler = new Handler(){

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch(msg.what){
                        // bind response from BindAsyncTask
                        case EventCode.BIND_CAMERA_CODE:
                            processBindResp(msg.arg1);
                            break;
                        default:
                            break;
                    }
                }

            };
        }
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.search_main_lan_sub_layout:{            	
                // LAN search needs a Wi-Fi connection (type 1)
                if(1 != Common.getConnectedType(this)){
                    new AlertDialog.Builder(this)
                                    .setTitle(null)
                                    .setMessage(this.getString(R.string.search_main_network_type_error))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.common_ok,null)
                                    .show();
                }else{
                    Intent intent = new Intent();
                    intent.setClass(this, CameraSearchActivity.class);
                    this.startActivity(intent);
                }
                break;
            }
            case R.id.search_main_code_sub_layout:{
                // Asks PackageManager whether this package holds the CAMERA permission; without it
                // the scanner is not started and only a toast appears.
                boolean bHasPermission = (this.getPackageManager().checkPermission(android.Manifest.permission.CAMERA,
                                                                                   "com.selvenex.monitor") == PackageManager.PERMISSION_GRANTED);
                if(bHasPermission){
                    Intent intent = new Intent(this,CaptureActivity.class);
                    // The scan result comes back to onActivityResult under
                    // Request_Code_For_CaptureActivity.
                    this.startActivityForResult(intent, Request_Code_For_CaptureActivity);
                }else{
                    Toast.makeText(this, this.getString(R.string.common_use_camera_failure), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Each of the four text views opens the same guide activity and differs only in the
            // scanType extra it passes (0, 2, 1 and 3 below).
            case R.id.search_main_add_pc_textview:{
                Intent intent = new Intent();
                intent.setClass(this, AddDeviceGuideActivity.class); 
                intent.putExtra("scanType", 0);
                this.startActivity(intent);
                break;            	
            }  
            
            case R.id.search_main_add_camera_textview:{
                Intent intent = new Intent();
                intent.setClass(this, AddDeviceGuideActivity.class); 
                intent.putExtra("scanType", 2);
                this.startActivity(intent);
                break;            	
            }  

          case R.id.search_main_add_mobile_textview:{
              Intent intent = new Intent();
              intent.setClass(this, AddDeviceGuideActivity.class); 
              intent.putExtra("scanType", 1);
              this.startActivity(intent);
              break;            	
          }            

          case R.id.search_main_add_nvr_textview:{
              Intent intent = new Intent();
              intent.setClass(this, AddDeviceGuideActivity.class); 
              intent.putExtra("scanType", 3);
              this.startActivity(intent);
              break;            	
          }  

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case Request_Code_For_CaptureActivity:{
                // Runs for any result code; a cancelled scan brings no data and is ignored like an
                // empty one.
                String       strUID   = (null == data) ? null : data.getStringExtra("content");
                if((null == strUID) || (0 == strUID.length())){
                    return;
                }

                // Keeps only the text after the last slash: "a/b/XYZ" becomes "XYZ", and a value
                // with no slash is kept whole. A value ending in a slash becomes an empty string
                // here, after the emptiness check above has already passed.
                int nIndex = strUID.lastIndexOf("/");
                if(-1 != nIndex){
                    strUID = strUID.substring(nIndex + 1, strUID.length());
                }
                final CameraInfo camera = new CameraInfo();
                camera.mstrUID   = strUID;
                // The UID doubles as the default title, so an empty rename still gives the camera
                // a name.
                camera.mstrTitle = strUID;

                // Declared final so the OK listener can read the edited text when the button is
                // pressed.
                final EditText editor = new EditText(this);
                editor.setText(camera.mstrTitle);

                new AlertDialog.Builder(this)
                .setTitle(null)
                .setMessage(this.getString(R.string.camera_bind_title_edit_hint))
                .setView(editor)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener () {
                    public void onClick(DialogInterface dialog, int which) {
                        String strInputTitle = editor.getText().toString();
                        // Empty input falls back to the UID title set above.
                        if((null == strInputTitle) || (0 == strInputTitle.length())){
                            strInputTitle = camera.mstrTitle;
                        }
                        camera.mstrTitle = strInputTitle;
                        // A new task is built for each OK because an AsyncTask can only be
                        // executed once. It reuses the shared dialog and handler, and its result
                        // arrives later as a BIND_CAMERA_CODE message.
                        mBindTask = new BindAsyncTask(SearchMainActivity.this,mWaitingDlg,mEventHandler);
                        mBindTask.execute(new CameraInfo[]{ camera });
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .show();
            }
        }
        // super is called for every request code, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Skips a task that is already cancelled; cancel(true) also allows the worker thread to be
        // interrupted.
        if((null != mBindTask) && (!mBindTask.isCancelled())){
            mBindTask.cancel(true);
        }
    }


    /**
     * err is arg1 of the BIND_CAMERA_CODE message, a RetCode value chosen by the bind task.
     */
    private void processBindResp(int err){

        switch(err){
            case RetCode.RET_API_NO_ERR:

                Toast.makeText(this, this.getString(R.string.camera_bind_success_tip), Toast.LENGTH_SHORT).show();
                break;
            // This dialog cannot be dismissed except through OK, which opens LoginActivity.
            case RetCode.RET_API_BIND_MAX_SIZE:
                new AlertDialog.Builder(this)
                                .setTitle(null)
                                .setMessage(this.getString(R.string.camera_bind_size_max))
                                .setCancelable(false)
                                .setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setClass(SearchMainActivity.this, LoginActivity.class);
                                        SearchMainActivity.this.startActivity(intent);
                                    }
                                })
                                .show();
                break;
            case RetCode.RET_API_DEVICE_BOUND:
                new AlertDialog.Builder(this)
                                .setTitle(null)
                                .setMessage(this.getString(R.string.camera_bind_bound_tip))
                                .setCancelable(false)
                                .setPositiveButton(R.string.common_ok,null)
                                .show();
                break;
            // Any other code, including unknown ones, gets the generic failure toast.
            default:
                Toast.makeText(this, this.getString(R.string.camera_bind_failure_tip), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
