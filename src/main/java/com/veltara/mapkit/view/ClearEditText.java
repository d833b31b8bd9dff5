/*
 * Combines an edit field and a clear button, both inflated from one layout into this relative
 * layout. The constructor reads the hint, hint color and background from XML attributes, then init
 * inflates the views and applies the hint. The clear button starts hidden and is shown only by the
 * text watcher that setEtListener installs, so it never appears without that call. Clearing
 * empties the field and then notifies the clear listener, while the inner field passes drawable
 * taps and text changes to listeners set by the host.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltara.mapkit.R;

/**
 * 带清除按钮的输入框
 */
public class ClearEditText extends RelativeLayout {

    private DrawableEditText etClear;
    private String hint;
    private int hintColor;
    private Context mContext;
    private TextView tvClear;
    private OnTextClearListener listener;
    private Drawable clearBackground;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        // The attributes are read before init so the hint is ready when init calls setHint at its
        // end; the array is recycled once the values are copied out.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClearEditText);
        hint = ta.getString(R.styleable.ClearEditText_clear_hint);
        // Falls back to the hint_color resource when the attribute is missing.
        hintColor = ta.getColor(R.styleable.ClearEditText_clear_hintcolor, context.getResources().getColor(R.color.hint_color));
        clearBackground = ta.getDrawable(R.styleable.ClearEditText_clear_background);
        ta.recycle();
        init();
    }

    private void init() {
        // Inflated with this view as the parent, so the layout's views become children of this
        // component.
        View root = View.inflate(mContext, R.layout.mapkit_v_edit_clear_lay, this);
        etClear = root.findViewById(R.id.et_clear);
        tvClear = root.findViewById(R.id.tv_clear);
        tvClear.setVisibility(View.GONE);
        tvClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If setEtListener installed a watcher, setting an empty string runs it, and the
                // zero length hides this button again.
                etClear.setText("");
                if (listener != null) {
                    listener.clear();
                }
            }
        });
        setHint(hint);
    }

    public void setText(String name) {
        if (etClear != null) {
            etClear.setText(name);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setClearBackground(Drawable background) {
        if (etClear != null) {
            etClear.setBackground(background);
        }
    }

    /**
     * Relies on init having found the field in the layout.
     */
    public String getText() {
        return etClear.getText().toString();
    }

    public void setHint(String hint) {
        if (etClear != null) {
            etClear.setHint(hint);
        }
    }

    /**
     * The text color is set to black whether the field is being enabled or disabled.
     */
    public void setEnable(boolean isEn) {
        if (etClear != null) {
            etClear.setEnabled(isEn);
            etClear.setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    /**
     * A null listener is skipped, so passing null keeps any listener set earlier instead of
     * removing it.
     */
    public void setDrawableListener(OnDrawableLeftListener leftListener, OnDrawableRightListener rightListener) {
        if (etClear != null) {
            if (leftListener != null) {
                etClear.setOnDrawableLeftListener(leftListener);
            }
            if (rightListener != null) {
                etClear.setOnDrawableRightListener(rightListener);
            }
        }
    }

    /**
     * Passing true hides the whole field and false shows it.
     */
    public void setInputType(boolean isPsw) {
        etClear.setVisibility(isPsw ? GONE : VISIBLE);
    }

    /**
     * Replaced on each call, so only the latest listener is notified.
     */
    public void setClearListener(OnTextClearListener listener) {
        this.listener = listener;
    }

    /**
     * Each call adds another watcher instead of replacing the previous one. The watcher also
     * controls the clear button: typing "a" shows it, and deleting back to "" hides it.
     */
    public void setEtListener(final OnClearTextListener listener) {
        if (etClear != null) {
            etClear.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (listener != null) {
                        listener.before(s.toString(), start, count, after);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = s.toString();
                    tvClear.setVisibility(text.length() > 0 ? VISIBLE : GONE);
                    if (listener != null) {
                        // The listener gets the start and the inserted count, but not the count of
                        // characters that were replaced.
                        listener.onTextChanged(text, start, count);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (listener != null) {
                        listener.after(s);
                    }
                }
            });
        }
    }
}
