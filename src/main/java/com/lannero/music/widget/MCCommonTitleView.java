/*
 * Builds a three-part title bar by inflating a shared layout into this RelativeLayout. It fills a
 * left image and text, a middle text and a right text from XML attributes, and forwards taps on
 * the left area, middle text and right text to one registered listener. The attribute constructor
 * reads values into fields before calling init, so init can decide which parts to show. The plain
 * constructor leaves every field at zero, which hides all three texts. Public setters later change
 * text, color or enabled state, and they make an invisible text visible again.
 */
package com.lannero.music.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.util.L;

/**
 * Description:通用标题
 */
public class MCCommonTitleView extends RelativeLayout implements View.OnClickListener{

    /**
     * These hold resource ids and pixel sizes read from XML. Zero means "not set", and init then
     * skips that setting or hides that part.
     */
    private int leftImage,leftText,leftTextColor,leftTextSize,rightText,rightTextColor,rightTextSize,middleText,middleTextColor,middleTextSize;
    private TextView leftTextView,middleTextView,rightTextView;
    private TitleViewOnClickListener listener;
    /**
     * Holds the right text's layout params as last adjusted in onMeasure.
     */
    private ViewGroup.LayoutParams ly;

    public MCCommonTitleView(Context context) {
        super(context);
        L.log("MCCommonTitleView(Context paramContext)");
        init(context);
    }

    public MCCommonTitleView(Context context, AttributeSet attrs){
        super(context, attrs);
        L.log("MCCommonTitleView(Context paramContext, AttributeSet paramAttributeSet)");
        if(attrs!=null){
            // No default style attribute or resource is passed, so only values set on the tag or
            // supplied through its theme apply.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MCCommonTitleView, 0, 0);
            leftImage = a.getResourceId(R.styleable.MCCommonTitleView_leftImage, 0);
            leftText = a.getResourceId(R.styleable.MCCommonTitleView_leftText,0);
            // Colors are read as resource ids, so only a reference to a color or color state list
            // resource is applied. A literal color value is not a reference, yields 0 and leaves
            // the layout's color.
            leftTextColor = a.getResourceId(R.styleable.MCCommonTitleView_leftTextColor,0);
            // Sizes arrive already converted to pixels. The left size falls back to 15 px when
            // absent, while middle and right fall back to 0, which init treats as keeping the
            // layout's size.
            leftTextSize = a.getDimensionPixelSize(R.styleable.MCCommonTitleView_leftTextSize,15);
            middleText = a.getResourceId(R.styleable.MCCommonTitleView_middleText,0);
            L.log("MCCommonTitleView middleText "+middleText);
            middleTextColor = a.getResourceId(R.styleable.MCCommonTitleView_middleTextColor,0);
            middleTextSize = a.getDimensionPixelSize(R.styleable.MCCommonTitleView_middleTextSize,0);
            rightText = a.getResourceId(R.styleable.MCCommonTitleView_rightText,0);
            rightTextColor = a.getResourceId(R.styleable.MCCommonTitleView_rightTextColor,0);
            rightTextSize = a.getDimensionPixelSize(R.styleable.MCCommonTitleView_rightTextSize,0);
            a.recycle();
        }
        init(context);
    }



    /**
     * Inflating with this view as parent attaches the layout's children directly under it. The
     * fields must already be filled before this runs.
     */
    private void init(Context context){
        View rootView = LayoutInflater.from(context).inflate(R.layout.common_title_layout,this);
        View button = rootView.findViewById(R.id.left_layout);
        ImageView iamge = (ImageView) rootView.findViewById(R.id.left_image);
        leftTextView = (TextView) rootView.findViewById(R.id.left_text);
        middleTextView = (TextView) rootView.findViewById(R.id.middle_text);
        rightTextView = (TextView) rootView.findViewById(R.id.right_text);
        // The whole left container, not the image or text alone, takes the click, so its id is the
        // one onClick checks.
        button.setOnClickListener(this);
        middleTextView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        if(leftImage != 0){
            iamge.setBackgroundResource(leftImage);
        }
        if(leftText != 0){
            leftTextView.setText(leftText);
            if(leftTextColor != 0){
                ColorStateList colorStateList = context.getResources().getColorStateList(leftTextColor);
                leftTextView.setTextColor(colorStateList);
            }
            if(leftTextSize != 0){
                // The pixel unit matches getDimensionPixelSize: for example, 18sp at a scaled
                // density of 2 arrives as 36 and is applied as 36 px.
                leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,leftTextSize);
            }
        }else{
            // INVISIBLE rather than GONE keeps the text's space, so the other parts do not shift
            // when a setter reveals it later.
            leftTextView.setVisibility(View.INVISIBLE);
        }

