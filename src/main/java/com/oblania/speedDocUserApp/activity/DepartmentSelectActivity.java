/*
 * Lists a hospital's first-level departments and, for the picked one, its second-level departments
 * as checkable boxes; tapping a box, searching, or tapping the referral row opens another screen.
 * initData sends request 50 for the first-level list, onSuccess fills the adapter and then sends
 * request 51 for entry 0's children, and onItemClick sends 51 for any later pick. Both replies
 * arrive in the same onSuccess and are told apart by request code. They share levelDepartments,
 * selectedPosition and selectedBox, and every launch reuses one Intent.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.adapter.DepartmentAdapter;
import com.oblania.speedDocUserApp.bean.LevelDepartmentsBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ToastUtils;
import com.oblania.speedDocUserApp.widget.MyLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院主科室
 */
public class DepartmentSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView
        .OnItemClickListener, TextView
                                                                              .OnEditorActionListener,
        ResponseCallback<String> {

    private static final String TAG = DepartmentSelectActivity.class.getSimpleName();
    private ListView listView;
    private MyLayout departmentLayout;
    private LinearLayout referralLayout;
    private DepartmentAdapter departmentAdapter;
    private Intent intent;
    /**
     * An empty list, used only to build the adapter; later data reaches the adapter through
     * updateData with levelDepartments.
     */
    private List<LevelDepartmentsBean.DepartmentsData> departments;
    /**
     * Index into levelDepartments of the last tapped parent, 0 until the first tap.
     */
    private int selectedPosition;
    /**
     * The one checked child box, or null when none is checked or after the parent changes.
     */
    private CheckBox selectedBox;
    private EditText searchEdit;
    /**
     * The first-level list from reply 50, null before it arrives; onItemClick and the empty-child
     * case both index into it.
     */
    private List<LevelDepartmentsBean.DepartmentsData> levelDepartments;

    @Override
    protected int getLayoutId() {
        return R.layout.department_select_activity;
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.listView);
        departmentLayout = findViewById(R.id.department_select_activity_mylayout);
        referralLayout = findViewById(R.id.department_select_activity_referral);
        searchEdit = findView(R.id.department_select_activity_search);
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.yy_zz);
        intent = new Intent();

        departments = new ArrayList<>();
        departmentAdapter = new DepartmentAdapter(this, departments);
        listView.setAdapter(departmentAdapter);

        // Loads the first-level departments. Request code 50 tells onSuccess which reply this is.
        // Rows is Integer.MAX_VALUE so the whole list arrives as page 1, and there is no paging
        // here.
        l request = p.a(ApiUrls.LEVEL_DEPARTMENTS_URL);
        request.c("page", "1");
        request.a("rows", Integer.MAX_VALUE);
        sendRequest(50, request, this);
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
        referralLayout.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Second-level entries are CheckBoxes inflated in onSuccess. Only one stays checked,
            // so the previous box is cleared before this one is checked.
            case R.id.department_item_text:
                CheckBox textView = (CheckBox) v;
                if (selectedBox != null && selectedBox != textView) {
                    selectedBox.setChecked(false);
                }

                textView.setChecked(true);
                if (selectedBox != textView) {
                    selectedBox = textView;
                }

                // The tag holds the departmentId put there in onSuccess, so it is read back as an
                // int.
                int id = (int) textView.getTag();
                intent.putExtra("intentId", id);
                // The department path sends intentId with intentType -1, while onEditorAction
                // sends intentData with intentType 64 to the same DoctorListActivity.
                intent.putExtra("intentType", -1);
                intent.setClass(this, DoctorListActivity.class);
                startActivity(intent);

                break;
            case R.id.department_select_activity_referral://转诊
                // Uses the shared Intent, so any extras put on it by earlier taps or searches are
                // carried along as well.
                intent.setClass(this, ReferralListActivity.class);
                startActivity(intent);

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // onSuccess reads selectedPosition back when this parent's child list comes back empty,
        // so it must be set before the request goes out.
        selectedPosition = position;
        departmentAdapter.setSelectedPosition(position);

        l request = p.a(ApiUrls.CHILD_DEPARTMENTS_URL);
        request.c("page", "1");
        request.a("rows", Integer.MAX_VALUE);
        request.a("pid", levelDepartments.get(position).departmentId);
        sendRequest(51, request, this);

        // The checked box and the old child views are cleared here. onSuccess appends new views
        // without removing any, so this is what keeps two parents' children from mixing.
        if (selectedBox != null) {
            selectedBox.setChecked(false);
            selectedBox = null;
        }

        if (departmentLayout.getChildCount() > 0) {
            departmentLayout.removeAllViews();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int requestCode, o<String> response) {
        // Both request codes parse into LevelDepartmentsBean, so first- and second-level replies
        // share one shape, with the list at data.data.
        Result<LevelDepartmentsBean> result = JsonUtils.parseResult(response.f(), LevelDepartmentsBean.class);
        // Only reCode "201" is read as data; any other code shows codeTxt in a toast and leaves
        // the list and the boxes as they are.
        if (result.reCode.equals("201")) {
            List<LevelDepartmentsBean.DepartmentsData> childDepartments;
            if (requestCode == 50) {
                levelDepartments = result.data.data;

                // updateData swaps the adapter's contents for levelDepartments.
                departmentAdapter.updateData(levelDepartments);

                // Right after the first-level list loads, the children of entry 0 are fetched, if
                // there is one. selectedPosition is still 0 at this point, so it matches that entry.
                if (levelDepartments.size() > 0) {
                    l request = p.a(ApiUrls.CHILD_DEPARTMENTS_URL);
                    request.c("page", "1");
                    request.a("rows", Integer.MAX_VALUE);

                    LogUtils.info(TAG, "返回的一级科室数据：" + result.data.data.get(0).toString() + "   科室id:" + result.data.data.get(0)
                            .departmentId);

                    request.a("pid", result.data.data.get(0).departmentId);
                    sendRequest(51, request, this);
                }

            } else if (requestCode == 51) {
                childDepartments = result.data.data;

                // A parent with no children gets itself as its only box, so tapping that box opens
                // DoctorListActivity with the parent's own id. For example, if the parent at index
                // 2 returns an empty list, levelDepartments.get(2) is added and shows as one box
                // with its name.
                if (childDepartments.size() == 0) {
                    childDepartments.add(levelDepartments.get(selectedPosition));
                }

                LogUtils.info(TAG, "返回的二级科室数据：" + childDepartments.size());

                // One department_item view is appended per child. The click listener is this
                // activity, so taps come back to onClick under department_item_text.
                for (LevelDepartmentsBean.DepartmentsData department : childDepartments) {
                    View view = View.inflate(this, R.layout.department_item, null);
                    CheckBox textView = view.findViewById(R.id.department_item_text);
                    LogUtils.info(TAG, "返回的二级科室数据：" + department.name);
                    textView.setText(department.name);
                    textView.setTag(department.departmentId);
                    textView.setOnClickListener(this);
                    departmentLayout.addView(view);
                }
            }
        } else {
            ToastUtils.showToast(this, result.codeTxt);
        }
    }

    @Override
    public void onFailure(int requestCode, o<String> response) {

    }

    @Override
    public void onStart(int requestCode) {
        // Shown when a request starts, not cancelable by the second argument's false, and closed
        // in onFinish.
        showLoadingRes(R.string.loading, false);
    }

    @Override
    public void onFinish(int requestCode) {
        dismissLoading();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard search action is handled. It returns true and consumes the action even
        // when the trimmed text is empty, while any other action returns false so the default
        // handling runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String key = v.getText().toString().trim();
            if (!TextUtils.isEmpty(key)) {
                intent.putExtra("intentData", key);
                intent.putExtra("intentType", 64);
                intent.setClass(this, DoctorListActivity.class);
                startActivity(intent);
                // Cleared after the launch; the key has already been copied into the Intent.
                searchEdit.setText("");
            }
            return true;
        }
        return false;
    }
}
