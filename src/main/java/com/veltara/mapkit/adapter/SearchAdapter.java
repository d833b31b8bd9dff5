/*
 * Shows a mixed list of POI entries in which each PoiBean's type chooses one of three row forms:
 * floor headers, POI rows and search-result rows. getItemViewType passes the bean's type to
 * onCreateViewHolder, and onBindViewHolder tells the forms apart by holder class. Both POI forms
 * report taps through the two listeners set by setListener: the action text goes to one, the rest
 * of the row to the other.
 */
package com.veltara.mapkit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltara.mapkit.R;
import com.veltara.mapkit.model.PoiBean;
import com.veltara.mapkit.utils.Contance;
import com.veltara.mapkit.view.OnSelPoiListener;
import com.veltara.mapkit.view.OnSelectPoiListener;
import com.jalbemex.common.model.POI;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PoiBean> mData = new ArrayList<>();
    private LayoutInflater mInflater = null;
    private Context mContext;
    private OnSelectPoiListener listener;
    private OnSelPoiListener itemListener;
    /**
     * Set by update and passed along with each name to search-result rows.
     */
    private String keyWord;

    public SearchAdapter(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
        mContext = ctx;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type TYPE_BODY: poi row, TYPE_HEAD: floor header, otherwise: plain search result
        return viewType == Contance.TYPE_BODY
                ? new YePoiViewHolder(mInflater.inflate(R.layout.mapkit_item_ye_poi, null))
                : viewType == Contance.TYPE_HEAD
                ? new YeFloorViewHolder(mInflater.inflate(R.layout.mapkit_item_ye_floor, null))
                : new YeaLLViewHolder(mInflater.inflate(R.layout.mapkit_item_poi_select, null));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every form reads this bean; the two POI forms also need its POI to be non-null, since
        // its name is read without a check.
        final PoiBean poiBean = mData.get(position);
        if (holder instanceof YeFloorViewHolder) {
            final YeFloorViewHolder floorHolder = (YeFloorViewHolder) holder;
            // The header at position 0 hides its divider line and later headers show it; both
            // branches set it because holders are recycled across positions.
            if (position == 0) {
                floorHolder.vLine.setVisibility(View.GONE);
            } else {
                floorHolder.vLine.setVisibility(View.VISIBLE);
            }
            floorHolder.tvYeFloor.setText(poiBean.getFloor());
        } else if (holder instanceof YePoiViewHolder) {
            YePoiViewHolder poiHolder = (YePoiViewHolder) holder;
            final POI poi = poiBean.getPOI();
            poiHolder.stvYeName.setText(poi.getName());
            poiHolder.tvYeSet.setText("↑到这去");
            // Both POI forms attach two handlers: the action text calls listener.onclick, while a
            // tap elsewhere on the row reaches itemListener.onItemSelected.
            poiHolder.tvYeSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onclick(poi);
                    }

                }
            });
            poiHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemSelected(poi);
                    }

                }
            });
        } else if (holder instanceof YeaLLViewHolder) {
            YeaLLViewHolder resultHolder = (YeaLLViewHolder) holder;
            final POI poi = poiBean.getPOI();
            // Null names and floors become empty strings here, unlike in the POI row form above.
            resultHolder.stvSelectName.setSpannaleText(keyWord, poi.getName() == null ? "" : poi.getName());
            resultHolder.tvSelectFloor.setText(poi.getFloor() == null ? "" : poi.getFloor());
            resultHolder.tvSelectSet.setText("↑到这去");
            resultHolder.tvSelectSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onclick(poi);
                    }

                }
            });
            resultHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemSelected(poi);
                    }

                }
            });

        }


    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns the bean's own type, so any value other than TYPE_BODY or TYPE_HEAD gets the
     * search-result form.
     */
    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getType();
    }

    /**
     * A null list is ignored and keeps both the rows and the previous keyword; otherwise the
     * keyword and a copy of the list replace the old ones before all rows are rebound.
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

    /**
     * Either listener may be null, which disables that kind of tap.
     */
    public void setListener(OnSelectPoiListener listener, OnSelPoiListener itemListener) {
        this.listener = listener;
        this.itemListener = itemListener;
    }

}