        if(middleText != 0){
            middleTextView.setText(middleText);
            if(middleTextColor != 0){
                ColorStateList colorStateList = context.getResources().getColorStateList(middleTextColor);
                middleTextView.setTextColor(colorStateList);
            }
            if(middleTextSize != 0){
                middleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,middleTextSize);
            }
        }else{
            middleTextView.setVisibility(View.INVISIBLE);
        }
        if(rightText != 0){
            rightTextView.setText(rightText);
            if(rightTextColor != 0){
                ColorStateList colorStateList = context.getResources().getColorStateList(rightTextColor);
                rightTextView.setTextColor(colorStateList);
            }
            if(rightTextSize != 0){
                rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,rightTextSize);
            }
        }else{
            rightTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id, and nothing happens while no listener is registered.
        int id = view.getId();
        if(id == R.id.left_layout){
            if(listener!=null){
                listener.onLeftViewClick(view);
            }
        }
        if(id == R.id.middle_text){
            if(listener!=null){
                listener.onMiddleViewClick(view);
            }
        }else if(id == R.id.right_text){
            if(listener!=null){
                listener.onRightViewClick(view);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getHeight reports the size from the previous layout pass. The first measure (height 0)
        // is therefore skipped, and later passes stretch the right text to the bar's full height,
        // enlarging its touch area.
        if(getHeight()>0){
            ly = rightTextView.getLayoutParams();
            ly.height = getHeight();
            // Setting the params again requests a new layout so the changed height takes effect.
            rightTextView.setLayoutParams(rightTextView.getLayoutParams());
        }
    }


    public interface TitleViewOnClickListener{
        void onLeftViewClick(View view);
        void onMiddleViewClick(View view);
        void onRightViewClick(View view);
    }

    /**
     * Replaces any earlier listener; passing null turns click forwarding off.
     */
    public void setOnTitileViewClickListener(TitleViewOnClickListener listener){
        this.listener = listener;
    }

    public void setLeftText(String leftText){
        if(leftTextView!=null){
            // Only INVISIBLE is undone, so a text set to GONE stays hidden.
            if(leftTextView.getVisibility()==View.INVISIBLE){
                leftTextView.setVisibility(View.VISIBLE);
            }
            leftTextView.setText(leftText);
        }
    }

    public void setMiddleText(String middleText){
        if(middleTextView!=null){
            if(middleTextView.getVisibility()==View.INVISIBLE){
                middleTextView.setVisibility(View.VISIBLE);
            }
            middleTextView.setText(middleText);
        }
    }

    public void setRightText(String rightText){
        if(rightTextView!=null){
            if(rightTextView.getVisibility()==View.INVISIBLE){
                rightTextView.setVisibility(View.VISIBLE);
            }
            rightTextView.setText(rightText);
        }
    }

    /**
     * Takes a resolved color int, such as the result of getColor, not a resource id.
     */
    public void setRightTextColor(int rightTextColor){
        if(rightTextView!=null){
            if(rightTextView.getVisibility()==View.INVISIBLE){
                rightTextView.setVisibility(View.VISIBLE);
            }
            rightTextView.setTextColor(rightTextColor);
        }
    }

    /**
     * Also reveals the text, so disabling it leaves it shown in its disabled state.
     */
    public void setRightTextEnabled(boolean enable){
        if(rightTextView!=null){
            if(rightTextView.getVisibility()==View.INVISIBLE){
                rightTextView.setVisibility(View.VISIBLE);
            }
            rightTextView.setEnabled(enable);
        }
    }

    /**
     * Accepts View.VISIBLE, INVISIBLE or GONE. GONE is not undone by the other setters.
     */
    public void setRightVisible(int visiblity){
        if(rightTextView!=null){
            rightTextView.setVisibility(visiblity);
        }
    }



}
