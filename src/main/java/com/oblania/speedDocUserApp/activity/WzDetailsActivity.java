/*
 * Shows one article or notice, chosen by the intentType extra: 11 loads an article by
 * informationId, 63 loads a notice by id, and 10 or any other value only sets a title. The page
 * has a title, author, date, HTML content in a WebView, an optional audio clip and a collect
 * toggle. onSuccess fills the views from request codes 11 and 63 and keeps the informationId from
 * the reply. The collect button sends that informationId under request code 29 and changes its
 * look at once. onSuccess or onFailure set the look back from collected if the toggle is refused
 * or fails. Audio plays through AudioPlayer, whose callbacks start and reset the play icon's frame
 * animation.
 */
package com.oblania.speedDocUserApp.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.d.a.g.l;
import com.d.a.g.o;
import com.d.a.p;
import com.d.a.u;
import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.bean.CollectionBean;
import com.oblania.speedDocUserApp.bean.Result;
import com.oblania.speedDocUserApp.bean.WzDetailsBean;
import com.oblania.speedDocUserApp.net.ResponseCallback;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.AudioPlayer;
import com.oblania.speedDocUserApp.util.JsonUtils;
import com.oblania.speedDocUserApp.util.LogUtils;
import com.oblania.speedDocUserApp.util.ResUtils;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.util.ToastUtils;

import org.xml.sax.XMLReader;

