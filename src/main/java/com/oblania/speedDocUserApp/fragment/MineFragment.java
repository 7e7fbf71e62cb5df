/*
 * Shows the user's personal page. createContentView inflates and wires the layout, then fills the
 * avatar, the name and today's date from the user JSON kept in SharedPrefs. Each menu row opens an
 * activity through one shared Intent. A share dialog, built once and reused, sends a fixed link
 * and description to one of four platforms through Umeng's ShareAction. The message row opens
 * RongIM's conversation list after registering MineUserInfoProvider, which answers RongIM's user
 * lookups by sending a request; onSuccess parses the JSON reply and pushes it into RongIM's user
 * cache.
 */
package com.oblania.speedDocUserApp.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.d.a.p;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.activity.DoctorCollectionActivity;
import com.oblania.speedDocUserApp.activity.HistoryCaseActivity;
import com.oblania.speedDocUserApp.activity.MineBookingActivity;
import com.oblania.speedDocUserApp.activity.MineFollowUpActivity;
import com.oblania.speedDocUserApp.activity.PersonInfoActivity;
import com.oblania.speedDocUserApp.activity.QRCodeActivity;
import com.oblania.speedDocUserApp.activity.ReferralListActivity;
import com.oblania.speedDocUserApp.activity.SetActivity;
import com.oblania.speedDocUserApp.activity.UploadCaseActivity;
import com.oblania.speedDocUserApp.activity.WzCollectionActivity;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.bean.RongUserInfoBean;
import com.oblania.speedDocUserApp.bean.UserBean;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.DateUtils;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ViewUtils;
import com.oblania.speedDocUserApp.widget.CircleImageView;
import com.oblania.speedDocUserApp.widget.ItemView;
import com.oblania.speedDocUserApp.widget.LoadingPage;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.media.g;
import com.umeng.socialize.media.i;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.lang.ref.WeakReference;

