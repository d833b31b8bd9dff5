package com.veltara.mapkit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltara.mapkit.R;
import com.veltara.mapkit.model.PoiBean;
import com.veltara.mapkit.view.OnSelPoiListener;
import com.veltara.mapkit.view.OnSelectPoiListener;
import com.jalbemex.common.model.POI;

import java.util.ArrayList;
import java.util.List;

/**
 * Mixed search list whose row type comes from each PoiBean's getType value.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PoiBean> mData = new ArrayList<>();
    private LayoutInflater mInflater = null;
    private Context mContext;
    private OnSelectPoiListener listener;
    private OnSelPoiListener itemListener;
    private String keyWord;

    public SearchAdapter(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
        mContext = ctx;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 1: poi row, 0: floor header, otherwise: plain search result
        return viewType == 1
                ? new YePoiViewHolder(mInflater.inflate(R.layout.mapkit_item_ye_poi, null))
                : viewType == 0
                ? new YeFloorViewHolder(mInflater.inflate(R.layout.mapkit_item_ye_floor, null))
                : new YeaLLViewHolder(mInflater.inflate(R.layout.mapkit_item_poi_select, null));

    }

    /**
     * The row kind is chosen by the holder class, which follows getItemViewType for the same
     * position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PoiBean poiBean = mData.get(position);
        if (holder instanceof YeFloorViewHolder) {
            final YeFloorViewHolder holder1 = (YeFloorViewHolder) holder;
            // The first header hides its divider line so the list does not start with a line.
            if (position == 0) {
                holder1.vLine.setVisibility(View.GONE);
            } else {
                holder1.vLine.setVisibility(View.VISIBLE);
            }
            holder1.tvYeFloor.setText(poiBean.getFloor());
        } else if (holder instanceof YePoiViewHolder) {
            YePoiViewHolder holder1 = (YePoiViewHolder) holder;
            // A poi row needs a non-null POI; only the plain result rows guard against null names
            // and floors.
            final POI poi = poiBean.getPOI();
            holder1.stvYeName.setText(poi.getName());
            holder1.tvYeSet.setText("↑到这去");
            holder1.tvYeSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onclick(poi);
                    }

                }
            });
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemSelected(poi);
                    }

                }
            });
        } else if (holder instanceof YeaLLViewHolder) {
            YeaLLViewHolder holder1 = (YeaLLViewHolder) holder;
            final POI p = poiBean.getPOI();
            // The keyword passed to update is used to highlight matches in the name.
            holder1.stvSelectName.setSpannaleText(keyWord, p.getName() == null ? "" : p.getName());
            holder1.tvSelectFloor.setText(p.getFloor() == null ? "" : p.getFloor());
            holder1.tvSelectSet.setText("↑到这去");
            holder1.tvSelectSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onclick(p);
                    }

                }
            });
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemSelected(p);
                    }

                }
            });

        }


    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getType();
    }

    /**
     * A null list is ignored, and then the keyword is also left unchanged.
     */
    public void update(String keyWord, List<PoiBean> data) {
        if (data == null) {
            return;
        }
        this.keyWord = keyWord;
        this.mData.clear();
        this.mData.addAll(data);
        notifyDataSetChanged();

    }

    public void setListener(OnSelectPoiListener listener, OnSelPoiListener itemListener) {
        this.listener = listener;
        this.itemListener = itemListener;
    }

}
