/*
 * Turns a list of route nodes into route-book rows, one per node, for a RecyclerView. update
 * replaces the adapter's own list and asks for a full rebind. onBindViewHolder then picks the row
 * form from each node's category string. For step nodes, updateItem builds a styled description
 * and an icon from the floor, distance, action code and nearby name. Each row's click handler
 * reads the shared callBack field at tap time.
 */
package com.veltara.mapkit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;

import com.veltara.mapkit.R;
import com.veltara.mapkit.model.BaseRouteNode;
import com.veltara.mapkit.model.DiyRouteNode;
import com.veltara.mapkit.utils.DIYMath;

import java.util.ArrayList;
import java.util.List;

public class RouterBookAdapter extends RecyclerView.Adapter<RouteBookVIewHolder> {

    /**
     * Read only inside click handlers, so a null value makes row taps do nothing.
     */
    OnItemClickCallBack callBack;

    /**
     * The adapter's own copy of the nodes; it starts empty, so getItemCount is zero until update
     * is called.
     */
    private List<BaseRouteNode> data = new ArrayList<>();
    private Context context;

    public RouterBookAdapter(Context context) {
        this.context = context;

    }


    @Override
    public RouteBookVIewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new RouteBookVIewHolder(View.inflate(context, R.layout.mapkit_item_routebook, null));
    }

    @Override
    public void onBindViewHolder(final RouteBookVIewHolder holder, int position) {
        // A null entry returns before any view or listener is set.
        final BaseRouteNode bean = data.get(position);
        if (bean == null) {
            return;
        }
        // The category string, not the runtime class, picks the branch, so the cast below holds
        // only if nodes reporting this category really are DiyRouteNode instances; getCategory
        // must not return null. Any other category changes neither view's visibility.
        if (bean.getCategory().equals("DiyRouteNode")) {
            updateItem(holder,(DiyRouteNode) bean);
            holder.simulation.setVisibility(View.GONE);
            holder.item.setVisibility(View.VISIBLE);
        } else if (bean.getCategory().equals("DiyRouteGuide")) {
            holder.item.setVisibility(View.GONE);
            holder.simulation.setVisibility(View.VISIBLE);
        }
        

        // A new listener is set on each bind, so a recycled row reports the node it now shows
        // rather than an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onItemClick(bean);
                }


            }
        });
    }

    /**
     * Builds the row text by appending styled pieces in order: a floor prefix, then
     * action-specific parts, with dark text (#222222) for key words and light grey (#a4a4a4) for
     * connecting text. For example floor B1, action 2, distance 12 and near name Gate gives "[B1]
     * 12米后 右转 到达 Gate".
     */
    private void updateItem(RouteBookVIewHolder holder, DiyRouteNode routeNode) {
        // Cleared first because every later step appends, and a recycled holder would otherwise
        // keep the previous node's text in front.
        holder.routeDesc.setText("");
        // getFloor is concatenated, so a null floor shows as "[null] " rather than failing.
        String tip = "[" + routeNode.getFloor() + "] ";
        SpannableString sps = new SpannableString(tip);
        sps.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, tip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.routeDesc.append(sps);
        // Declared before the switch because all cases share one block; the later span variables
        // ps3, ps4 and ps6 get distinct names for the same reason.
        int distance;
        SpannableString ps2;
        SpannableString ps1;
        SpannableString ps;
        // Distance is rounded up, so 12.1 is shown as 13 metres; values past the int range are
        // clamped by DIYMath.ceil's casts.
        distance = DIYMath.ceil(routeNode.getDistance());
        // action codes: 0 start, 1 straight, 2 right, 3 left, 4/5 elevator up/down, 6/7 escalator up/down, 8 end
        switch (routeNode.getAction()) {
            // Codes outside 0 to 8 match no case: the row then shows only the floor prefix and the
            // icon view is not changed.
            case 1:
                ps = new SpannableString("直行");
                // Span ends 2, 4 and 6 in these cases are the character counts of the literals
                // they style; changing a literal means changing its end index, or setSpan throws
                // for a range past the text.
                ps.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ps.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps);
                // Straight steps put the distance after the action, in bold, as in "直行 13米" for a
                // distance of 13; the turn, lift and end cases put it before the action, in grey.
                String tips = " " + distance + "米";
                ps1 = new SpannableString(tips);
                ps1.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, tips.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ps1.setSpan(new StyleSpan(Typeface.BOLD), 0, tips.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps1);
                holder.routeIcon.setImageResource(R.drawable.mapkit_ic_rb_zhixing);
                break;
            case 2:
                tip = distance + "米后 ";
                ps = new SpannableString(tip);
                ps.setSpan(new ForegroundColorSpan(Color.parseColor("#a4a4a4")), 0, tip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps);
                ps1 = new SpannableString("右转");
                ps1.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ps1.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps1);
                ps2 = new SpannableString(" 到达 ");
                ps2.setSpan(new ForegroundColorSpan(Color.parseColor("#a4a4a4")), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps2);
                // The near name is used as is; tip.length() below requires getNearName to return a
                // non-null value.
                tip = routeNode.getNearName();
                SpannableString ps3 = new SpannableString(tip);
                ps3.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, tip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ps3.setSpan(new StyleSpan(Typeface.BOLD), 0, tip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps3);
                holder.routeIcon.setImageResource(R.drawable.mapkit_ic_rb_youzhuan);
                break;
            case 3:
                tip = distance + "米后 ";
                ps = new SpannableString(tip);
                ps.setSpan(new ForegroundColorSpan(Color.parseColor("#a4a4a4")), 0, tip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps);
                ps1 = new SpannableString("左转");
                ps1.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ps1.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps1);
                ps2 = new SpannableString(" 到达 ");
                ps2.setSpan(new ForegroundColorSpan(Color.parseColor("#a4a4a4")), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps2);
                tip = routeNode.getNearName();
                SpannableString ps4 = new SpannableString(tip);
                ps4.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, tip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ps4.setSpan(new StyleSpan(Typeface.BOLD), 0, tip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps4);
                holder.routeIcon.setImageResource(R.drawable.mapkit_ic_rb_zuozhuan);
                break;
            // Lift and escalator steps, cases 4 to 7, end with the action and add no nearby name.
            case 4:
                tip = distance + "米后 ";
                ps = new SpannableString(tip);
                ps.setSpan(new ForegroundColorSpan(Color.parseColor("#a4a4a4")), 0, tip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps);
                ps1 = new SpannableString("乘坐电梯上行");
                ps1.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ps1.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps1);
                holder.routeIcon.setImageResource(R.drawable.mapkit_ic_rb_diantishang);

                break;
            case 5:
                tip = distance + "米后 ";
                ps = new SpannableString(tip);
                ps.setSpan(new ForegroundColorSpan(Color.parseColor("#a4a4a4")), 0, tip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps);
                ps1 = new SpannableString("乘坐电梯下行");
                ps1.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ps1.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps1);
                holder.routeIcon.setImageResource(R.drawable.mapkit_ic_rb_diantixia);

                break;
            case 6:
                tip = distance + "米后 ";
                ps = new SpannableString(tip);
                ps.setSpan(new ForegroundColorSpan(Color.parseColor("#a4a4a4")), 0, tip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps);
                ps1 = new SpannableString("乘坐扶梯上行");
                ps1.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ps1.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps1);
                holder.routeIcon.setImageResource(R.drawable.mapkit_ic_rb_futishang);
                break;
            case 7:
                tip = distance + "米后 ";
                ps = new SpannableString(tip);
                ps.setSpan(new ForegroundColorSpan(Color.parseColor("#a4a4a4")), 0, tip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps);
                ps1 = new SpannableString("乘坐扶梯下行");
                ps1.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ps1.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps1);
                holder.routeIcon.setImageResource(R.drawable.mapkit_ic_rb_futixia);

                break;
            case 8:
                tip = distance + "米后 ";
                ps = new SpannableString(tip);
                ps.setSpan(new ForegroundColorSpan(Color.parseColor("#a4a4a4")), 0, tip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps);
                ps1 = new SpannableString("到达终点");
                ps1.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ps1.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.append(ps1);
                holder.routeIcon.setImageResource(R.drawable.mapkit_ic_end);
                break;
            // The start step uses setText instead of append, so it replaces the floor prefix
            // written above and shows only the grey start text.
            case 0:
                 tip = "从我的位置出发";
                SpannableString ps6 = new SpannableString(tip);
                ps6.setSpan(new ForegroundColorSpan(Color.parseColor("#a4a4a4")), 0, tip.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.routeDesc.setText(ps6);
                holder.routeIcon.setImageResource(R.drawable.mapkit_ic_start);

                break;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * A null list is ignored and keeps the current rows. Otherwise the entries are copied into the
     * adapter's own list, so later changes to the caller's list are not seen until the next
     * update, and every row is rebound.
     */
    public void update(List<BaseRouteNode> data) {
        if (data == null) {
            return;
        }
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Can be called at any time, since handlers look up callBack only when a row is tapped.
     */
    public void setOnItemClickCallBack(OnItemClickCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Receives the node bound to the tapped row, whichever of the two row forms it shows.
     */
    public  interface OnItemClickCallBack {
        void onItemClick(BaseRouteNode bean);
    }

}
