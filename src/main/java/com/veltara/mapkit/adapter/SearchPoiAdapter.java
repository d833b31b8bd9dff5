/*
 * Shows a list of icon-and-name entries, loading each icon bitmap with Glide and reporting row
 * taps to the listener set by setPoiSearch. setData copies the given list and triggers a full
 * rebind; a null list is ignored.
 */
package com.veltara.mapkit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.veltara.mapkit.R;
import com.veltara.mapkit.model.IconBean;
import com.veltara.mapkit.utils.GlideApp;
import com.veltara.mapkit.view.OnSearchPoiListener;

import java.util.ArrayList;
import java.util.List;

public class SearchPoiAdapter extends RecyclerView.Adapter<SearchPoiViewHolder> {

    private List<IconBean> mList = new ArrayList<>();
    private Context context;
    private OnSearchPoiListener listener;

    public SearchPoiAdapter(Context context) {
        this.context = context;
    }

    @Override
    public SearchPoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchPoiViewHolder(View.inflate(context, R.layout.mapkit_item_poi_search, null));
    }

    @Override
    public void onBindViewHolder(final SearchPoiViewHolder holder, int position) {
        final IconBean bean = mList.get(position);
        if (bean == null) {
            return;
        }
        // The tag records which source this view should show; the load callback compares against
        // it, because a recycled holder may be bound to another entry before an earlier load
        // finishes.
        holder.ivSearch.setTag(bean.getDraw());
        // The load runs asynchronously into a plain target, so the bitmap is set by hand in the
        // callback rather than by Glide onto the view.
        GlideApp.with(context).asBitmap().load(bean.getDraw()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // only apply if the view has not been rebound to another item meanwhile
                if(bean.getDraw().equals(holder.ivSearch.getTag())) {
                    holder.ivSearch.setImageBitmap(resource);
                }

            }
        });

        holder.tvSearch.setText(bean.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onclick(bean);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public void setPoiSearch(OnSearchPoiListener listener) {
        this.listener = listener;
    }

    /**
     * The list is copied, so later changes to the caller's list do not show until setData is
     * called again.
     */
    public void setData(List<IconBean> list) {
        if (list == null) {
            return;
        }
        this.mList.clear();
        this.mList.addAll(list);
        notifyDataSetChanged();
    }

}
