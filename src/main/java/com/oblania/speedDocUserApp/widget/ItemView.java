/*
 * A list-row widget that inflates R.layout.item_view into itself and shows optional left and right
 * icons and texts. The attribute-reading constructor copies ItemView XML attributes into fields.
 * initView, which every constructor runs, finds the four child views and applies those fields; the
 * other constructors leave the fields at their defaults. The public setters then change texts,
 * images and colours, and setMessageNum restyles the right text into a number shown on a
 * background drawable.
 */
package com.oblania.speedDocUserApp.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblania.speedDocUserApp.R;
import com.oblania.speedDocUserApp.util.ResUtils;

public class ItemView extends FrameLayout {
    private static final String TAG = ItemView.class.getSimpleName();

    private ImageView rightImage;
    private ImageView leftImage;
    private TextView leftText;
    private TextView rightText;

    /**
     * Each part shows unless an attribute sets its status to false.
     */
    private boolean rightImageVisible = true;
    private boolean rightTextVisible = true;
    private boolean leftImageVisible = true;
    private boolean leftTextVisible = true;

    /**
     * When the icon attribute is absent, the resource stays 0 rather than -1. initView's check
     * then passes and calls setBackgroundResource(0), which clears the background.
     */
    private int rightSrcRes;
    private String rightTextValue;
    /**
     * A colour or size of 0 means not set, and initView skips it. This means a colour value of
     * exactly 0 cannot be applied through the attribute.
     */
    private int rightTextColor;
    private int rightTextSize;

    private int leftSrcRes;
    private String leftTextValue;
    private int leftTextColor;
    private int leftTextSize;
    private Context context;

