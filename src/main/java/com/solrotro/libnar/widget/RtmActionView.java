/*
 * An image view tagged with a fixed action string. A click passes that string to the registered
 * OnClickCallBack, and clicks before one is set are ignored.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

public class RtmActionView extends AppCompatImageView {
    private String action;
    private OnClickCallBack callBack;

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnClickCallBack {
        void onClick(String action);
    }

    public void setOnClickCallBack(OnClickCallBack callBack) {
        this.callBack = callBack;
    }

    public RtmActionView(Context context, final String action) {
        super(context);
        this.action = action;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onClick(action);
                }
            }
        });


    }

}
