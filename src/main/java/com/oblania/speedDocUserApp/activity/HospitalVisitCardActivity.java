/*
 * Lists the user's hospital visit cards and lets the user open one for editing, add one, or delete
 * the ticked ones. onResume reloads the whole list every time the screen shows (request 22). It
 * then highlights the card whose hospitalId matches the card stored under hospitalData and saves
 * that card again. Ticked cards arrive as a List through onEvent while the activity is registered,
 * from initData until onDestroy. The delete button sends their ids (request 95); on success it
 * drops them locally and broadcasts them back over EventBus.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.HospitalVisitCardAdapter;
import com.oblania.speedDocUserApp.bean.HospitalListBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.runtime.EventBus;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HospitalVisitCardActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
    ResponseCallback<String>, EventBus.Observer {
    private static final String TAG = HospitalVisitCardActivity.class.getSimpleName();

    private Intent intent;
    private ListView listView;
    private TextView deleteButton;
    private HospitalVisitCardAdapter cardAdapter;
    /**
     * Replaced by the server's list on each reload. That is why the adapter is handed the new list
     * through setHospitals instead of keeping the one given to its constructor.
     */
    private List<HospitalListBean.HospitalDataBean> hospitalList;
    private String userToken;

    /**
     * The card to highlight after a reload. It is loaded from the hospitalData preference, or is
     * an empty bean when nothing is stored, and it changes on item click.
     */
    private HospitalListBean.HospitalDataBean selectedHospital;
    /**
     * Stays null until onEvent delivers a list, which the delete button checks before using it.
     */
    private List<HospitalListBean.HospitalDataBean> checkedCards; // 选中的就诊人
    @Override
    protected int getLayoutId() {
        return R.layout.activity_hospatal_visit_card;
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.listView);
        deleteButton = findView(R.id.activity_hospatal_visit_card_delete);
    }

    @Override
    protected void initData() {
        // Read once here and appended to the end of every request URL this screen builds.
        userToken = (String) SharedPrefs.get("userToken", "");

        EventBus.getInstance().addObserver(this);
        titleView.setText(R.string.hospital_visit_card);
        hospitalList = new ArrayList<>();
        cardAdapter = new HospitalVisitCardAdapter(this, hospitalList);
        // Request id 22 loads the list and id 95 deletes cards; onSuccess and onStart branch on
        // these same numbers.
        cardAdapter.setMode(17);
        intent = new Intent();
        listView.setAdapter(cardAdapter);
        showTypeTitle(R.drawable.add_hospital_card, R.string.add);

        // Restores the card chosen last time so the next reload can highlight it again.
        String json = (String) SharedPrefs.get("hospitalData", "");
        if (!TextUtils.isEmpty(json)) {
            selectedHospital =  JsonUtils.fromJson(json, HospitalListBean. HospitalDataBean.class);
        } else {
            selectedHospital = new HospitalListBean.HospitalDataBean();
        }

    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
        rightTextView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so returning from the edit or add screens shows fresh data.
        // Page 1 with Integer.MAX_VALUE rows asks for the whole list in a single page.
        l<String> request = p.a(ApiUrls.HOSPITAL_CARD_LIST + userToken, u.POST);
        request.a("page", 1);
        request.a("rows", Integer.MAX_VALUE);
        sendRequest(22, request, this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The choice is saved before leaving so that the reload in onResume highlights this card
        // on return.
        selectedHospital = hospitalList.get(position);
        SharedPrefs.put("hospitalData",JsonUtils.toJson(hospitalList.get(position)));
        // The edit screen gets intentType 23 plus the card's hospital id, row id and card number.
        intent.putExtra("intentType", 23);
        intent.putExtra("hospital_id", hospitalList.get(position).hospitalId);
        intent.putExtra("intentId", hospitalList.get(position).id);
        intent.putExtra("intentData", hospitalList.get(position).cardNo);

        intent.setClass(this, PersonInfoEditActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_view_right_text:
                // The add screen receives the cards already listed, as JSON.
                intent.putExtra("intentData", JsonUtils.toJsonList(hospitalList));
                intent.setClass(this, AddHospitalVisitCardActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_hospatal_visit_card_delete: // 删除就诊卡
                if (checkedCards != null && checkedCards.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    // Ids are joined with a trailing comma that the substring then trims. For
                    // example, ids 4 and 9 give "4,9," and then "4,9". The size check above
                    // ensures there is at least one character to trim.
                    for (HospitalListBean.HospitalDataBean hospitalBean : checkedCards) {
                        builder.append(hospitalBean.id);
                        builder.append(",");
                    }
                    LogUtils.info(TAG, "ids:" + builder.toString().substring(0, builder.toString().length() - 1));

                    l<String> request = p.a(ApiUrls.HOSPITAL_CARD_DELETE + userToken, u.POST);
                    request.c("ids", builder.toString().substring(0, builder.toString().length() - 1));
                    sendRequest(95, request, this);
                } else {
                    ToastUtils.showToastRes(this, R.string.delete_tip);
                }
                break;
        }
    }

    @Override
    public void onSuccess(int what, o<String> response) {
        String strResult = response.f();
        LogUtils.info(TAG, "result:" + strResult);
        // Both request branches treat reCode "201" as success; any other code shows the server's
        // codeTxt as a toast.
        if (what == 22) {
            Result<HospitalListBean> result = JsonUtils.parseResult(strResult, HospitalListBean.class);
            if (result.reCode.equals("201")) {
                hospitalList = result.data.data;
                // The reloaded rows show no user ticks, so the selection starts afresh.
                if (checkedCards != null) {
                    checkedCards.clear();
                }
                cardAdapter.setHospitals(hospitalList);

                // The first card whose hospitalId matches the stored one is selected and saved
                // again, and return ends the method there. With no match, no position is selected.
                int size = hospitalList.size();
                for (int i = 0; i < size; i++) {
                    if (hospitalList.get(i).hospitalId==(selectedHospital.hospitalId)) {
                        LogUtils.info(TAG,"hospitalId:"+hospitalList.get(i).hospitalId+"   hospitalId1"+selectedHospital.hospitalId +"   i:"+ i);
                        cardAdapter.setSelectedPosition(i);
                        SharedPrefs.put("hospitalData",JsonUtils.toJson(hospitalList.get(i)));
                        return;
                    }
                }
            } else {
                ToastUtils.showToast(this, result.codeTxt);
            }
        } else if (what == 95) {
            Result<String> result = JsonUtils.parseResult(strResult, String.class);
            if (result.reCode.equals("201")) {
                ToastUtils.showToast(this, result.data);
                // contains and remove match through the bean's equals, so which rows disappear
                // depends on how HospitalDataBean compares.
                for (HospitalListBean.HospitalDataBean bean : checkedCards) {
                    if (hospitalList.contains(bean)) {
                        hospitalList.remove(bean);
                    }
                }
                // 更新已添加的就诊人列表 - 从hospitalList移除删除过的Item
                EventBus.getInstance().notifyObservers(JsonUtils.toJsonList(checkedCards));
                // checkedCards is the very list object delivered by onEvent, so clear() empties it
                // for every holder. The broadcast just above serializes the list before this
                // clear, so it still carries the deleted cards.
                checkedCards.clear();
                cardAdapter.setHospitals(hospitalList);
            } else {
                ToastUtils.showToast(this, result.codeTxt);
            }
        }
    }

    @Override
    public void onFailure(int what, o<String> response) {

    }

    @Override
    public void onStart(int what) {
        // Each request id gets its own loading text; onFinish dismisses the dialog for both.
        if (what == 22) {
            showLoadingRes(R.string.loading, false);
        } else if (what == 95) {
            showLoadingRes(R.string.delete_load, false);
        }
    }

    @Override
    public void onFinish(int what) {
        dismissLoading();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer added in initData, so EventBus stops delivering to a destroyed
        // activity.
        EventBus.getInstance().removeObserver(this);
    }

    @Override
    public <T> void onEvent(T data) {
        // Any List payload is taken as the ticked cards; other payloads are ignored.
        if (data instanceof List) {
            checkedCards = (List<HospitalListBean.HospitalDataBean>) data;
        }
    }
}
