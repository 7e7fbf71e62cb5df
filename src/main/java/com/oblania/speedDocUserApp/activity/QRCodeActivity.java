/*
 * Shows the user's QR code and lets them share the app. The user is read from the cached
 * "SpeedDoctorUserData" JSON. The QR image is loaded from its qrCode URL, or drawn locally with
 * ZXing from baseId when that URL is empty. The title-bar share icon opens a dialog built from an
 * inflated share layout. Each of its four buttons sends the same link, title and logo through
 * ShareAction to a different platform, then closes the dialog. Activity results are passed on to
 * UMShareAPI.
 */
package com.oblania.speedDocUserApp.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.UserBean;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ViewUtils;
import com.oblania.speedDocUserApp.widget.CircleImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.b.c;
import com.umeng.socialize.media.g;
import com.umeng.socialize.media.i;

import java.util.Hashtable;

/**
 * 二维码
 */
public class QRCodeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = QRCodeActivity.class.getSimpleName();
    /**
     * 图片的宽，单位px
     */
    private static final int QR_WIDTH = 800;
    /**
     * 图片的高，单位px
     */
    private static final int QR_HEIGHT = 800;
    private ImageView qrCodeView;
    private TextView nameView;
    private CircleImageView avatarView;
    private ImageView shareFriendView;
    private ImageView shareSinaView;
    private ImageView shareQqView;
    private ImageView shareWechatView;
    private View shareView;
    private AlertDialog.Builder shareDialogBuilder;
    private AlertDialog shareDialog;
    private UserBean userBean;
    private String userJson;
    /**
     * Rebuilt on every share tap from SHARE_URL, the app name and share_logo.
     */
    private i shareMedia;
    private g shareImage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr_code;
    }

    @Override
    protected void initViews() {
        qrCodeView = findViewById(R.id.activity_qr_code_qr);
        nameView = findView(R.id.activity_qr_code_name);
        avatarView = findView(R.id.activity_qr_code_avatar);
    }

    @Override
    protected void initData() {
        // An empty cache gives a blank UserBean, so the name and avatar are set from nulls and the
        // QR code is generated from the default baseId.
        userJson = (String) SharedPrefs.get("SpeedDoctorUserData", "");
        if (!TextUtils.isEmpty(userJson)) {
            userBean = JsonUtils.fromJson(userJson, UserBean.class);
        } else {
            userBean = new UserBean();
        }
        LogUtils.info(TAG, "userBean:" + userBean.toString());
        Glide.with(this).load(userBean.headPortrait).placeholder(R.drawable.head_img).into(avatarView);
        nameView.setText(userBean.realName);
        LogUtils.info(TAG, "二维码地址：" + userBean.qrCode);
        // The QR image comes from the server URL in userBean.qrCode; without one it is drawn here
        // from the user's baseId.
        if (TextUtils.isEmpty(userBean.qrCode)) {
            generateQrCode(String.valueOf(userBean.baseId));
        } else {
            Glide.with(this).load(userBean.qrCode).into(qrCodeView);
        }
        titleView.setText(R.string.qr);
        rightImageView.setImageDrawable(ResUtils.getDrawable(R.drawable.mine_share));
    }

    @Override
    protected void initListeners() {
        rightImageView.setOnClickListener(this);
    }

    /**
     * 二维码
     *
     * @param content
     */
    public void generateQrCode(String content) {

        try {
            /**
             * 用于设置QR二维码参数
             */
            Hashtable<EncodeHintType, Object> qrParam = new Hashtable<EncodeHintType, Object>();
            /**
             * 设置QR二维码的字符集
             */
            qrParam.put(EncodeHintType.CHARACTER_SET, "utf-8");
            /**
             * 生成二维码
             */
            QRCodeWriter writer = new QRCodeWriter();
            // Encodes the text as a QR_CODE BitMatrix of 800 by 800 modules, using UTF-8 as the
            // character set.
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, qrParam);
            /**
             * 定一个数组，用来存放图片信息
             */
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

            // Pixel (x, y) is stored at y * QR_WIDTH + x, e.g. x = 3, y = 2 lands at index 1603.
            // Set bits become opaque black and clear bits opaque white.
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        /**
                         * 黑色
                         */
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    }
                    else {
                        /**
                         * 白色
                         */
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            /**
             * 生成QR二维码图片
             */
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // The stride equals QR_WIDTH, so each 800-int row of the array maps onto one bitmap
            // row.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            qrCodeView.setImageBitmap(bitmap);

        } catch (WriterException e) {
            // On an encoding failure the stack trace is printed and the image view is left
            // unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_view_right_img:
                // The share layout is inflated and wired only once, on the first tap, then reused.
                if (shareView == null) {
                    shareView = View.inflate(this, R.layout.share, null);
                    shareWechatView = shareView.findViewById(R.id.share_wechat);
                    shareQqView = shareView.findViewById(R.id.share_qq);
                    shareSinaView = shareView.findViewById(R.id.share_sina);
                    shareFriendView = shareView.findViewById(R.id.share_friend);
                    shareWechatView.setOnClickListener(this);
                    shareQqView.setOnClickListener(this);
                    shareSinaView.setOnClickListener(this);
                    shareFriendView.setOnClickListener(this);
                }
                // Detaches the reused share view from any earlier dialog so it can be set into a
                // new one.
                ViewUtils.removeFromParent(shareView);
                if (shareDialogBuilder == null) {
                    shareDialogBuilder = new AlertDialog.Builder(this).setView(shareView);
                }
                if (!shareDialogBuilder.create().isShowing()) {
                    // Each tap creates and shows a new dialog from the shared builder. shareDialog
                    // keeps the latest one, which the share buttons dismiss.
                    shareDialog = shareDialogBuilder.create();
                    shareDialog.show();
                }
                break;
            case R.id.share_wechat:
                shareMedia = new i(ApiUrls.SHARE_URL);
                shareMedia.b(ResUtils.getString(R.string.app_name));
                shareImage = new g(this, R.drawable.share_logo);
                shareMedia.a(shareImage);
                // This platform sets no callback, so shareListener reports results only for the
                // other three buttons.
                new ShareAction(this).setPlatform(c.WEIXIN)
                        .withText(ResUtils.getString(R.string.app_name))
                        .withMedia(shareMedia)
                        .share();
                // Safe to call here because these buttons exist only inside the dialog that was
                // just shown.
                shareDialog.dismiss();
                break;
            case R.id.share_sina:
                shareMedia = new i(ApiUrls.SHARE_URL);
                shareMedia.b(ResUtils.getString(R.string.app_name));
                shareImage = new g(this, R.drawable.share_logo);
                shareMedia.a(shareImage);
                new ShareAction(this).setPlatform(c.SINA).
                        withText(ResUtils.getString(R.string.app_name))
                        .withMedia(shareMedia)
                        .setCallback(shareListener)
                        .share();
                shareDialog.dismiss();
                break;
            case R.id.share_qq:
                shareMedia = new i(ApiUrls.SHARE_URL);
                shareMedia.b(ResUtils.getString(R.string.app_name));
                shareImage = new g(this, R.drawable.share_logo);
                shareMedia.a(shareImage);
                new ShareAction(this).setPlatform(c.QQ).
                        withText(ResUtils.getString(R.string.app_name))
                        .withMedia(shareMedia)
                        .setCallback(shareListener)
                        .share();
                shareDialog.dismiss();
                break;
            case R.id.share_friend:
                shareMedia = new i(ApiUrls.SHARE_URL);
                shareMedia.b(ResUtils.getString(R.string.app_name));
                shareImage = new g(this, R.drawable.share_logo);
                shareMedia.a(shareImage);
                new ShareAction(this).setPlatform(c.WEIXIN_CIRCLE)
                        .withMedia(shareMedia)
                        .withText(ResUtils.getString(R.string.app_name))
                        .setCallback(shareListener).share();
                shareDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to UMShareAPI so the share library receives replies from the
        // external app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 分享回调
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(c platform) {
            LogUtils.info(TAG, "分享onStart");
        }

        @Override
        public void onResult(c platform) {
            Log.d("plat", "platform" + platform);
            LogUtils.info(TAG, platform + " 分享成功啦");
            Toast.makeText(QRCodeActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(c platform, Throwable t) {
            LogUtils.info(TAG, platform + " 分享失败啦");
            Toast.makeText(QRCodeActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(c platform) {
            LogUtils.info(TAG, platform + " 分享取消了");
            Toast.makeText(QRCodeActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

}
