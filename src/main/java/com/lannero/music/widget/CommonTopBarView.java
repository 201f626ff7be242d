/*
 * Builds a three-part title bar (left icon and text, middle title, right icon and text) from XML
 * attributes and routes taps on it to a listener. The three-argument constructor reads the styled
 * attributes into plain fields, then inflates common_titlebar into this RelativeLayout, looks up
 * the child views in initTitleBarView and applies the fields through handlerLeft, handlerMiddle
 * and handlerRight. That order matters because the handlers write into the views the lookup has
 * just filled. A field left at 0 or null means "not given" and leaves the layout's own default
 * alone. After construction the setXText methods change the texts at runtime, and onClick passes
 * taps on the left area, the title and the right area to the registered listener.
 */
package com.lannero.music.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.R;

/**
 * 通用的标题栏控件，带左中右三个icon或文字
 */
public class CommonTopBarView extends RelativeLayout implements View.OnClickListener, IAdapterView {

    private ViewGroup.LayoutParams lp;

    /**
     * Values read once from XML: resource ids and colors use 0 and strings use null for "not
     * given", and the sizes are already in whole pixels.
     */
    private int leftImageRes;
    private int leftTextRes;
    private String leftText;
    private int leftTextColor;
    private int leftTextSize;
    private int rightImageRes;
    private int rightTextRes;
    private String rightText;
    private int rightTextColor;
    private int rightTextSize;
    private int middleTextRes;
    private String middleText;
    private int middleTextColor;
    private int middleTextSize;

    /**
     * Filled by initTitleBarView; they stay null when the view was created without attributes,
     * because no layout is inflated in that case.
     */
    private TextView leftTextView;
    private TextView middleTextView;
    private TextView rightTextView;
    private ImageView leftImageView;
    private ImageView rightImageView;

    private TitleViewOnClickListener listener;

    /**
     * When true (the default), a tap on the left area also finishes the hosting Activity once the
     * listener has run.
     */
    private boolean isBack = true;

    public void setIsBack(boolean isBack) {
        this.isBack = isBack;
    }

    /**
     * Callbacks for the three tap areas; onClick calls exactly one of them per tap, and only when
     * a listener is set.
     */
    public interface TitleViewOnClickListener {
        void onLeftViewClick(View view);

        void onMiddleViewClick(View view);

        void onRightViewClick(View view);
    }

    /**
     * Instances created from code pass null attributes, so they never inflate the title bar
     * layout.
     */
    public CommonTopBarView(Context context) {
        this(context, null);
    }

    public CommonTopBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reading attributes and inflating the layout both happen only when attributes are
        // present.
        if (attrs != null) {
            //获取属性值
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTopBarView);

            leftImageRes = typedArray.getResourceId(R.styleable.CommonTopBarView_leftImage, 0);

            // A text attribute may be a string resource or a literal; the literal is read only
            // when no resource id was found, so at most one of leftTextRes and leftText is set.
            leftTextRes = typedArray.getResourceId(R.styleable.CommonTopBarView_leftText, 0);
            if (leftTextRes == 0) {
                leftText = typedArray.getString(R.styleable.CommonTopBarView_leftText);
            }
            // The color is resolved whether given literally or as a resource reference; 0
            // counts as unset in handlerLeft.
            leftTextColor = typedArray.getColor(R.styleable.CommonTopBarView_leftTextColor, 0);
            if (leftTextColor == 0) {
                leftTextColor = typedArray.getColor(R.styleable.CommonTopBarView_leftTextColor, 0);
            }
            // getDimensionPixelSize already converts sp or dp into whole pixels, which is why the
            // handlers apply the size with COMPLEX_UNIT_PX and it isn't scaled a second time.
            leftTextSize = typedArray.getDimensionPixelSize(R.styleable.CommonTopBarView_leftTextSize, 0);

            //右边图文
            rightImageRes = typedArray.getResourceId(R.styleable.CommonTopBarView_rightImage, 0);

            rightTextRes = typedArray.getResourceId(R.styleable.CommonTopBarView_rightText, 0);
            if (rightTextRes == 0) {
                rightText = typedArray.getString(R.styleable.CommonTopBarView_rightText);
            }
            rightTextColor = typedArray.getColor(R.styleable.CommonTopBarView_rightTextColor, 0);
            if (rightTextColor == 0) {
                rightTextColor = typedArray.getColor(R.styleable.CommonTopBarView_rightTextColor, 0);
            }
            rightTextSize = typedArray.getDimensionPixelSize(R.styleable.CommonTopBarView_rightTextSize, 0);


            //标题
            middleTextRes = typedArray.getResourceId(R.styleable.CommonTopBarView_middleText, 0);
            if (middleTextRes == 0) {
                middleText = typedArray.getString(R.styleable.CommonTopBarView_middleText);
            }
            middleTextColor = typedArray.getColor(R.styleable.CommonTopBarView_middleTextColor, 0);
            if (middleTextColor == 0) {
                middleTextColor = typedArray.getColor(R.styleable.CommonTopBarView_middleTextColor, 0);
            }
            middleTextSize = typedArray.getDimensionPixelSize(R.styleable.CommonTopBarView_middleTextSize, 0);

            //资源回收
            typedArray.recycle();

