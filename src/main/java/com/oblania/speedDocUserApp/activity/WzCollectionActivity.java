/*
 * Lists one of two things, chosen by the intentType extra: the user's collected articles (29) or
 * one category of notices (27, 28, 30, 31). Type 32 only sets a title and builds no adapter.
 * loadCollections and loadNotices send page, pageSize and any search text under request codes 29
 * and 62. onSuccess then replaces or appends to the backing list, depending on the refreshing and
 * loadingMore flags, and hands that list to the adapter. The page counter, both flags and
 * searchContent are shared between the listener callbacks and the loaders. Refresh, search and
 * empty-view retry reset page to 1 first, and a failed load-more steps it back. Tapping a row
 * opens WzDetailsActivity with intentType 11 for an article or 63 for a notice.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.InformationAdapter;
import com.oblania.speedDocUserApp.bean.NoticeBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.bean.WzCollectionListBean;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯中心,文章收藏
 *
 */
public class WzCollectionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, BaseActivity.EmptyViewListener, ResponseCallback<String>, XListView.XListViewListener {
    private static final String TAG = WzCollectionActivity.class.getSimpleName();
    /**
     * Used only when type is 29, while notices is used for the notice types. Each is replaced on a
     * first page or refresh and appended to on load-more.
     */
    private List<WzCollectionListBean.WzCollectionListData> wzCollections;//文章集合
    private List<NoticeBean.NoticeDataBean> notices;//其他通知
    private InformationAdapter adapter;
    private XListView listView;
    private String userToken;
    private Intent intent;
    private View searchView;
    private EditText searchEditText;
    private ImageView searchDeleteButton;//搜索框删除图标
    /**
     * Set from the intentType extra; -1 when the extra is missing, which matches no branch and
     * leaves adapter null.
     */
    private int type;//判断跳转
    /**
     * One-based. onLoadMore raises it before the loader reads it, and onFailure lowers it again if
     * that load fails.
     */
    private int page = 1;//当前页
    private int pageSize = 10;//页面的数据条数
    private String searchContent;//搜索内容
    /**
     * Kept as a field but only built and sent inside loadNotices.
     */
    private l<String> noticeRequest;
    /**
     * refreshing and loadingMore are set right after the loader call and cleared in onSuccess on a
     * "201" reply or in onFailure. Their state decides whether a reply replaces or appends.
     */
    private boolean refreshing;
    private boolean loadingMore;
    private String noticesType;//其他通知字段 1、front=术前提醒 2、back=术后提醒  3、‘recover=恢复提醒’  4、other=其它
    @Override
    protected int getLayoutId() {
        return R.layout.activity_wz_collection;
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.XlistView);
        searchView = findView(R.id.activity_wz_collection_search);
        searchEditText= searchView.findViewById(R.id.search_content);
        searchDeleteButton= searchView.findViewById(R.id.search_delete);
    }

    @Override
    protected void initData() {
        type=getIntent().getIntExtra("intentType",-1);
        userToken = (String) SharedPrefs.get("userToken","");
        LogUtils.info(TAG,"type:"+type);
        // The collection list is not loaded here; onResume loads it, including on first start.
        if(type==29){
            titleView.setText(R.string.collection_wz);
            wzCollections=new ArrayList<>();
            adapter=new InformationAdapter(this,wzCollections);
            searchView.setVisibility(View.VISIBLE);
            // Padding in dp is left 0, top 5, right 15, bottom 5; each notice branch below repeats
            // the same search box setup.
            searchView.setPadding(ResUtils.dpToPx(0),ResUtils.dpToPx(5),ResUtils.dpToPx(15),ResUtils.dpToPx(5));
            searchEditText.setHint(ResUtils.getString(R.string.person_info_edit_input)+ResUtils.getString(R.string.search_keyword));

        }else if(type==28){//术后提醒
            notices=new ArrayList<>();
            adapter=new InformationAdapter(this,notices);
            // noticesType must be assigned before loadNotices, which sends it with every notice
            // request.
            noticesType="back";
            titleView.setText(R.string.after_diagnosis_postoperative_reminder);
            loadNotices();
            searchView.setVisibility(View.VISIBLE);
            searchView.setPadding(ResUtils.dpToPx(0),ResUtils.dpToPx(5),ResUtils.dpToPx(15),ResUtils.dpToPx(5));
            searchEditText.setHint(ResUtils.getString(R.string.person_info_edit_input)+ResUtils.getString(R.string.search_keyword));
        }else if(type==27){//术前提醒
            notices=new ArrayList<>();
            adapter=new InformationAdapter(this,notices);
            noticesType="front";
            titleView.setText(R.string.before_the_diagnosis_preoperative_reminder);
            loadNotices();
            searchView.setVisibility(View.VISIBLE);
            searchView.setPadding(ResUtils.dpToPx(0),ResUtils.dpToPx(5),ResUtils.dpToPx(15),ResUtils.dpToPx(5));
            searchEditText.setHint(ResUtils.getString(R.string.person_info_edit_input)+ResUtils.getString(R.string.search_keyword));
        }else if(type==30){//恢复提醒
            notices=new ArrayList<>();
            adapter=new InformationAdapter(this,notices);
            noticesType="recover";
            titleView.setText(R.string.recovery_reminder);
            searchView.setVisibility(View.VISIBLE);
            searchView.setPadding(ResUtils.dpToPx(0),ResUtils.dpToPx(5),ResUtils.dpToPx(15),ResUtils.dpToPx(5));
            searchEditText.setHint(ResUtils.getString(R.string.person_info_edit_input)+ResUtils.getString(R.string.search_keyword));
            loadNotices();
        }else if(type==31){//其它
            notices=new ArrayList<>();
            adapter=new InformationAdapter(this,notices);
            noticesType="other";
            titleView.setText(R.string.other_new);
            loadNotices();
            searchView.setVisibility(View.VISIBLE);
            searchView.setPadding(ResUtils.dpToPx(0),ResUtils.dpToPx(5),ResUtils.dpToPx(15),ResUtils.dpToPx(5));
            searchEditText.setHint(ResUtils.getString(R.string.person_info_edit_input)+ResUtils.getString(R.string.search_keyword));
        }else if(type==32){
            titleView.setText(R.string.inspection_inspection_information);
        }
        listView.setPullRefreshEnable(adapter != null);//32 没有列表可刷新
        // 15 dp of padding left, right and bottom, plus transparent 15 dp dividers, give spacing
        // between items with no visible line.
        listView.setPadding(ResUtils.dpToPx(15),ResUtils.dpToPx(0),ResUtils.dpToPx(15),ResUtils.dpToPx(15));
        listView.setDivider(new ColorDrawable(ResUtils.getColor(android.R.color.transparent)));
        listView.setDividerHeight(ResUtils.dpToPx(15));
        listView.setBackgroundColor(ResUtils.getColor(android.R.color.transparent));
        listView.setAdapter(adapter);
        // One Intent is reused for every tap. Both branches of onItemClick overwrite the same two
        // extras, so nothing from an earlier tap carries over.
        intent = new Intent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Collections reload from page 1 on every resume. This includes returning from
        // WzDetailsActivity, where the article may have been uncollected. Notice lists load only
        // once, in initData.
        if(type==29){
            page = 1;
            loadCollections();
        }
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        searchEditText.setOnEditorActionListener(this);
        searchDeleteButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(searchWatcher);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.info(TAG,"onItemClick->type:"+type);
        if(type==29) {//收藏文章列表
            // position counts XListView header views, so subtracting getHeaderViewsCount gives the
            // list index. For example, with one header, position 1 is item 0.
            intent.putExtra("intentId",wzCollections.get(position-listView.getHeaderViewsCount()).information.id);
            intent.putExtra("intentType",11);

        }else{//其他列表通知
            intent.putExtra("intentType",63);
            intent.putExtra("intentId",notices.get(position-listView.getHeaderViewsCount()).id);
            LogUtils.info(TAG,"XXXXX"+notices.get(position-listView.getHeaderViewsCount()).isCollect);
        }
        intent.setClass(this, WzDetailsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.search_delete://搜索框删除按钮
                searchEditText.setText("");
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, o<String> response) {
        String result = response.f();
        LogUtils.info(TAG,"result:"+result);
         // These codes match those given to sendRequest: 29 by loadCollections and 62 by
         // loadNotices.
         if (requestCode == 29) {//文章列表
            Result<WzCollectionListBean> collectionResult = JsonUtils.parseResult(result, WzCollectionListBean.class);
            if (collectionResult.reCode.equals("201")) {
                // Three paths. A refresh replaces the list. A load-more appends to it. Anything
                // else (first load, search, empty-view retry) replaces the list and decides
                // whether load-more is allowed.
                if(loadingMore||refreshing) {
                    if (refreshing) {//正在刷新
                        refreshing = false;
                        if (collectionResult.data.data.size() > 0) {
                            wzCollections = collectionResult.data.data;
                        } else if(collectionResult.data.data.size() == 0){
                            wzCollections = collectionResult.data.data;//没有数据
                            showEmptyViewRes(listView,R.string.no_data_refresh,this);
                            ToastUtils.showToastRes(this,R.string.no_date);
                        }
                        listView.stopRefresh();
                    } else if (loadingMore) {//正在加载更多
                        loadingMore = false;
                        if (collectionResult.data.data.size() > 0) {
                            wzCollections.addAll(collectionResult.data.data);
                        } else if(collectionResult.data.data.size() == 0){
                            // An empty page only shows the last-page toast, and page keeps its
                            // raised value.
                            ToastUtils.showToastRes(this,R.string.last_page);
                        }
                        listView.stopLoadMore();
                    }
                }else{
                    if (collectionResult.data.data.size()>0) {
                        wzCollections = collectionResult.data.data;
                        // Load-more is switched on only when page is 1 and exactly pageSize items
                        // came back. For example, 10 of 10 enables it, while 7 disables it because
                        // the first page was already short.
                        if(page == 1 && wzCollections.size() == pageSize){
                            listView.setPullLoadEnable(true);
                        }else {
                            listView.setPullLoadEnable(false);
                        }
                    }else if(collectionResult.data.data.size() == 0){
                        wzCollections = collectionResult.data.data;//没有数据
                        showEmptyViewRes(listView,R.string.no_data_refresh,this);
                        ToastUtils.showToastRes(this,R.string.no_date);
                    }
                }
                // The adapter gets the whole current list on every "201" reply, after a replace or
                // an append.
                adapter.setItems(wzCollections);
            }else {
                ToastUtils.showToast(this,collectionResult.codeTxt);
                // A rejected reply goes through onFailure too, so a pending refresh or load-more
                // spinner stops and page steps back.
                onFailure(requestCode, response);
            }
        }else if(requestCode == 62){//其它通知公告列表
             // Same flow as the collection branch above, using NoticeBean and the notices list.
             Result<NoticeBean> noticeResult = JsonUtils.parseResult(result, NoticeBean.class);
             if (noticeResult.reCode.equals("201")) {
                 if(loadingMore||refreshing) {
                    if (refreshing) {//正在刷新
                        refreshing = false;
                        if (noticeResult.data.data.size() > 0) {
                            notices = noticeResult.data.data;
                        } else if(noticeResult.data.data.size() == 0){
                            notices = noticeResult.data.data;//没有数据
                            showEmptyViewRes(listView,R.string.no_data_refresh,this);
                            ToastUtils.showToastRes(this,R.string.no_date);
                        }
                        listView.stopRefresh();
                    } else if (loadingMore) {//正在加载更多
                        loadingMore = false;
                        if (noticeResult.data.data.size() > 0) {
                            notices.addAll(noticeResult.data.data);
                        } else if(noticeResult.data.data.size() == 0){
                            ToastUtils.showToastRes(this,R.string.last_page);
                        }
                        listView.stopLoadMore();
                    }
                }else{
                    if (noticeResult.data.data.size()>0) {
                        notices = noticeResult.data.data;
                        if(page == 1 && notices.size() == pageSize){
                            listView.setPullLoadEnable(true);
                        }else {
                            listView.setPullLoadEnable(false);
                        }
                    }else if(noticeResult.data.data.size() == 0){
                        notices = noticeResult.data.data;//没有数据
                        showEmptyViewRes(listView,R.string.no_data_refresh,this);
                        ToastUtils.showToastRes(this,R.string.no_date);
                    }
                }
                 adapter.setItems(notices);
            }else {
                 ToastUtils.showToast(this,noticeResult.codeTxt);
                 onFailure(requestCode, response);
            }
        }

    }

    @Override
    public void onFailure(int requestCode, o<String> response) {
        // 请求失败或被拒时收起下拉刷新或加载更多，以便再试；加载更多退回原来的页
        if (refreshing) {
            refreshing = false;
            listView.stopRefresh();
        } else if (loadingMore) {
            loadingMore = false;
            // Example: if loading page 3 fails, page returns to 2, so the next load-more asks for
            // page 3 again.
            page--;
            listView.stopLoadMore();
        }
    }

    @Override
    public void onStart(int requestCode) {
        if(!loadingMore && !refreshing) {//不是加载更多和刷新操作，显示加载动画
            showLoadingRes(R.string.loading, false);
        }
    }

    @Override
    public void onFinish(int requestCode) {
        // Runs for every request code, including refresh and load-more, where onStart showed no
        // dialog.
        dismissLoading();
    }

    @Override
    public void onRefresh() {
        // The flag stops a second refresh from starting while one is pending; onSuccess clears it.
        if(!refreshing) { // 不在刷新
            // page is reset before the loader reads it, so a refresh always fetches page 1 with
            // the current searchContent.
            page = 1;
            if(type==29){
                loadCollections();
            }else{
                loadNotices();
            }
            refreshing = true;
        }
    }

    @Override
    public void onLoadMore() {
        if(!loadingMore) { // 不在加载更多
            // page goes up before the request is built, e.g. from 1 to 2. loadingMore is then set
            // and is cleared by onSuccess or onFailure.
            page++;
            if(type==29){
                loadCollections();
            }else{
                loadNotices();
            }
            loadingMore = true;
        }
    }

    /**
     * 加载文章收藏
     */
    private void loadCollections() {
        // userToken is appended straight to the URL. searchContent is sent only when non-empty,
        // and it changes only in onEditorAction.
        l<String> request = p.a(ApiUrls.COLLECTED_ARTICLES_URL + userToken, u.POST);
        request.a("page", page);
        request.a("rows", pageSize);
        if (!TextUtils.isEmpty(searchContent)) {
            request.c("search", searchContent);
        }
        sendRequest(29, request, this);

    }

    /**
     * 加载其它通知公告
     */
    private void loadNotices(){
        // Every notice request carries the noticesType chosen in initData, so all pages and
        // searches stay within one category.
        noticeRequest = p.a(ApiUrls.NOTICES_URL+userToken,u.POST);
        noticeRequest.a("page",page);
        noticeRequest.a("rows",pageSize);
        noticeRequest.c("noticesType",noticesType);
        LogUtils.info(TAG,"XXXXXsearchContentStr:"+searchContent);
        if(!TextUtils.isEmpty(searchContent)){
            noticeRequest.c("search",searchContent);
        }
        sendRequest(62,noticeRequest,this);


    }

    @Override
    public void onEmptyView(View v) {
        // A retry from the empty view starts again at page 1 with the current search. It leaves
        // both flags alone, so its reply takes the first-load path in onSuccess.
        page = 1;
        if(type==29){
            loadCollections();
        }else{
            loadNotices();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the keyboard's search action acts here. A blank query is still stored in
        // searchContent, but it triggers no load and returns false; later refreshes and load-mores
        // then send no search value.
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchContent = textView.getText().toString().trim();
            if(!TextUtils.isEmpty(searchContent)){
                page = 1;
                if(type==29){
                    loadCollections();
                }else{
                    LogUtils.info(TAG,"searchContentStr:"+searchContent);
                    loadNotices();
                }
                return true;
            }
        }
        return false;
    }
     /**
     * 监听搜索框文字变化
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The delete icon shows only while the box has text. Clearing it through onClick fires
            // this watcher and hides the icon again.
            if (editable.toString().length() > 0) {
                searchDeleteButton.setVisibility(View.VISIBLE);
            } else {
                searchDeleteButton.setVisibility(View.GONE);
            }
        }
    };
}
