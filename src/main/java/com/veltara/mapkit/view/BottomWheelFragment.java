/*
 * Shows a list of floors on a wheel and reports choices to two listeners. The host must let
 * onCreateView build the wheel first, then call setActivity for the confirm and dismiss listener
 * and setData for the floors, because setData does nothing while the wheel is still null. The
 * floor list kept by setData is shared by the confirm button, scrollToPosition and the per-item
 * callback, and each of them maps a wheel index back to a floor string. Tapping the outer layout
 * reports a dismissal.
 */
package com.veltara.mapkit.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltara.mapkit.R;
import com.veltara.mapkit.view.loopview.LoopView;
import com.veltara.mapkit.view.loopview.OnBottomDialogClickListner;
import com.veltara.mapkit.view.loopview.OnItemSelectedListener;
import com.veltara.mapkit.view.loopview.OnStringItemListener;
import com.jalbemex.common.model.Floor;

import java.util.ArrayList;
import java.util.List;

public class BottomWheelFragment extends Fragment {

    private Activity mActivity;
    private OnBottomDialogClickListner mListener;
    private LoopView lvWheel;
    private TextView tvWheelOk;
    private List<String> mData;
    private List<Floor> data;
    private RelativeLayout rlDialogBottom;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.mapkit_v_wheel_bottom_lay, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        rlDialogBottom = view.findViewById(R.id.rl_dialog_bottom);
        lvWheel = view.findViewById(R.id.lv_wheel);
        tvWheelOk = view.findViewById(R.id.tv_wheel_cancle);
        // Wheel setup: text size 18, setNotLoop, and a transparent divider so no divider line
        // shows.
        lvWheel.setTextSize(18);
        lvWheel.setNotLoop();
        lvWheel.setDividerColor(getResources().getColor(android.R.color.transparent));
        tvWheelOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This text view confirms the choice: it reports the floor at the wheel's selected
                // index, guarded so an empty list or an out-of-range index reports nothing.
                if (data != null && !data.isEmpty() && mListener != null && data.size() > lvWheel.getSelectedItem()) {
                    mListener.clickOk(data.get(lvWheel.getSelectedItem()).getFloor());
                }
            }
        });
        // Taps on the outer layout are reported as a dismissal through clickMiss.
        rlDialogBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.clickMiss();
                }
            }
        });
    }

    /**
     * Linear search on the floor string with no break, so if several floors share the string the
     * wheel ends on the last match. An unknown string, an empty list or a call before setData
     * leaves the position unchanged.
     */
    public void scrollToPosition(String floor) {
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getFloor().equals(floor)) {
                    lvWheel.setCurrentPosition(i);
                }
            }
        }
    }

    /**
     * Stores the listener used by the confirm button and the outer layout; until it is set, those
     * taps report nothing.
     */
    public void setActivity(Activity activity, OnBottomDialogClickListner listener) {
        this.mActivity = activity;
        this.mListener = listener;
    }

    /**
     * Only works after onCreateView has created the wheel; an earlier call drops the list without
     * storing it. The list itself must not be null, since its size is read.
     */
    public void setData(final List<Floor> data, final OnStringItemListener listener) {
        if (lvWheel != null) {
            this.data = data;
            mData = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                Floor item = data.get(i);
                String description = item.getDescription();
                // Each label is the floor, a space and the first word of the description. For
                // example, floor "B1" with description "Parking level" gives "B1 Parking", and a
                // null or empty description gives "B1 " with a trailing space.
                String firstWord = "";
                if (description != null && !TextUtils.isEmpty(description)) {
                    firstWord = description.split(" ")[0];
                }
                mData.add(item.getFloor() + " " + firstWord);
            }
            // The selection callback maps the index back through this same list, so labels and
            // floors stay matched by position.
            lvWheel.setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    if (listener != null) {
                        listener.onClick(data.get(index).getFloor());
                    }
                }
            });
            lvWheel.setItems(mData);
        }
    }
}