            //加载标题栏布局
            inFalterTitleBarLayout(context);
        }
    }

    //加载标题栏布局
    private void inFalterTitleBarLayout(Context context) {
        // Inflating with this view as the root attaches the layout's children directly under this
        // RelativeLayout, and the returned view is this object itself.
        LayoutInflater inflater = LayoutInflater.from(context);
        //对应的布局
        View view = inflater.inflate(R.layout.common_titlebar, this);

        // The lookup must come before the handlers, which write into the views it finds.
        initTitleBarView(view);

        handlerLeft();
        handlerMiddle();
        handlerRight();

    }

    /**
     * 点击监听
     *
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
        // Without a listener a tap does nothing at all, not even the finish on the left side.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.leftLayout:
                    listener.onLeftViewClick(v);
                    // The context must be an Activity here, or the cast fails.
                    if (isBack) {
                        ((Activity) getContext()).finish();
                    }
                    break;
                case R.id.middleTextView:
                    listener.onMiddleViewClick(v);
                    break;
                case R.id.rightLayout:
                    listener.onRightViewClick(v);
                    break;
            }
        }
    }

    @Override
    public void initTitleBarView(View view) {
        // The left and right LinearLayouts take the taps, so an icon and its text act as one touch
        // target.
        LinearLayout leftLayout = (LinearLayout) view.findViewById(R.id.leftLayout);
        LinearLayout rightLayout = (LinearLayout) view.findViewById(R.id.rightLayout);
        middleTextView = (TextView) view.findViewById(R.id.middleTextView);

        leftImageView = (ImageView) view.findViewById(R.id.leftImageView);
        leftTextView = (TextView) view.findViewById(R.id.leftTextView);
        rightImageView = (ImageView) view.findViewById(R.id.rightImageView);
        rightTextView = (TextView) view.findViewById(R.id.rightTextView);

        leftLayout.setOnClickListener(this);

        rightLayout.setOnClickListener(this);

        middleTextView.setOnClickListener(this);
    }


    //左边处理的逻辑
    @Override
    public void handlerLeft() {
        // A resource id and a literal string are exclusive (see the constructor), so only one of
        // the two setText calls below runs.
        if (leftImageRes != 0) {
            leftImageView.setImageResource(leftImageRes);
        }
        if (leftTextRes != 0) {
            leftTextView.setText(leftTextRes);
        }
        if (leftText != null) {
            leftTextView.setText(leftText);
        }
        if (leftTextColor != 0) {
            leftTextView.setTextColor(leftTextColor);
        }
        if (leftTextSize != 0) {
            leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        }
        // CENTER_INSIDE fits the icon inside the view without scaling it up.
        if (leftImageRes != 0) {
            leftImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            leftImageView.setBackgroundResource(leftImageRes);
        }
    }


    //中间设置的效果
    @Override
    public void handlerMiddle() {
        // Same rule as the sides: a title resource id and a literal title never both apply.
        if (middleTextRes != 0) {
            if (middleTextView != null) {
                middleTextView.setText(middleTextRes);
            }
        }
        if (middleText != null) {
            if (middleTextView != null) {
                middleTextView.setText(middleText);
            }
        }

        if (middleTextColor != 0) {
            middleTextView.setTextColor(middleTextColor);
        }
        if (middleTextSize != 0) {
            middleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleTextSize);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        getHeight();
    }


    //右边处理的逻辑
    @Override
    public void handlerRight() {
        // Mirrors handlerLeft for the right area, using the right-side fields.
        if (rightImageRes != 0) {
            rightImageView.setImageResource(rightImageRes);

        }
        if (rightTextRes != 0) {
            rightTextView.setText(rightTextRes);
        }
        if (rightText != null) {
            rightTextView.setText(rightText);
        }
        if (rightTextColor != 0) {
            rightTextView.setTextColor(rightTextColor);
        }
        if (rightTextSize != 0) {
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        }
        if (rightImageRes != 0) {
            rightImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            rightImageView.setBackgroundResource(rightImageRes);
        }
    }

    public void setLeftText(String text) {
        if (leftTextView != null) {
            // Only INVISIBLE is turned back to VISIBLE; a GONE view stays hidden, and on a bar
            // built without attributes the call does nothing.
            if (leftTextView.getVisibility() == View.INVISIBLE) {
                leftTextView.setVisibility(View.VISIBLE);
            }
            leftTextView.setText(text);
        }
    }

    /**
     * Same visibility rule as setLeftText.
     */
    public void setMiddleText(String text) {
        if (middleTextView != null) {
            if (middleTextView.getVisibility() == View.INVISIBLE) {
                middleTextView.setVisibility(View.VISIBLE);
            }
            middleTextView.setText(text);
        }
    }

    /**
     * Same visibility rule as setLeftText.
     */
    public void setRightText(String text) {
        if (rightTextView != null) {
            if (rightTextView.getVisibility() == View.INVISIBLE) {
                rightTextView.setVisibility(View.VISIBLE);
            }
            rightTextView.setText(text);
        }
    }

    /**
     * Replaces any earlier listener; passing null switches off all tap handling, including the
     * finish on the left.
     */
    public void setTitleOnClickListener(TitleViewOnClickListener listener) {
        this.listener = listener;
    }
}