/**
 * Acts as the click listener for every menu row and for the share dialog's buttons, and as the
 * network callback for the user-info requests its provider sends.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener,
        ResponseCallback<String> {
    private static final String TAG = MineFragment.class.getSimpleName();
    private View rootView;
    /**
     * Holds a badge count passed to setHistoryNewCount before the views exist, so initData can
     * show it once they do.
     */
    private int pendingMessageCount;
    private TextView nameText, dateText;
    private CircleImageView avatarView;
    private ImageView shareButton;
    // 其他控件
    private ItemView setItem, qrItem, wzCollectionItem, followUpItem, personItem,
            historyItem, uploadCasesItem, bookingItem, referralItem, doctorCollectionItem, historyNewItem;
    // 保存当前用户的数据
    private String userDataStr;
    /**
     * Never null after updateUserInfo has run, because an empty UserBean stands in when nothing is
     * saved.
     */
    private UserBean user;
    private AlertDialog shareDialog;

    @Override
    protected View createContentView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.mine_fragment, null);
        // initViews must come first, because initData and bindClickListeners use the views it
        // finds; initData also creates the Intent that onClick needs.
        initViews();
        initData();// 初始化控件显示数据
        bindClickListeners();
        return rootView;
    }

    @Override
    protected void loadData() {
        // Nothing is fetched here. The page is only marked loaded on the UI thread, and that state
        // is what lets onResume refresh the user info.
        ResUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadState(LoadingPage.LoadState.success);
            }
        });
    }

    private void bindClickListeners() {
        // 设置按钮
        setItem.setOnClickListener(this);
        // 二维码按钮
        qrItem.setOnClickListener(this);
        // 我的文章收藏
        wzCollectionItem.setOnClickListener(this);
        // 我的回访
        followUpItem.setOnClickListener(this);
        personItem.setOnClickListener(this);
        historyItem.setOnClickListener(this);
        uploadCasesItem.setOnClickListener(this);
        bookingItem.setOnClickListener(this);
        // 快速转诊
        referralItem.setOnClickListener(this);
        // 医生收藏
        doctorCollectionItem.setOnClickListener(this);
        // 分享按钮
        shareButton.setOnClickListener(this);
        historyNewItem.setOnClickListener(this);

    }

    private void initData() {
        // Shows a count saved while the view was missing: setHistoryNewCount(3) called before
        // createContentView stores 3, and this call now finds the item and shows 3; with nothing
        // stored it shows 0.
        setHistoryNewCount(pendingMessageCount);
        // 更新用户信息 并显示到界面
        updateUserInfo();
    }

    private void updateUserInfo() {
        // Reads the saved user JSON; the default "" means nothing has been saved yet.
        userDataStr = (String) SharedPrefs.get("SpeedDoctorUserData", "");
        if (!TextUtils.isEmpty(userDataStr)) {
            user = JsonUtils.fromJson(userDataStr, UserBean.class);
        } else {
            // 异常情况防护 保证user不为空
            user = new UserBean();
        }

        // A fresh Intent on every refresh, so extras put on it by earlier clicks, such as
        // intentType, do not carry over to later ones.
        intent = new Intent();
        LogUtils.info(TAG, "userDataStr:" + userDataStr);
        // The bundled avatar drawable is shown while the headPortrait image loads.
        Glide.with(context).load(user.headPortrait).placeholder(R.drawable.avatar).into(avatarView);
        // realName is formatted into the mine_name string resource.
        nameText.setText(String.format(ResUtils.getString(R.string.mine_name), user.realName));
        // Today's date as year, month and day joined by hyphens.
        dateText.setText(DateUtils.getYear() + "-" + DateUtils.getMonthString() + "-" + DateUtils.getDayString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从别的页面回到该页面时更新用户信息
        if (getLoadingStatus() == LoadingPage.LoadState.success.getCode()) {
            updateUserInfo();
        }

    }

    private void initViews() {
        setItem = rootView.findViewById(R.id.mine_fragment_set);
        qrItem = rootView.findViewById(R.id.mine_fragment_qr);
        wzCollectionItem = rootView
                .findViewById(R.id.mine_fragment_wz_collection);
        followUpItem = rootView.findViewById(R.id.mine_fragment_mine_follow_up);
        personItem = rootView.findViewById(R.id.mine_fragment_person);
        historyItem = rootView.findViewById(R.id.mine_fragment_mine_history);
        uploadCasesItem = rootView.findViewById(R.id.mine_fragment_mine_upload_cases);
        bookingItem = rootView.findViewById(R.id.mine_fragment_mine_booking);
        referralItem = rootView.findViewById(R.id.mine_fragment_rapid_referral);
        doctorCollectionItem = rootView.findViewById(R.id.mine_fragment_doctor_collection);
        shareButton = rootView.findViewById(R.id.mine_fragment_share);
        avatarView = rootView.findViewById(R.id.mine_fragment_avatar);
        nameText = rootView.findViewById(R.id.mine_fragment_name);
        dateText = rootView.findViewById(R.id.mine_fragment_date);
        historyNewItem = rootView.findViewById(R.id.mine_fragment_mine_history_new);
    }

    /**
     * Created on the first share click and kept for later ones.
     */
    private AlertDialog.Builder dialogBuilder;
    private View shareView;
    /**
     * Shared by every menu case in onClick; it is created in updateUserInfo, so onClick relies on
     * that having run.
     */
    private Intent intent;
    private ImageView wechatButton, qqButton, sinaButton, friendButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 个人按钮
            case R.id.mine_fragment_person:
                intent.setClass(context, PersonInfoActivity.class);
                // Opened for a result with request code 47; the refresh on return happens in
                // onResume.
                startActivityForResult(intent, 47);
                break;
            case R.id.mine_fragment_share:
                // The share layout is inflated only once. Its four buttons send clicks back into
                // this same onClick, which is why the share_* cases below exist.
                if (shareView == null) {
                    shareView = View.inflate(context, R.layout.share, null);
                    wechatButton = shareView.findViewById(R.id.share_wechat);
                    qqButton = shareView.findViewById(R.id.share_qq);
                    sinaButton = shareView.findViewById(R.id.share_sina);
                    friendButton = shareView.findViewById(R.id.share_friend);
                    wechatButton.setOnClickListener(this);
                    qqButton.setOnClickListener(this);
                    sinaButton.setOnClickListener(this);
                    friendButton.setOnClickListener(this);
                }
                // A view can have only one parent, so shareView is detached from the previous
                // dialog before a new dialog takes it.
                ViewUtils.removeFromParent(shareView);
                if (dialogBuilder == null) {
                    dialogBuilder = new AlertDialog.Builder(context)
                            .setView(shareView);
                }
                if (!dialogBuilder.create().isShowing()) {
                    // Each show builds a new AlertDialog from the kept builder; shareDialog holds
                    // it so the platform cases can dismiss it.
                    shareDialog = dialogBuilder.create();
                    shareDialog.show();
                }
                break;
            case R.id.mine_fragment_mine_history:
                intent.setClass(context, HistoryCaseActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_fragment_mine_upload_cases:
                intent.setClass(context, UploadCaseActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_fragment_mine_booking:
                intent.setClass(context, MineBookingActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_fragment_mine_history_new:
                // Registers the provider that RongIM asks for names and avatars it lacks. The true
                // argument lets RongIM cache the answers.
                RongIM.setUserInfoProvider(new MineUserInfoProvider(this), true);
                ArrayMap<String, Boolean> map = new ArrayMap<String,Boolean>();
                // The map names the conversation types the list shows. Private chats are passed
                // false, so they are listed one by one rather than merged into a single entry.
                map.put(Conversation.ConversationType.PRIVATE.getName(),false);
                RongIM.getInstance().startConversationList(context,map);
                break;
            case R.id.mine_fragment_rapid_referral:
                intent.setClass(context, ReferralListActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_fragment_mine_follow_up:
                intent.setClass(context, MineFollowUpActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_fragment_doctor_collection:
                intent.setClass(context, DoctorCollectionActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_fragment_wz_collection:
                // Puts intentType 29 on the Intent for WzCollectionActivity; only this case adds
                // the extra.
                intent.putExtra("intentType", 29);
                intent.setClass(context, WzCollectionActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_fragment_qr:
                intent.setClass(context, QRCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_fragment_set:
                intent.setClass(context, SetActivity.class);
                startActivity(intent);
                break;
            case R.id.share_wechat:
                // The four share cases build the same content from SHARE_URL: the app name through
                // b, the share_logo object and the fixed description through a. They differ only
                // in platform and in whether shareListener is set.
                shareMedia = new i(ApiUrls.SHARE_URL);
                shareMedia.b(ResUtils.getString(R.string.app_name));
                shareImage = new g(context, R.drawable.share_logo);
                shareMedia.a(shareImage);
                shareMedia.a("速医互通，互通你我，患者就医全流程服务，医生的管理工具，患者的健康助手。");
                new ShareAction(getActivity()).setPlatform(com.umeng.socialize.b.c.WEIXIN)
                        .withText(ResUtils.getString(R.string.app_name))
                        .withMedia(shareMedia).share();
                // shareDialog is set here, because these buttons can be reached only inside the
                // dialog that the share case showed.
                shareDialog.dismiss();
                break;
            case R.id.share_sina:
                shareMedia = new i(ApiUrls.SHARE_URL);
                shareMedia.b(ResUtils.getString(R.string.app_name));
                shareImage = new g(context, R.drawable.share_logo);
                shareMedia.a(shareImage);
                shareMedia.a("速医互通，互通你我，患者就医全流程服务，医生的管理工具，患者的健康助手。");
                // shareListener reports the result with a toast.
                new ShareAction(getActivity()).setPlatform(com.umeng.socialize.b.c.SINA)
                        .withText(ResUtils.getString(R.string.app_name))
                        .withMedia(shareMedia).setCallback(shareListener).share();
                shareDialog.dismiss();
                break;
            case R.id.share_qq:
                shareMedia = new i(ApiUrls.SHARE_URL);
                shareMedia.b(ResUtils.getString(R.string.app_name));
                shareImage = new g(context, R.drawable.share_logo);
                shareMedia.a(shareImage);
                shareMedia.a("速医互通，互通你我，患者就医全流程服务，医生的管理工具，患者的健康助手。");
                new ShareAction(getActivity()).setPlatform(com.umeng.socialize.b.c.QQ)
                        .withText(ResUtils.getString(R.string.app_name))
                        .withMedia(shareMedia).setCallback(shareListener).share();
                shareDialog.dismiss();
                break;
            case R.id.share_friend:
                shareMedia = new i(ApiUrls.SHARE_URL);
                shareMedia.b(ResUtils.getString(R.string.app_name));
                shareImage = new g(context, R.drawable.share_logo);
                shareMedia.a(shareImage);
                shareMedia.a("速医互通，互通你我，患者就医全流程服务，医生的管理工具，患者的健康助手。");
                new ShareAction(getActivity()).setPlatform(com.umeng.socialize.b.c.WEIXIN_CIRCLE)
                        .withMedia(shareMedia).withText(ResUtils.getString(R.string.app_name))
                        .setCallback(shareListener).share();
                shareDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Both share objects are replaced on every share click; only the most recent ones are kept.
     */
    private g shareImage;
    private i shareMedia;
    /**
     * 分享的监听器
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(com.umeng.socialize.b.c platform) {
        }

        @Override
        public void onResult(com.umeng.socialize.b.c platform) {
            Log.d("plat", "platform" + platform);

            // The toast shows the platform value's string form followed by a success message.
            Toast.makeText(context, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(com.umeng.socialize.b.c platform, Throwable t) {
            Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            // The Throwable is logged only when one is passed in.
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(com.umeng.socialize.b.c platform) {
            Toast.makeText(context, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Called from outside the fragment, possibly before createContentView has run. When the row is
     * missing, the count waits in pendingMessageCount until initData applies it.
     */
    public void setHistoryNewCount(int count) {
        LogUtils.info(TAG, "count:" + count + "   historyNew:" + historyNewItem);
        if (historyNewItem != null) {
            historyNewItem.setMessageNum(count);
        } else {
            pendingMessageCount = count;
        }
    }

    @Override
    public void onSuccess(int requestCode, com.d.a.g.o<String> response) {
        // requestCode is not checked, so every request that names this fragment as its callback is
        // parsed as a RongUserInfoBean result; the provider's request uses code 92.
        Result<RongUserInfoBean> result = JsonUtils.parseResult(response.f(), RongUserInfoBean.class);
        // Only reCode "201" updates the cache; other codes leave RongIM without this user's info.
        if (result.reCode.equals("201")) {
            String headPortrait = result.data.headPortrait;
            // Builds the RongIM id by turning the numeric baseId back into a string, so it matches
            // the id RongIM asked about. A missing headPortrait becomes a null Uri instead of a
            // parsed empty one.
            RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + result.data.baseId, result.data.realName, headPortrait == null ? null : Uri.parse(headPortrait)));
        }
    }

    /**
     * A failed lookup is ignored, so the user stays without a name or avatar in RongIM until
     * RongIM asks again.
     */
    @Override
    public void onFailure(int requestCode, com.d.a.g.o<String> response) {

    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onFinish(int requestCode) {

    }

    /**
     * Static, and holding the fragment only weakly, so the provider that RongIM keeps after
     * registration does not keep a destroyed fragment alive.
     */
    private static class MineUserInfoProvider implements RongIM.UserInfoProvider {
        private WeakReference<? extends BaseFragment> fragmentRef;

        public MineUserInfoProvider(MineFragment fragment) {
            this.fragmentRef = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public UserInfo getUserInfo(String userId) {
            // Each lookup builds a new request for RONG_USER_INFO_URL.
            com.d.a.g.l request = p.a(ApiUrls.RONG_USER_INFO_URL);
            if (userId.contains("")) {
                userId = userId.substring("".length(), userId.length());
            }
            // The id RongIM asks about is sent as baseId. onSuccess turns the returned baseId
            // back into the same string id.
            request.c("baseId", userId);
            LogUtils.info(TAG, "该用户的userId--->" + userId);
            // The cast holds because the constructor accepts only a MineFragment.
            MineFragment fragment = (MineFragment) fragmentRef.get();
            LogUtils.info(TAG, "MineFragment:" + fragment);

            // Once the fragment has been collected, no request is sent and RongIM gets no info for
            // this id.
            if (fragment != null)
                fragment.sendRequest(92, request, fragment);
            // Returns null at once. The user's name and avatar arrive later, when onSuccess
            // pushes them into RongIM's cache with refreshUserInfoCache.
            return null;
        }
    }
}
