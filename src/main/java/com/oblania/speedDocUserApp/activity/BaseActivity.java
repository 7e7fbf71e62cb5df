/*
 * Base screen that all app activities extend: onCreate inflates the subclass layout when
 * getLayoutId is positive, binds the shared header views and wires the back arrow to finish(). It
 * then runs the initViews, initData and initListeners hooks in that order, and registers the
 * activity in a static list that finishAll walks and onDestroy prunes. It also offers helpers the
 * subclasses share: network requests tied to the activity, a lazily created loading dialog, a
 * camera/album picker popup whose results come back with request codes 1 and 0, audio recording
 * that posts to a MessageHandler, and list empty views.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.byl.imageselector.MultiImageSelectorActivity;
import com.d.a.g.l;
import com.oblania.speedDocUserApp.Constants;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.net.HttpClient;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.AudioRecorder;
import com.oblania.speedDocUserApp.util.LoadingDialog;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity{

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**存放所有Activity的栈*/
    private static final List<BaseActivity> activityStack = new LinkedList<BaseActivity>();

    /**
     * This and the other header views stay null when getLayoutId is not positive or the layout has
     * no view with that id.
     */
    protected TextView titleView;
    
    protected ImageView rightImageView;
    
    protected ImageView backButton;
    
    protected TextView rightTextView;
    
    protected LoadingDialog loadingDialog;

    private PopupWindow photoPopup;

    private TextView photographView;

    private TextView albumsView;

    private LinearLayout cancelView;

    /**
     * Filled in lazily by showPhotoPopup when empty; camera output goes into its "imgs" subfolder.
     */
    protected String photoSaveDir;

    /**
     * Reset on every camera tap, so a subclass can rebuild the captured file path as photoSaveDir
     * + "/imgs/" + photoFileName when the request-code-1 result arrives.
     */
    protected String photoFileName;

    /**
     * This and maxSelectCount are forwarded to the album selector as the "select_count_mode" and
     * "max_select_count" extras.
     */
    protected int selectCountMode;

    protected int maxSelectCount;

    public static final int MODE_NORMAL = 0;

    public static final int MODE_SINGLE = 1;

    public static final int MODE_MULTI = 2;

    public static final int MODE_OTHER = 3;
    
    private long loadStartTime;

    /**
     * Neither audioRecorder nor messageHandler is created here; a subclass must assign both before
     * calling startRecording.
     */
    protected AudioRecorder audioRecorder;

    protected MessageHandler messageHandler;

    /**
     * A value of zero or less skips setContentView and the header binding; the init hooks still
     * run.
     */
    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	loadStartTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        LogUtils.info(TAG, "加载时间："+(System.currentTimeMillis()-loadStartTime)+"    4+535");
    	if (getLayoutId() > 0){
    		setContentView(getLayoutId());
    		titleView = findView(R.id.head_view_title);
    		rightImageView = findView(R.id.head_view_right_img);
    		backButton = findView(R.id.head_view_back);
    		rightTextView = findView(R.id.head_view_right_text);
    		if (backButton !=null){
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
    	}
        
    	// initViews runs before initData because subclasses fill their views with data inside
    	// initData, as BookingActivity does.
    	initViews();
        initData();
        initListeners();
        
        // Only reached if all three hooks return normally, so an activity whose hook throws is
        // never listed.
        synchronized (activityStack){
        	activityStack.add(this);
        }
    }
    
    @Override
    protected void onResume() {
		super.onResume();

	}

	/**
	 * Finishes every registered activity and, when killProcess is true, releases the HttpClient
	 * singleton before killing the process.
	 */
	public void finishAll(boolean killProcess){
		List<BaseActivity> activities;
    	synchronized (activityStack) {
    		// Copying under the lock means the lock isn't held while finish() runs, and removals
    		// made by onDestroy can't disturb the loop.
    		activities = new LinkedList<>(activityStack);
		}
		for (BaseActivity activity : activities) {
			activity.finish();
		}
		//退出应用程序
		if (killProcess) {
			HttpClient.getInstance().release();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Asks HttpClient to cancel work tied to this activity before the activity leaves the
        // stack.
        HttpClient.getInstance().cancel(this);
        
        synchronized (activityStack){
        	activityStack.remove(this);
        }
    }
    
    /**
     * Turns the right header text into a red label with a transparent background and 10dp by 5dp
     * padding, hiding the right image; both header views must exist in the layout.
     */
    protected void showTypeTitle(@DrawableRes int icon, @StringRes int label){
        ResUtils.getDrawable(icon);
        rightTextView.setText(label);
        rightTextView.setBackgroundResource(android.R.color.transparent);
        rightImageView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setTextColor(ResUtils.getColor(R.color.red_FF2D55));
        rightTextView.setPadding(ResUtils.dpToPx(10), ResUtils.dpToPx(5), ResUtils.dpToPx(10), ResUtils.dpToPx(5));
    }
    
    /**
     * Passes this activity to request.b before queuing the request; `what` is handed back to every
     * callback so one callback can tell calls apart (BookingActivity uses 60).
     */
    public <T> void sendRequest(int what,l<T> request, ResponseCallback<T> callback){
        request.b(this);
        HttpClient.getInstance().request(what, request, callback);
    }

    @SuppressWarnings("unchecked")
	public <T extends View> T findView(int resId){
        return (T) findViewById(resId);
    }
    
    protected void showLoadingText(String msg){
    	// One LoadingDialog is created per activity and reused; each call builds a new dialog from
    	// it with the given text.
    	if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
		loadingDialog.createDialog(msg).show();
	}
    
    protected void showLoadingRes(@StringRes int resId, boolean cancelable){
    	if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
		loadingDialog.createDialogWithResId(resId, cancelable).show();
	}
    
    /**
     * Does nothing if no loading dialog was ever created.
     */
    protected void dismissLoading(){
        if (loadingDialog!=null) {
            loadingDialog.dismiss();
        }
	}

    /**
     * The popup is inflated once and cached; its display settings are reapplied on every call
     * before it is shown full-screen, centered over the given view.
     */
    protected void showPhotoPopup(View view) {
        if (TextUtils.isEmpty(photoSaveDir)) {
            photoSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SpeedDoctorPatient";
        }
        if (photoPopup == null) {
            View contentView = View.inflate(this, R.layout.pop_select_photo, null);
            photoPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            initPopupViews(contentView);
        }
        photoPopup.setAnimationStyle(android.R.style.Animation_InputMethod);
        photoPopup.setFocusable(true);
        photoPopup.setOutsideTouchable(true);
        // A non-null background drawable lets the PopupWindow react to outside touches and the
        // back key.
        photoPopup.setBackgroundDrawable(new BitmapDrawable());
        photoPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        photoPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Binds the three popup buttons; each dismisses the popup before doing its own work.
     */
    private void initPopupViews(View contentView) {
        photographView = contentView.findViewById(R.id.photograph);
        albumsView = contentView.findViewById(R.id.albums);
        cancelView = contentView.findViewById(R.id.cancel);
        photographView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPopup.dismiss();
                // A fresh name built from the current millis, e.g. "1234567890123.png", so earlier
                // captures are not overwritten.
                photoFileName = String.valueOf(System.currentTimeMillis()) + ".png";
                File file = new File(photoSaveDir + "/imgs");
                // The mkdirs result is only logged; the camera intent is launched even if the
                // folder could not be created.
                if (!file.exists()) {
                    boolean create = file.mkdirs();
                    LogUtils.info(TAG, "路径是否创建成功->" + create);
                }
                LogUtils.info(TAG, "路径名称：" + file.getAbsolutePath() + "   photoSavePath:" + photoSaveDir);
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                Uri uri = Uri.fromFile(new File(file, photoFileName));
                intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Camera results return with request code 1, album picks with request code 0;
                // subclasses tell them apart in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        albumsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPopup.dismiss();
                Intent intent = new Intent(BaseActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra("max_select_count", maxSelectCount);
                intent.putExtra("select_count_mode", selectCountMode);
                startActivityForResult(intent, 0);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPopup.dismiss();
            }
        });
    }

    /**
     * Delivers messages to a MessageListener only while the activity it was built for is still
     * alive. The weak reference keeps queued messages from holding the activity, and setListener
     * must be called before any message arrives.
     */
    public static class MessageHandler extends Handler {

        private final WeakReference<? extends BaseActivity> activityRef;
        private MessageListener listener;

        public MessageHandler(BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
// 在此处理handler
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                this.listener.onMessage(msg);
            }
        }

        public void setListener(MessageListener listener) {
            this.listener = listener;
        }

        public interface MessageListener {
            public void onMessage(Message msg);
        }
    }
    /**
     * Starts the recorder, then posts an empty message with the given id; if start throws an
     * IOException, the trace is printed and no message is sent.
     */
    public void startRecording(int messageId){
        try {
            audioRecorder.start();
            messageHandler.sendEmptyMessage(messageId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        try {
            audioRecorder.stop();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends folderName directly to Constants.SD_USER_DIR, so any separator must come from one of
     * them. The absolute path is returned whether or not mkdirs succeeded.
     */
    public String getDirectory(String folderName){
        File file = new File(Constants.SD_USER_DIR + folderName);
        if (!file.exists()){
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public interface EmptyViewListener{
        public void onEmptyView(View view);
    }

    /**
     * Only the first call for a given ListView takes effect; later calls keep the first text and
     * listener. The empty view is added to the list's parent, which must be a ViewGroup, and the
     * ListView then toggles its visibility.
     */
    protected void showEmptyView(ListView lv, String emptyStr, final EmptyViewListener emptyViewListener) {
        View emptyView;
        if (lv.getEmptyView() == null){
            emptyView = View.inflate(this, R.layout.empty_view, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ViewGroup hostView = (ViewGroup) lv.getParent();
            hostView.addView(emptyView);
            TextView emptyText = emptyView.findViewById(R.id.empty_view_tips);
            emptyText.setText(emptyStr);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyViewListener.onEmptyView(v);
                }
            });
            lv.setEmptyView(emptyView);
        }
    }

    /**
     * Same as showEmptyView, but the text comes from a string resource.
     */
    protected void showEmptyViewRes(ListView lv, @StringRes int emptyStr, final EmptyViewListener emptyViewListener) {
        View emptyView;
        if (lv.getEmptyView() == null){
            emptyView = View.inflate(this, R.layout.empty_view, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ViewGroup hostView = (ViewGroup) lv.getParent();
            hostView.addView(emptyView);
            TextView emptyText = emptyView.findViewById(R.id.empty_view_tips);
            emptyText.setText(emptyStr);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyViewListener.onEmptyView(v);
                }
            });
            lv.setEmptyView(emptyView);
        }
    }

}
