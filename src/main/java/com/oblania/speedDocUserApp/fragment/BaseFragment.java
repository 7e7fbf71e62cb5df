/*
 * Abstract fragment base that wraps each subclass's content in a LoadingPage whose success view
 * and data loading are routed back to two abstract hooks. It also offers load-state access, the
 * status bar height, a shared progress dialog and network dispatch. The LoadingPage and
 * LoadingDialog are created lazily and kept for the fragment's lifetime. Requests sent through
 * sendRequest are cancelled through HttpClient when the view is destroyed.
 */
package com.oblania.speedDocUserApp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.d.a.g.l;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.net.HttpClient;
import com.oblania.speedDocUserApp.util.LoadingDialog;
import com.oblania.speedDocUserApp.util.ViewUtils;
import com.oblania.speedDocUserApp.widget.LoadingPage;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment {
	private static final String TAG = BaseFragment.class.getSimpleName();

	protected Context context;

	protected Intent intent;
	private LoadingDialog loadingDialog;
	private LoadingPage loadingPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is captured once here, so context stays null until onCreate has run.
		context = getActivity();
		intent = new Intent();
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The LoadingPage outlives view destruction. On a later onCreateView it is detached from
		// its old parent first, since Android rejects adding a view that already has a parent.
		if (loadingPage == null) {
			loadingPage = new LoadingPage(getActivity()) {
				@Override
				protected View createSuccessView() {
					return createContentView(inflater);
				}

				@Override
				protected void loadData() {
					BaseFragment.this.loadData();
				}
			};
		} else {
			ViewUtils.removeFromParent(loadingPage);
		}

		// Retry runs on every view creation, not only the first, so a rebuilt view goes through
		// the loading cycle again.
		refreshPage();

		return loadingPage;
	}

	protected abstract View createContentView(LayoutInflater inflater);

	protected abstract void loadData();

	public void refreshPage() {
		if (loadingPage != null) {
			loadingPage.retry();
		}
	}
	/**
	 * Only usable after onCreateView has created loadingPage.
	 */
	public void setLoadState(LoadingPage.LoadState state) {
		loadingPage.setStatus(state);
	}
	public int getLoadingStatus(){
		return loadingPage.getStatus();
	}
	public int getStatusBarHeight() {
		int result = 0;
		// If the system status_bar_height dimen is not found, getIdentifier returns 0 and the
		// method returns 0.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	/**
	 * The fragment is held weakly so queued messages do not keep it alive; once it is collected,
	 * messages are dropped. setListener must be called before any message arrives.
	 */
	public static class WeakHandler extends Handler {
		private final WeakReference<? extends BaseFragment> fragmentRef;
		private MessageListener listener;
		public interface MessageListener {
			public void onMessage(Message msg);
		}
		public WeakHandler(BaseFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			BaseFragment fragment = fragmentRef.get();
			if (fragment != null) {
				this.listener.onMessage(msg);
			}
		}
		public void setListener(MessageListener listener) {
			this.listener = listener;
		}
	}
	/**
	 * 发起网络请求
	 */
	public <T> void sendRequest(int what, l<T> request, ResponseCallback<T> listener) {
        // The fragment is handed to the request before dispatch, and onDestroyView later cancels
        // through HttpClient with this same fragment.
        request.b(this);
        HttpClient.getInstance().request(what, request, listener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        HttpClient.getInstance().cancel(this);
	}
	/*---------------------       对话框                          ----------------------*/
	protected void showProgress(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
		}
		// One LoadingDialog is reused, and each call asks it for a dialog with the new message.
		loadingDialog.createDialog(msg).show();
	}
	/**
	 * 显示加载进度框
	 */
	protected void showProgress(@StringRes int stringId, boolean cancelable) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
		}
		loadingDialog.createDialogWithResId(stringId,cancelable).show();
	}
	/**
	 * 关闭对话框
	 */
	protected void dismissProgress() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}
}