public class WzDetailsActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener, ResponseCallback<String> ,AudioPlayer.PlaybackCallback{
    private static final String TAG = WzDetailsActivity.class.getSimpleName();
    private TextView articleTitleView;//标题
    private TextView authorView;
    private TextView dateView;
    private WebView contentView;//文本内容
    private ImageView playImage;
    /**
     * Stays 0 until a details reply arrives, and the collect button acts only when it is above 0.
     * A tap before the reply, or on type 10, does nothing.
     */
    private int informationId;
    /**
     * The intentId extra, or -1 when it is missing. It is sent as "id" for notices and as
     * "informationId" for articles.
     */
    private int id;
    private AudioPlayer audioPlayer;//音频播放
    private String audioPath;//音频路径
    /**
     * Null until onPlayStarted assigns it from the play icon's background.
     */
    private AnimationDrawable animation;//音频动画
    /**
     * Reused for both the details request and the collect toggle request.
     */
    private l<String> request;
    private int type;//11代表文章详情，63代表通知详情，10代表随访记录
    private String userToken;
    /**
     * The collect state last confirmed by the server, or the starting assumption for type 11. The
     * button is set back to match it whenever a toggle does not succeed.
     */
    private boolean collected;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_wz_details;
    }

    @Override
    protected void initListeners() {
        articleTitleView.setMovementMethod(LinkMovementMethod.getInstance());
        rightTextView.setOnClickListener(this);
        playImage.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // This activity is both the context and the PlaybackCallback, whose methods are
        // onPlayStarted and onPlayError below.
        audioPlayer=new AudioPlayer(this,this);
        id=getIntent().getIntExtra("intentId",-1);
        type=getIntent().getIntExtra("intentType",-1);
        LogUtils.info(TAG,"initData->back:"+backButton+"   type:"+type);
        articleTitleView.setClickable(true);
        userToken = (String) SharedPrefs.get("userToken","");
        // The request code sent equals type, which is how onSuccess tells 11 and 63 apart from the
        // toggle code 29.
        if(type==11||type==63){//文章详情 type=63通知详情
            titleView.setText(R.string.wz_details);
            if(type==63){
                showTypeTitle(R.drawable.not_coll,R.string.collection);
                rightTextView.setBackgroundResource(R.drawable.shape_next_normal);
                rightTextView.setTextColor(ResUtils.getColor(R.color.gray_A0B1B8));
                // Only the notice URL carries userToken. Its reply's isCollect later sets the
                // button.
                request = p.a(ApiUrls.NOTICE_DETAILS_URL  + userToken, u.POST);
                request.a("id", id);
                sendRequest(type,request,this);
            }else{
                showTypeTitle(R.drawable.collect_img,R.string.is_collection);
                rightTextView.setBackgroundResource(R.drawable.shape_next_comfig);
                // Type 11 starts as collected without asking the server, matching the
                // collected-articles list in WzCollectionActivity that opens it. Article replies
                // never change this.
                collected=true;
                request = p.a(ApiUrls.ARTICLE_DETAILS_URL, u.POST);
                request.a("informationId", id);
                sendRequest(type,request,this);
            }
        }else if(type==10){//随访记录
            showTypeTitle(R.drawable.not_coll,R.string.collection);
            titleView.setText(R.string.follow_up_record);
        }else {
            showTypeTitle(R.drawable.not_coll,R.string.collection);
            rightTextView.setBackgroundResource(R.drawable.shape_next_normal);
            rightTextView.setTextColor(ResUtils.getColor(R.color.gray_A0B1B8));
            // No request is sent for these types, so informationId stays 0 and the collect button
            // stays inert.
            titleView.setText("随访消息");
        }
    }

    @Override
    protected void initViews() {
        articleTitleView=findViewById(R.id.activity_wz_details_title);
        authorView=findView(R.id.activity_wz_details_author);
        dateView=findView(R.id.activity_wz_details_date);
        contentView=findView(R.id.activity_wz_details_content);//文本内容
        playImage=findView(R.id.activity_wz_details_play);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_wz_details_play://点击播放音频
                // Plays only once a path has arrived with the details; a tap during playback is
                // ignored.
                if(!TextUtils.isEmpty(audioPath)) {
                    if (!audioPlayer.isPlaying()) {
                        audioPlayer.play(audioPath);
                    }
                }
                break;
            case R.id.head_view_right_text://收藏和取消收藏
                if(informationId>0){
                    // Toggle request code 29; onStart shows no loading dialog for it.
                    request=p.a(ApiUrls.TOGGLE_COLLECT_URL  + userToken);
                    LogUtils.info(TAG,"informationId:"+informationId);
                    request.a("id",informationId);
                    sendRequest(29,request,this);
                // The button switches to the opposite of collected right away, but collected
                // changes only when the reply says "collect" or "cancel". For example, with
                // collected true the button shows not collected, and a "cancel" reply then sets
                // collected to false.
                if(collected){
                    showTypeTitle(R.drawable.not_coll,R.string.collection);
                    rightTextView.setBackgroundResource(R.drawable.shape_next_normal);
                    rightTextView.setTextColor(ResUtils.getColor(R.color.gray_A0B1B8));
                }else{
                    showTypeTitle(R.drawable.collect_img,R.string.is_collection);
                    rightTextView.setBackgroundResource(R.drawable.shape_next_comfig);
               }
            }
                break;
        }
    }

    /**
     * Html.TagHandler that puts a ClickableSpan over the text produced between an img tag's
     * opening and closing calls. imageStart and imageEnd hold the output length at those two
     * moments.
     */
    public class ImageTagHandler implements Html.TagHandler{
        private int imageStart=0;
        private int imageEnd=0;
        private final Context context;
        public ImageTagHandler(Context context){
            this.context=context;
        }
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // The tag name is lowercased first, so "IMG" also matches. SPAN_EXCLUSIVE_EXCLUSIVE
            // keeps text inserted at either edge out of the span.
            if(tag.toLowerCase().equals("img")){
                //判断开始img标签
                if(opening){
                    //记录img标签开始位置
                    imageStart=output.length();
                }else{
                    //判断结束的img标签
                    imageEnd=output.length();
                    //设置span,将给的内容设置为可以点击
                    output.setSpan(new ImageClickSpan(),imageStart,imageEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }
        /**
         * Tapping the span only shows a short toast.
         */
        private class ImageClickSpan extends  ClickableSpan implements View.OnClickListener{
            @Override
            public void onClick(View v) {
                Toast.makeText(WzDetailsActivity.this,"sdfdsfsdfdsf",Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void onSuccess(int requestCode, o<String> response) {
        String result = response.f();
        LogUtils.info(TAG,"result:"+result);
        if(requestCode==63||requestCode==11) {
            Result<WzDetailsBean> detailsResult = JsonUtils.parseResult(result, WzDetailsBean.class);
            if (detailsResult.reCode.equals("201")) {
                LogUtils.info(TAG,"data--->:"+detailsResult.data.toString());
                informationId=detailsResult.data.informationId;
                articleTitleView.setText(detailsResult.data.title);//标题
                authorView.setText(detailsResult.data.author);
                // The date comes from the nested infoType's updateTime, not from the article
                // itself.
                dateView.setText(detailsResult.data.infoType.updateTime);
                // With a null base URL, the HTML string from the reply is rendered directly as
                // UTF-8 text/html.
                contentView.loadDataWithBaseURL(null, detailsResult.data.content,  "text/html", "utf-8", null);
                LogUtils.info(TAG,"onSucceed->content:"+detailsResult.data.content);
                // Only the first file is used as the audio clip, and the play icon is shown only
                // when one exists.
                if(detailsResult.data.files!=null && detailsResult.data.files.size()>0){
                    audioPath=detailsResult.data.files.get(0).path;
                    playImage.setVisibility(View.VISIBLE);
                }
                // Only notices take their collect state from the reply; articles keep the starting
                // value of true.
                if(requestCode==63){
                    collected = detailsResult.data.isCollect;
                    LogUtils.info(TAG, "是否已收藏该文章：" + detailsResult.data.isCollect);
                    if (detailsResult.data.isCollect) {
                        showTypeTitle(R.drawable.collect_img,R.string.is_collection);
                        rightTextView.setBackgroundResource(R.drawable.shape_next_comfig);
                    }else {
                        showTypeTitle(R.drawable.not_coll,R.string.collection);
                        rightTextView.setBackgroundResource(R.drawable.shape_next_normal);
                        rightTextView.setTextColor(ResUtils.getColor(R.color.gray_A0B1B8));
                    }
                }
            } else {
                ToastUtils.showToast(this, detailsResult.codeTxt);
            }
        }else if(requestCode==29){
            Result<CollectionBean> collection = JsonUtils.parseResult(result, CollectionBean.class);
            if (collection.reCode.equals("201")) {
                LogUtils.info(TAG,"是否已收藏该文章："+collection.data.msg);
                // Any msg other than "collect" or "cancel" leaves collected unchanged while the
                // button keeps the look it switched to on click.
                if(collection.data.msg.equals("collect")){
                    ToastUtils.showToastRes(this,R.string.collection_success);
                    collected=true;
                }else if(collection.data.msg.equals("cancel")){
                    ToastUtils.showToastRes(this,R.string.cancel_collection_success);
                    collected=false;
                }

            }else{
                ToastUtils.showToast(this,collection.codeTxt);
                // A refused toggle restores the button to match collected, undoing the switch made
                // in onClick.
                if(collected){
                    showTypeTitle(R.drawable.collect_img,R.string.is_collection);
                    rightTextView.setBackgroundResource(R.drawable.shape_next_comfig);
                }else{
                    showTypeTitle(R.drawable.not_coll,R.string.collection);
                    rightTextView.setBackgroundResource(R.drawable.shape_next_normal);
                    rightTextView.setTextColor(ResUtils.getColor(R.color.gray_A0B1B8));
                }
            }
        }
    }
    @Override
    public void onFailure(int requestCode, o<String> response) {
        // Runs for every request code. For a toggle it undoes the click-time switch; for a failed
        // details load it redraws the button from the starting value of collected.
        if(collected){
            showTypeTitle(R.drawable.collect_img,R.string.is_collection);
            rightTextView.setBackgroundResource(R.drawable.shape_next_comfig);
        }else{
            showTypeTitle(R.drawable.not_coll,R.string.collection);
            rightTextView.setBackgroundResource(R.drawable.shape_next_normal);
            rightTextView.setTextColor(ResUtils.getColor(R.color.gray_A0B1B8));
        }
    }
    @Override
    public void onStart(int requestCode) {
        // The toggle shows no loading dialog; the instant button switch is its only feedback.
        if(requestCode!=29) {
        showLoadingRes(R.string.loading, false);
       }
    }

    @Override
    public void onFinish(int requestCode) {
        // Closes the dialog after every request, including toggles that never showed one.
        dismissLoading();
    }

    @Override
    protected void onStop() {
        super.onStop();
         // Playback stops when the activity leaves view, and the animation rewinds to frame 0 so
         // the icon shows its resting frame.
         if(audioPlayer.isPlaying()){
             audioPlayer.stop();
             animation.stop();
             animation.selectDrawable(0);
         }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // animation is null if playback never reached onPlayStarted, hence the check.
        // selectDrawable(0) puts the icon back on its first frame.
        if(animation != null) {
            animation.stop();
            animation.selectDrawable(0);
        }
    }

    @Override
    public void onPlayStarted() {
        //播放第一帧动画
        animation= (AnimationDrawable) playImage.getBackground();
        animation.start();
    }

    @Override
    public void onPlayError() {
        // A failed clip only shows this toast; the animation is not started, so nothing needs
        // resetting.
        ToastUtils.showToast(this,"音频错误");
    }
}
