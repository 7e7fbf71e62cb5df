/*
 * A frame that stacks loading, error, empty and success views and shows the one matching an
 * integer status. initViews builds and adds the first three at construction, then calls
 * updateView. The success view comes from the subclass's createSuccessView and is added only the
 * first time status becomes STATE_SUCCESS. retry runs the subclass's loadData on a pooled thread,
 * and setStatus stores a LoadState's code and refreshes visibility.
 */
package com.oblania.speedDocUserApp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.runtime.ThreadPoolManager;
import com.oblania.speedDocUserApp.util.ResUtils;

public abstract class LoadingPage extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_EMPTY = 3;
    public static final int STATE_SUCCESS = 4;

    private View loadingView;
    private View errorView;
    private View emptyView;
    private View successView;

    /**
     * IDLE shows the same loading view as LOADING, so a new page starts out showing the loading
     * view.
     */
    private int status = STATE_IDLE;

    public LoadingPage(Context context) {
        super(context);
        initViews();
    }

    public LoadingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LoadingPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @SuppressLint("NewApi")
    public LoadingPage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Each view is inflated with the application context and no root. Its size therefore comes
        // from the FILL_PARENT params passed to addView here.
        loadingView = createLoadingView();
        if (loadingView != null) {
            this.addView(loadingView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
        errorView = createErrorView();
        if (errorView != null) {
            this.addView(errorView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
        emptyView = createEmptyView();
        if (emptyView != null) {
            this.addView(emptyView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
        updateView();
    }

    /**
     * 创建空界面
     */
    private View createEmptyView() {
        return View.inflate(ResUtils.getAppContext(), R.layout.loadpage_empty, null);
    }

    /**
     * 创建错误界面
     */
    private View createErrorView() {

        View view = View.inflate(ResUtils.getAppContext(), R.layout.loadpage_error, null);
        Button btn = view.findViewById(R.id.page_bt);
        // The error page's button re-enters retry, which switches back to the loading view.
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
        return view;
    }

    /**
     * 获取成功的界面
     */
    protected abstract View createSuccessView();

    /**
     * 创建加载界面
     */
    private View createLoadingView() {
        return View.inflate(ResUtils.getAppContext(), R.layout.loadpage_loading, null);
    }

    /**
     * 控制页面的显示与隐藏
     */
    public void updateView() {
        // 加载界面
        if (loadingView != null) {
            loadingView.setVisibility((status == STATE_LOADING || status == STATE_IDLE) ? View.VISIBLE : View.INVISIBLE);
        }

        // 失败界面
        if (errorView != null) {
            errorView.setVisibility((status == STATE_ERROR) ? View.VISIBLE : View.INVISIBLE);
        }
        // 空界面
        if (emptyView != null) {
            emptyView.setVisibility((status == STATE_EMPTY) ? View.VISIBLE : View.INVISIBLE);
        }

        //成功界面在首次需要时才创建
        if (status == STATE_SUCCESS) {
            // Status starts as IDLE, so the updateView call inside initViews never reaches this
            // branch. The abstract createSuccessView is therefore not called during construction.
            if (successView == null) {
                successView = createSuccessView();
                this.addView(successView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            }
            successView.setVisibility(View.VISIBLE);
        } else {
            if (successView != null) {
                successView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 请求数据
     */
    protected abstract void loadData();

    /**
     * 重试
     */
    public void retry() {
        // Only EMPTY or ERROR become LOADING. From SUCCESS the status is unchanged, so the success
        // view stays visible while data reloads.
        if (status == STATE_EMPTY || status == STATE_ERROR) {
            // 当状态为空或者错误的时候,应该变为加载
            status = STATE_LOADING;
        }
        // 真实的请求数据
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                // 真实的请求数据
                loadData();
            }
        });

        // This runs right after submitting the task, so the loading view shows while loadData may
        // still be running.
        updateView();// 视图状态更新

    }

    /**
     * 设置页面状态
     */
    public void setStatus(LoadState state) {
        status = state.getCode();
        updateView();
    }
    /**
     * 获取页面状态
     *
     */
    public int getStatus() {
        return status;
    }

    /**
     * There are no idle or loading members, so setStatus can only reach error, empty or success.
     * LOADING is entered only through retry.
     */
    public enum LoadState {
        error(STATE_ERROR),
        empty(STATE_EMPTY),
        success(STATE_SUCCESS);
        int code;

        LoadState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


}
