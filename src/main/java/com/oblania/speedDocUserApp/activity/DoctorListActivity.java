/*
 * Shows a paged list of doctors, picked either by a department id or by a search keyword from the
 * launching intent, and lets the user sort it, filter it by level and date range, and open a
 * doctor's detail screen. initData reads the intent, sets up the list and adapter, then starts the
 * first list load and a levels load. loadDoctors builds each list request from the shared fields
 * (page, sort, levelId and the two date flags) and sends it with id 33. The callbacks read
 * refreshing and loadingMore to decide whether a page replaces the list or is appended to it. The
 * level choices in the filter popup can only be built after the id 99 response has filled levels,
 * and an end date is accepted only after a start date.
 */
package com.oblania.speedDocUserApp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.DoctorAdapter;
import com.oblania.speedDocUserApp.bean.DoctorListBean;
import com.oblania.speedDocUserApp.bean.LevelsBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.DateUtils;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.Flowlayout;
import com.oblania.speedDocUserApp.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 医生列表
 */
public class DoctorListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DatePicker.OnDateChangedListener, BaseActivity.EmptyViewListener, ResponseCallback<String>,
        XListView.XListViewListener {
    private static final String TAG = DoctorListActivity.class.getSimpleName();
    private XListView listView;
    private DoctorAdapter<DoctorListBean.DoctorListData> doctorAdapter;
    /**
     * One Intent is reused for every item click, so each click overwrites the same extra before
     * the detail screen starts.
     */
    private Intent detailIntent;
    /**
     * Replaced by a plain load or a refresh, appended to by a pull-up, and handed to the adapter
     * after each successful list response.
     */
    private List<DoctorListBean.DoctorListData> doctorList;
    /**
     * Together with loadingMore this tells the callbacks which kind of list request is in flight;
     * both false means a plain load (first load, sort, filter, date range or empty-view retry).
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;
    /**
     * Stays -1 when the intent has no such extra; only 64 switches loadDoctors to keyword search.
     */
    private int intentType = -1;

    // 科室ID
    private int departmentId;

    // 搜索字段
    private String searchKeyword;

    //PopupWindow 相关参数
    private PopupWindow popupWindow;
    /**
     * Both popup views are inflated once and kept, so later openings reuse the same CheckBoxes.
     */
    private View sortView;
    private View filterView;

    //排序条件
    private String[] sortOptions = {"默认排序", "字母升序", "字母降序"};

    //根据排序 加载数据 传入的参数
    private String sort;

    /**
     * The arrow that turns red marks which header, sort or filter, opened the current popup.
     */
    private ImageView sortImage;

    private ImageView filterImage;


    //筛选条件  医生等级
    private List<LevelsBean> levels;
    //选中的等级ID
    private int levelId = -1;

    // 当前选中的选项
    private CheckBox selectedBox;

    /**
     * These two views exist only after the filter popup has been built; loadDoctors reads them
     * only when a level or a date pair has been chosen, and that can only happen inside that
     * popup.
     */
    private TextView startTimeView; // 选择开始时间
    private TextView endTimeView;   // 选择结束时间
    private Flowlayout levelsFlow;

    /**
     * A date range is sent only when both flags are true, so a start date on its own does not
     * change the results.
     */
    private boolean startTimeSet;       //是否选择过开始时间

    private boolean endTimeSet;       //是否选择过结束时间

    /**
     * Written by onDateChanged as year/MM/dd with zero padding; both date dialogs read it, so the
     * end dialog also takes its picked date from here.
     */
    private String startTime;  // 日期选择器当前选中的日期

    private LinearLayout sortLayout;

    private LinearLayout filterLayout;

    /**
     * 第几页
     */
    private int page = 1;
    /**
     * 每页条数
     */
    private int pageSize = 10;

    /**
     * Pull-down: the flag is set after loadDoctors, so the request's callbacks already see
     * refreshing as true.
     */
    @Override
    public void onRefresh() {
        // The flag blocks a second refresh until onSuccess or onFailure clears it. page resets to
        // 1 so the response replaces the list.
        if (refreshing == false) {
            page = 1;
            loadDoctors();
            refreshing = true;
        }
    }

    @Override
    public void onLoadMore() {
        // page advances before the request so the next page is asked for; a failed or refused
        // pull-up puts it back. The flag blocks a repeated pull-up until the response arrives.
        if (loadingMore == false) {
            page += 1;
            loadDoctors();
            loadingMore = true;
        }
    }

    /**
     * Layout used by BaseActivity for this screen; initViews looks its views up by id.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.doctor_list_activity;
    }

    @Override
    protected void initViews() {
        // Header views for the sort and filter popups and their arrow icons; the popup contents
        // are inflated later.
        listView = findViewById(R.id.XlistView);
        sortLayout = findView(R.id.activity_doctor_list_sort);
        filterLayout = findView(R.id.activity_doctor_list_filter);
        sortImage = findView(R.id.activity_doctor_list_sort_img);
        filterImage = findView(R.id.activity_doctor_list_filter_img);
    }

    @Override
    protected void initData() {
        // Keyword mode (64) takes the text from "intentData"; any other type reads a department id
        // from "intentId", defaulting to -1.
        intentType = getIntent().getIntExtra("intentType", -1);
        if (intentType == 64) {// 按关键字搜索，取搜索内容
            searchKeyword = getIntent().getStringExtra("intentData");
        } else {
            departmentId = getIntent().getIntExtra("intentId", -1);
        }

        titleView.setText(getResources().getString(R.string.doc_list));
        // The adapter starts on an empty list that the first response replaces.
        doctorList = new ArrayList<DoctorListBean.DoctorListData>();
        doctorAdapter = new DoctorAdapter<DoctorListBean.DoctorListData>(this, doctorList);
        doctorAdapter.setType(33);
        // Pull-down is on from the start; pull-up stays off until onSuccess sees a full first
        // page.
        listView.setPullRefreshEnable(true);
        listView.setAdapter(doctorAdapter);
        detailIntent = new Intent();

        LogUtils.info(TAG, "departmentId:" + departmentId);
        // The list load and the levels load run side by side; the filter popup builds its level
        // choices only once the id 99 response has set levels.
        loadDoctors();

        sendRequest(99, p.a(ApiUrls.DOCTOR_LEVELS, u.POST), this);
    }

    @Override
    protected void initListeners() {
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        filterLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles the two header bars and also the start and end date views, which
        // initFilterPopWindow registers with this listener.
        switch (v.getId()) {
            //排序
            case R.id.activity_doctor_list_sort:
                sortImage.setImageDrawable(ResUtils.getDrawable(R.drawable.list_bot_red_arrow));
                filterImage.setImageDrawable(ResUtils.getDrawable(R.drawable.list_bot_gray_arrow));
                // Each open creates a new PopupWindow, so one already showing is dismissed first
                // to keep only one on screen.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                initSortPopWindow(v);
                break;

            //筛选
            case R.id.activity_doctor_list_filter:
                sortImage.setImageDrawable(ResUtils.getDrawable(R.drawable.list_bot_gray_arrow));
                filterImage.setImageDrawable(ResUtils.getDrawable(R.drawable.list_bot_red_arrow));
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                initFilterPopWindow(v);
                break;

            case R.id.doctor_list_filter_levels_start_time: //选择开始时间
                if (v instanceof TextView) {
                    // DatePicker takes a zero-based month, hence the minus one; passing this
                    // activity makes every change in the picker go to onDateChanged.
                    final View view = View.inflate(this, R.layout.dialog_date_picker, null);
                    DatePicker datePicker = view.findViewById(R.id.dialog_date_picker);
                    datePicker.init(DateUtils.getYear(), DateUtils.getMonth() - 1, DateUtils.getDay(), this);

                    new AlertDialog.Builder(this)
                            .setView(view)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // If the picker was never moved, startTime is empty and
                                    // today's date fills it, written without zero padding.
                                    if (TextUtils.isEmpty(startTime)) {
                                        startTime = DateUtils.getYear() + "/" + DateUtils.getMonth() + "/" + DateUtils.getDay();
                                    }
                                    String time = DateUtils.getYear() + "-" + DateUtils.getMonth() + "-" + DateUtils.getDay();
                                    // The chosen day is accepted when it is today or later; for
                                    // example, if startTime cannot be parsed it becomes -1, the
                                    // check fails and the toast shows. Accepting only updates the
                                    // label; nothing reloads until an end date is set.
                                    if (parseDateToMillis(time) <= parseDateToMillis(startTime.replaceAll("/", "-"))) {
                                        startTimeView.setText(startTime);
                                        startTimeSet = true;

                                    } else {
                                        ToastUtils.showToast(DoctorListActivity.this, "开始时间必须大于或者等于当前时间");
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling clears the picked date and the start flag, so a
                                    // range cannot be sent with a stale start.
                                    startTime = "";
                                    startTimeSet = false;
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }

                break;
            case R.id.doctor_list_filter_levels_end_time: //选择结束时间
                if (v instanceof TextView) {
                    final View view = View.inflate(this, R.layout.dialog_date_picker, null);
                    DatePicker datePicker = view.findViewById(R.id.dialog_date_picker);
                    datePicker.init(DateUtils.getYear(), DateUtils.getMonth() - 1, DateUtils.getDay(), this);

                    new AlertDialog.Builder(this)
                            .setView(view)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The end dialog does nothing but toast unless a start date
                                    // was accepted first.
                                    if (startTimeSet) { // 只有当选择了开始时间，再选择结束时间才有意义
                                        if (TextUtils.isEmpty(startTime)) {
                                            startTime = DateUtils.getYear() + "/" + DateUtils.getMonth() + "/" + DateUtils.getDay();
                                        }
                                        // 结束时间必须大于开始时间
                                        if (parseDateToMillis(startTimeView.getText().toString().trim().replaceAll("/", "-"))
                                                < parseDateToMillis(startTime.replaceAll("/", "-"))) {
                                            endTimeSet = true;
                                            endTimeView.setText(startTime);
                                            page = 1;
                                            loadDoctors();
                                            popupWindow.dismiss();
                                        } else {
                                            ToastUtils.showToast(DoctorListActivity.this, "结束时间必须大于开始时间");
                                        }
                                    } else {
                                        ToastUtils.showToast(DoctorListActivity.this, "请输入开始时间");
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling clears the end flag and the picked date but
                                    // leaves an accepted start date in place.
                                    startTime = "";
                                    endTimeSet = false;
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // XListView counts its header rows in position, so they are subtracted to index
        // doctorList; the doctor's id travels under the "intentType" extra.
        detailIntent.putExtra("intentType", doctorList.get(position - listView.getHeaderViewsCount()).doctorId);
        detailIntent.setClass(DoctorListActivity.this, DoctorDetailsActivity.class);
        startActivity(detailIntent);
    }

    @Override
    public void onSuccess(int id, o<String> response) {
        LogUtils.info(TAG, "onSucceed");
        // Both request ids come back here, told apart by the id given to sendRequest.
        String json = response.f();
        LogUtils.info(TAG, "返回的json：" + json);
        if (id == 33) {
            Result<DoctorListBean> result = JsonUtils.parseResult(json, DoctorListBean.class);
            // Only the code "201" is taken as a success for the list; any other code goes down the
            // failure path and shows codeTxt.
            if (result.reCode.equals("201")) {
                // Plain load: the response replaces the list. Pull-up is enabled only for a full
                // first page, for example 10 rows with pageSize 10 enables it, while 7 rows
                // disables it.
                if (loadingMore == false && refreshing == false) {
                    // 正常加载数据
                    if (result.data.data.size() > 0) {
                        doctorList = result.data.data;
                        // 第一页且满页时才允许上拉加载
                        if (page == 1 && doctorList.size() == pageSize) {
                            listView.setPullLoadEnable(true);
                        } else {
                            listView.setPullLoadEnable(false);
                        }
                    } else if (result.data.data.size() == 0) {
                        // An empty page still replaces the list so the adapter clears, and the
                        // empty view offers a retry through onEmptyView.
                        doctorList = result.data.data;
                        // 显示空页面
                        showEmptyViewRes(listView, R.string.no_doctor_refresh, DoctorListActivity.this);
                    }
                } else if (refreshing == true) {
                    // 下拉刷新
                    refreshing = false;
                    if (result.data.data.size() > 0) {
                        doctorList = result.data.data;
                    } else if (result.data.data.size() == 0) {
                        // 显示空页面
                        doctorList = result.data.data;
                        showEmptyViewRes(listView, R.string.no_doctor_refresh, DoctorListActivity.this);
                    }
                    listView.stopRefresh();
                } else if (loadingMore == true) {
                    // 上拉加载
                    loadingMore = false;
                    if (result.data.data.size() > 0) {
                        // A pull-up appends to the current list instead of replacing it.
                        doctorList.addAll(result.data.data);
                    } else if (result.data.data.size() == 0) {
                        // 没有更多数据
                        ToastUtils.showToastRes(DoctorListActivity.this, R.string.last_page);
                    }
                    listView.stopLoadMore();
                }
                // Every successful list branch ends here, so the adapter always gets the current
                // list object.
                doctorAdapter.updateData(doctorList);
            } else {
                // A refused pull is stopped as a failed one is, so it can be pulled again.
                onFailure(id, response);
                ToastUtils.showToast(DoctorListActivity.this, result.codeTxt);
            }
        } else if (id == 99) {
            // The parsed levels are stored for initFilterPopWindow; the popup is built from them
            // the first time it opens.
            Result<List<LevelsBean>> result = JsonUtils.parseResultList(json, LevelsBean.class);
            levels = result.data;
        }
    }

    @Override
    public void onFailure(int id, o<String> response) {
        if (id == 33) {
            // Only the flag that was set is cleared, so its header or footer stops spinning, and a
            // failed pull-up puts page back. A failed first load changes nothing here; onFinish
            // hides the loading dialog.
            if (refreshing) {
                refreshing = false;
                listView.stopRefresh();
            } else if (loadingMore) {
                loadingMore = false;
                page--;
                listView.stopLoadMore();
            }
            LogUtils.info(TAG, "onFailed");
        }
    }

    @Override
    public void onStart(int id) {
        LogUtils.info(TAG, "onStart");
        if (id == 33) {
            if (loadingMore == false && refreshing == false) {
                // The blocking loading dialog is shown only for plain loads, since a pull-down or
                // pull-up has its own spinning header or footer.
                showLoadingRes(R.string.loading, false);
            }
        }
    }

    @Override
    public void onFinish(int id) {
        LogUtils.info(TAG, "onFinish");
        if (id == 33) {
            // Runs for every list request whatever its result, so a dialog opened in onStart is
            // always dismissed.
            dismissLoading();
        }
    }

    private void loadDoctors() {
        // Each call builds a new request from the current shared state, so every filter that is
        // still set is sent again.
        l request = p.a(ApiUrls.DOCTOR_LIST, u.POST);
        // Keyword and department are mutually exclusive; intentType is fixed in initData and never
        // changes afterwards.
        if (intentType == 64) {
            // 按关键字搜索
            request.c("search", searchKeyword);
        } else {
            // 按科室查询
            LogUtils.info(TAG, "departmentId:" + departmentId);
            request.a("departmentId", departmentId);
        }
        LogUtils.info(TAG, "page:" + page + "   rows:" + pageSize);
        // page is sent unchanged; callers that need the first page set it to 1 first, as
        // onEmptyView and the sort and level choices do.
        request.a("page", page);
        request.a("rows", pageSize);

        // 排序加在请求后面
        if (!TextUtils.isEmpty(sort)) {
            request.c("sort", sort);
        }

        // -1 means no level filter; opening the sort popup sets it back to -1.
        if (levelId != -1) {
            LogUtils.info(TAG, "levelId:" + levelId + "   startTime:" + startTimeView.getText().toString().trim() + "   endTime:" + endTimeView.getText().toString().trim());
            request.a("professionTitleId", levelId);
        }

        if (startTimeSet && endTimeSet) {
            request.c("startTime", startTimeView.getText().toString().trim());
            request.c("endTime", endTimeView.getText().toString().trim());
        }
        // The id 33 is what onStart, onSuccess, onFailure and onFinish match to handle the list
        // response.
        sendRequest(33, request, this);
    }

    /**
     * A retry from the empty view always asks for the first page, so the result replaces the list.
     */
    @Override
    public void onEmptyView(View view) {
        page = 1;
        loadDoctors();
    }

    /**
     * 初始化排序的PopWindow
     */
    public void initSortPopWindow(View v) {
        // Opening the sort popup drops any level filter for the next loads; the date flags are
        // left as they are.
        levelId = -1;
        if (sortView == null && sortOptions != null) {
            sortView = View.inflate(this, R.layout.doctor_list_sort, null);
            Flowlayout flowlayout = sortView.findViewById(R.id.doctor_list_sort_flow);

            for (int i = 0; i < sortOptions.length; i++) {
                CheckBox checkBox = new CheckBox(this);
                checkBox.setButtonDrawable(null);
                checkBox.setBackgroundResource(
                        R.drawable.select_editor_heasic);
                checkBox.setText(sortOptions[i]);

                checkBox.setGravity(Gravity.CENTER);

                checkBox.setButtonDrawable(getResources().getDrawable(
                        android.R.color.transparent));

                checkBox.setTextColor(R.drawable.selector_main_text);
                // Unchecked text is gray and checked text is the theme color, through
                // setTextColorStates.
                setTextColorStates(checkBox,
                        ResUtils.getColor(
                                android.R.color.darker_gray),
                        ResUtils.getColor(R.color.themeColor));

                flowlayout.setItemPadding(ResUtils.dpToPx(15), ResUtils.dpToPx(5), ResUtils.dpToPx(15), ResUtils.dpToPx(5), true);
                flowlayout.addView(checkBox);

                // The tag is the option's index into sortOptions, read back in the click listener.
                checkBox.setTag(i);

                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v instanceof CheckBox) {
                            // selectedBox is shared with the level choices, so picking a sort
                            // unchecks whichever box was picked last in either popup.
                            if (selectedBox != null) {
                                selectedBox.setChecked(false);
                            }
                            CheckBox b = (CheckBox) v;
                            int tag = (Integer) b.getTag();
                            if (tag == 0) {
                                // 默认排序
                                sort = "";
                            } else if (tag == 1) {
                                // 升序
                                sort = "asc";
                            } else if (tag == 2) {
                                // 降序
                                sort = "desc";
                            }
                            // The sorted list starts again at page 1 so it replaces what is shown.
                            page = 1;
                            loadDoctors();
                            selectedBox = b;

                            sortImage.setImageDrawable(ResUtils.getDrawable(R.drawable.list_bot_gray_arrow));
                            popupWindow.dismiss();
                        }
                    }
                });
            }

        }
        // A new PopupWindow wraps the same cached view each time; focusable together with a
        // background drawable lets a touch outside dismiss it.
        popupWindow = new PopupWindow(sortView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT, true);
        popupWindow.setContentView(sortView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // 点击 空白区域 消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 将PopupWindow设置在v的下方显示
        popupWindow.showAsDropDown(v);
    }

    /**
     * 初始化筛选的PopWindow
     */
    public void initFilterPopWindow(View v) {
        // Built only on the first open after levels has arrived; later opens take the reset branch
        // below.
        if (filterView == null && (levels != null)) {
            filterView = View.inflate(this, R.layout.doctor_list_filter, null);
            levelsFlow = filterView.findViewById(R.id.doctor_list_filter_levels_flow);
            levelsFlow.setCovered(false);
            startTimeView = filterView.findViewById(R.id.doctor_list_filter_levels_start_time);
            endTimeView = filterView.findViewById(R.id.doctor_list_filter_levels_end_time);
            startTimeView.setOnClickListener(this);
            endTimeView.setOnClickListener(this);

            for (int i = 0; i < levels.size(); i++) {
                CheckBox checkBox = new CheckBox(this);
                checkBox.setButtonDrawable(null);
                checkBox.setBackgroundResource(
                        R.drawable.select_editor_heasic);
                checkBox.setText(levels.get(i).name);

                checkBox.setGravity(Gravity.CENTER);

                checkBox.setButtonDrawable(getResources().getDrawable(
                        android.R.color.transparent));

                checkBox.setTextColor(R.drawable.selector_main_text);
                setTextColorStates(checkBox,
                        ResUtils.getColor(
                                android.R.color.darker_gray),
                        ResUtils.getColor(R.color.themeColor));

                levelsFlow.setItemPadding(ResUtils.dpToPx(15), ResUtils.dpToPx(5), ResUtils.dpToPx(15), ResUtils.dpToPx(5), true);
                levelsFlow.addView(checkBox);

                // Unlike the sort options, the tag here is the level's id, which goes straight
                // into levelId.
                checkBox.setTag(levels.get(i).id);

                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v instanceof CheckBox) {
                            CheckBox b = (CheckBox) v;
                            if (selectedBox != null) {
                                selectedBox.setChecked(false);
                            }
                            // The new level is loaded from page 1 at once; the date flags are
                            // cleared only after loadDoctors, so any chosen dates still go with
                            // this request but not with later ones.
                            levelId = (Integer) b.getTag();
                            page = 1;
                            loadDoctors();
                            selectedBox = b;

                            endTimeSet = false;
                            startTimeSet = false;

                            filterImage.setImageDrawable(ResUtils.getDrawable(R.drawable.list_bot_gray_arrow));
                            popupWindow.dismiss();
                        }
                    }
                });
            }

        } else if (levels != null) { // 已创建过，重置选中状态
            // Every level box is unchecked and both date labels go back to their prompts, so the
            // popup reopens with no choice shown.
            for (int i = 0; i < levelsFlow.getChildCount(); i++) {
                ((CheckBox) levelsFlow.getChildAt(i)).setChecked(false);
                startTimeView.setText(R.string.choose_start_time);
                endTimeView.setText(R.string.choose_end_time);
            }
            // The dates shown are cleared, so none is kept for the next requests either.
            startTimeSet = false;
            endTimeSet = false;
        }
        popupWindow = new PopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT, true);
        popupWindow.setContentView(filterView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // 点击 空白区域 消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 将PopupWindow设置在v的下方显示
        popupWindow.showAsDropDown(v);
    }

    /**
     * ColorStateList uses the first state set that matches, so an unchecked box gets normalColor,
     * a checked box gets checkedColor, and the empty set is a fallback that also gives
     * normalColor.
     */
    public void setTextColorStates(CheckBox
                                           cb, int normalColor, int
                                           checkedColor) {
        int[] colors = new int[]{normalColor,
                checkedColor, normalColor};
        int colorList[][] = new int[3][];
        int[] states0 = new int[]{-android.R.attr.
                state_checked};
        int[] states1 = new int[]{android.R.attr.
                state_checked};
        int[] states2 = new int[]{};
        colorList[0] = states0;
        colorList[1] = states1;
        colorList[2] = states2;

        cb.setTextColor(new ColorStateList(colorList,
                colors));
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based, so one is added; month and day are padded to two
        // digits, for example monthOfYear 2 and dayOfMonth 5 give year/03/05.
        String month = (monthOfYear + 1) + "";
        String day = dayOfMonth + "";
        if (monthOfYear + 1 < 10) {
            month = "0" + month;
        }

        if (dayOfMonth < 10) {
            day = "0" + day;
        }

        startTime = year + "/" + month + "/" + day;
    }

    /**
     * Parses a yyyy-MM-dd string to epoch milliseconds at midnight in the default time zone;
     * unpadded month and day, as written by the dialogs' fallback, still parse. Any failure, null
     * input included, returns -1, which the date checks then treat as the earliest possible time.
     */
    private Long parseDateToMillis(String dateStr) {
        Long millis;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            millis = format.parse(dateStr).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            millis = (long) -1;
        }
        return millis;
    }
}