    public ItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
        // getIndexCount visits only the attributes actually present, so every attribute not given
        // keeps its field default.
        for (int i = 0; i < a.getIndexCount(); i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.ItemView_left_src:
                    leftSrcRes = a.getResourceId(attr, -1);

                    break;
                case R.styleable.ItemView_left_src_status:
                    leftImageVisible = a.getBoolean(attr, true);
                    break;
                case R.styleable.ItemView_left_text:
                    leftTextValue = a.getString(attr);
                    break;
                case R.styleable.ItemView_left_text_status:
                    leftTextVisible = a.getBoolean(attr, true);
                    break;
                case R.styleable.ItemView_left_text_color:
                    leftTextColor = a.getColor(attr, 0);
                    break;
                case R.styleable.ItemView_left_text_size:
                    // The size is read as a plain integer. initView passes it to setTextSize,
                    // which treats it as sp.
                    leftTextSize = a.getInt(attr, 0);
                    break;
                case R.styleable.ItemView_right_src:
                    rightSrcRes = a.getResourceId(attr, -1);
                    break;
                case R.styleable.ItemView_right_src_status:
                    rightImageVisible = a.getBoolean(attr, true);
                    break;
                case R.styleable.ItemView_right_text:
                    rightTextValue = a.getString(attr);
                    break;
                case R.styleable.ItemView_right_text_status:
                    rightTextVisible = a.getBoolean(attr, true);
                    break;
                case R.styleable.ItemView_right_text_color:
                    rightTextColor = a.getColor(attr, 0);
                    break;
                case R.styleable.ItemView_right_text_size:
                    rightTextSize = a.getInt(attr, 0);
                    break;

            }
        }
        // recycle must come after the last read, because the TypedArray is reused afterwards.
        a.recycle();
        initView();
    }

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflation has to happen first, because the findViewById calls below search the children
        // it attaches.
        View.inflate(context, R.layout.item_view, this); //this表示直接加载进当前自定义view

        rightImage = findViewById(R.id.item_view_right_src);
        leftImage = findViewById(R.id.item_view_left_src);
        leftText = findViewById(R.id.item_view_left_text);
        rightText = findViewById(R.id.item_view_right_text);
        System.out.println("right_src：" + rightSrcRes + "，right_src_status：" + rightImageVisible + "，left_src：" + leftSrcRes + "，left_src_status：" + leftImageVisible);
        if (rightSrcRes != -1) {
            rightImage.setBackgroundResource(rightSrcRes);
        }
        if (leftSrcRes != -1) {
            leftImage.setBackgroundResource(leftSrcRes);
        }
        // When the right icon is hidden, the right text is pinned to the parent's right edge with
        // a 17dp margin. It is capped at 200dp and ellipsized at the end. These RelativeLayout
        // params only take effect inside a RelativeLayout parent.
        if (rightImageVisible) {
            rightImage.setVisibility(View.VISIBLE);
        } else {
            rightImage.setVisibility(View.GONE);
            RelativeLayout.LayoutParams textLparam = new RelativeLayout.LayoutParams(ResUtils.dpToPx(200), ViewGroup.LayoutParams.WRAP_CONTENT);
            textLparam.rightMargin = ResUtils.dpToPx(17);
            textLparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            textLparam.addRule(RelativeLayout.CENTER_VERTICAL);
            rightText.setSingleLine(true);//ellipsize必须设置此属性为true,否则无效果
            rightText.setEllipsize(TextUtils.TruncateAt.END);//设置省略号位置在尾部
            rightText.setLayoutParams(textLparam);
        }
        if(leftImageVisible){
            leftImage.setVisibility(View.VISIBLE);
        }else{
            // The left side gets the same treatment with a 17dp left margin and 5dp top and bottom
            // margins, but without the right-alignment rules.
            leftImage.setVisibility(View.GONE);
            RelativeLayout.LayoutParams textLparam = new RelativeLayout.LayoutParams(ResUtils.dpToPx(200), ViewGroup.LayoutParams.WRAP_CONTENT);
            textLparam.leftMargin = ResUtils.dpToPx(17);
            textLparam.topMargin = ResUtils.dpToPx(5);
            textLparam.bottomMargin = ResUtils.dpToPx(5);
            leftText.setSingleLine(true);
            leftText.setEllipsize(TextUtils.TruncateAt.END);
            leftText.setLayoutParams(textLparam);
        }
        // A null value from a missing attribute leaves the text empty.
        leftText.setText(leftTextValue);
        rightText.setText(rightTextValue);
        if (leftTextVisible) {
            leftText.setVisibility(View.VISIBLE);
        } else {
            leftText.setVisibility(View.GONE);
        }
        if(rightTextVisible){
            rightText.setVisibility(View.VISIBLE);
        }else{
            rightText.setVisibility(View.GONE);
        }
        // A size of 0 keeps the layout's own text size. Any other value is applied in sp.
        if(leftTextSize != 0){
            leftText.setTextSize(leftTextSize);
        }
        if(rightTextSize != 0){
            rightText.setTextSize(rightTextSize);
        }
        if(leftTextColor != 0){
            leftText.setTextColor(leftTextColor);
        }
        if(rightTextColor != 0){
            rightText.setTextColor(rightTextColor);
        }
    }

    public void setLeftText(@StringRes int leftTextRes) {
        leftText.setText(leftTextRes);
    }
    public void setLeftText(String str) {
        leftText.setText(str);
    }
    public void setRightText(@StringRes int rightTextRes) {
        rightText.setText(rightTextRes);
    }
    /**
     * Places the right text 10dp left of the right icon, centred vertically, as white centred text
     * on shape_new_notice. Unlike the int overload, it never changes visibility.
     */
    public void setMessageNum(String rightTextStr) {
        RelativeLayout.LayoutParams msgLparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        msgLparam.rightMargin = ResUtils.dpToPx(10);
        msgLparam.addRule(RelativeLayout.CENTER_VERTICAL);
        msgLparam.addRule(RelativeLayout.LEFT_OF,R.id.item_view_right_src);
        rightText.setLayoutParams(msgLparam);
        rightText.setGravity(Gravity.CENTER);
        rightText.setBackgroundResource(R.drawable.shape_new_notice);
        rightText.setText(rightTextStr);
        rightText.setTextColor(ResUtils.getColor(android.R.color.white));
    }
    /**
     * A positive count shows the text, so 3 displays "3". A count of 0 or below hides it. The new
     * params and background stay in place, so a later setRightText keeps this styling.
     */
    public void setMessageNum(int unReadNum) {
        if(unReadNum > 0) {
            if(rightText.getVisibility() == View.GONE)rightText.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams msgLparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            msgLparam.rightMargin = ResUtils.dpToPx(10);
            msgLparam.addRule(RelativeLayout.CENTER_VERTICAL);
            msgLparam.addRule(RelativeLayout.LEFT_OF,R.id.item_view_right_src);
            rightText.setLayoutParams(msgLparam);
            rightText.setGravity(Gravity.CENTER);
            rightText.setBackgroundResource(R.drawable.shape_new_notice);
            rightText.setText(unReadNum + "");
            rightText.setTextColor(ResUtils.getColor(android.R.color.white));
        }else{
            if(rightText.getVisibility() == View.VISIBLE){
                rightText.setVisibility(View.GONE);
            }
        }

    }
    public void setRightText(String rightTextStr) {
        rightText.setText(rightTextStr);
    }
    /**
     * The text is trimmed, so " 12 " comes back as "12".
     */
    public String getRightText() {
        return rightText.getText().toString().trim();
    }
    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }
    /**
     * Forces the right icon visible even if right_src_status hid it. The hidden-icon text layout
     * set up in initView is left unchanged.
     */
    public void setNextImage(@DrawableRes final int drawableRes) {
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageDrawable(ResUtils.getDrawable(drawableRes));
    }
    /**
     * This sets the image drawable, while initView sets the background, so both layers can show at
     * once.
     */
    public void setImage(@DrawableRes final int drawableRes){
        leftImage.setImageDrawable(ResUtils.getDrawable(drawableRes));
    }
    public ImageView getRightImage(){
        return rightImage;
    }
}
