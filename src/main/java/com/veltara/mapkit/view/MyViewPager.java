/*
 * A ViewPager whose height always comes from its width and a width-to-height ratio read from XML,
 * with a default of 2.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.veltara.mapkit.R;

public class MyViewPager extends ViewPager {

    //屏幕宽度和轮播图的比例   宽：高
    private float ratio = 2.0f;

    public MyViewPager(Context context) {
        this(context, null);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyViewPager);
        ratio = typedArray.getFloat(R.styleable.MyViewPager_ratio,2.0f);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 根据 宽度和比例  等到高度
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ratio), MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured against the same forced height.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }
}
