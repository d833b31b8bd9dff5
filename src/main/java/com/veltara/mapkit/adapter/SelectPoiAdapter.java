/*
 * Lists candidate POIs for picking a start or end point. It passes the search name along with each
 * POI name to the name view, and sends a tap on the action text to the listener from setPoiSelect.
 */
package com.veltara.mapkit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.veltara.mapkit.R;
import com.veltara.mapkit.view.OnSelectPoiListener;
import com.jalbemex.common.model.POI;

import java.util.ArrayList;
import java.util.List;

public class SelectPoiAdapter extends RecyclerView.Adapter<YeaLLViewHolder> {

    private List<POI> mList = new ArrayList<>();
    private Context context;
    private OnSelectPoiListener listener;
    private String name;
    /**
     * Chooses the action label for every row; set by setData.
     */
    private int mode;

    public SelectPoiAdapter(Context context) {
        this.context = context;
    }

    @Override
    public YeaLLViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new YeaLLViewHolder(View.inflate(context, R.layout.mapkit_item_poi_select, null));
    }

    @Override
    public void onBindViewHolder(YeaLLViewHolder holder, int position) {
        final POI poi = mList.get(position);
        if (poi == null) {
            return;
        }
        // Only the action text gets a click handler; a tap elsewhere on the row does nothing here.
        holder.tvSelectFloor.setText(poi.getFloor());
        holder.stvSelectName.setSpannaleText(name, poi.getName());

        // mode 300 selects the start point, anything else the end point
        holder.tvSelectSet.setText(mode == 300 ? "设为起点" : "设为终点");
        holder.tvSelectSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onclick(poi);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public void setPoiSelect(OnSelectPoiListener listener) {
        this.listener = listener;
    }

    /**
     * name and mode are stored even when the list is null, but then no rebind is requested, so
     * existing rows keep their old label and name text until something else rebinds them.
     */
    public void setData(String name, int mode, List<POI> list) {
        this.name = name;
        this.mode = mode;
        if (list == null) {
            return;
        }
        this.mList.clear();
        this.mList.addAll(list);
        notifyDataSetChanged();
    }
}
