/*
 * A TextView that shows one optional drawable icon beside its text at a square pixel size, on one
 * of four sides. Icon, size and side come from XML attributes in init or from the three setters,
 * and each setter reapplies them through setIconAndText. START and END follow layout direction,
 * while TOP and BOTTOM are absolute.
 */
package com.fennovo.colorbrushlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Des: 自定义的icon，可设置位置， 其余功能和TextView基本相似
 */
public class CustomIconTextView extends AppCompatTextView {
    /**
     * May stay null, in which case no icon is shown.
     */
    private Drawable iconDrawable;
    /**
     * Edge length in pixels of the square icon; 0 when the attribute is absent, giving a zero-size
     * icon.
     */
    private int iconSize;
    /**
     * One of the IconPosition values; START when the attribute is absent.
     */
    private int iconPosition;


    //在代码中new一个view时会调用这个函数
    public CustomIconTextView(Context context) {
        super(context);
        init(null);
    }

    //在xml中inflate一个view时会调用这个函数
    public CustomIconTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    //在inflate一个view时同时指定了style，会调用这个函数
    public CustomIconTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }


    /**
     * A null attrs, from the code constructor, leaves the icon unset and sets only the padding.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {

            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomIconTextView);
            iconDrawable = typedArray.getDrawable(R.styleable.CustomIconTextView_iconSrc);
            iconSize = typedArray.getDimensionPixelSize(R.styleable.CustomIconTextView_iconSize, 0);
            iconPosition = typedArray.getInt(R.styleable.CustomIconTextView_iconPosition, IconPosition.START);
            // 用完需要recycle
            typedArray.recycle();
        }
        setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.icon_text_view_padding));
        setIconAndText();
    }

    // 设置图标
    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        setIconAndText();
    }

    // 设置图标大小
    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
        setIconAndText();
    }

    // 设置图标位置
    public void setIconPosition(int iconPosition) {
        this.iconPosition = iconPosition;
        setIconAndText();
    }

    /**
     * Any null icon clears all four compound drawables.
     */
    private void setIconAndText() {
        if (iconDrawable == null) {
            setCompoundDrawables(null, null, null, null);
            return;
        }
        // setCompoundDrawables uses the drawable's own bounds, so the square size has to be set
        // before the icon is attached.
        iconDrawable.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.icon_text_view_padding));

        // A value outside 0..3 attaches nothing and leaves the previous drawables in place.
        switch (iconPosition) {
            case IconPosition.START:
                setCompoundDrawablesRelative(iconDrawable, null, null, null);
                break;
            case IconPosition.TOP:
                setCompoundDrawables(null, iconDrawable, null, null);
                break;
            case IconPosition.END:
                setCompoundDrawablesRelative(null, null, iconDrawable, null);
                break;
            case IconPosition.BOTTOM:
                setCompoundDrawables(null, null, null, iconDrawable);
                break;
        }

    }

    /**
     * Integer values matching the iconPosition attribute read in init.
     */
    public static class IconPosition {
        public static final int START = 0;
        public static final int TOP = 1;
        public static final int END = 2;
        public static final int BOTTOM = 3;
    }
}
