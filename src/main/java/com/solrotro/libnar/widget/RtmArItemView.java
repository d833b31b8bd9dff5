/*
 * Inflates a POI label item that shows an icon, the POI name and a rounded distance. It also
 * tracks two screen points and a checked flag for its owner. Identity follows the POI: equals and
 * hashCode delegate to poi, so two views for equal POIs count as one in sets and maps.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.solrotro.libnar.R;

public class RtmArItemView extends RelativeLayout implements Cloneable {
    /**
     * Setters and the constructor copy coordinates into these Points, but the getters return the
     * internal objects, which callers can then change.
     */
    private Point position = new Point();
    private Point rbPosition = new Point(); // Right Bottom
    private POI poi;


    private ImageView cls;
    private TextView disView;
    private Context context;
    private boolean isChecked = false;

    public RtmArItemView(Context context, POI p, float dis, Point posi) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.i_ar_item_lay, this, true);
        position.set(posi.x, posi.y);
        poi = p;
        cls = (ImageView) findViewById(R.id.cls);
        TextView name = (TextView) findViewById(R.id.name);
        name.setText(poi.getName());
        disView = (TextView) findViewById(R.id.dis);
        // The distance is rounded to the nearest whole number before formatting; for example, 12.5
        // becomes 13.
        disView.setText(context.getString(R.string.ar_string_distance_limit, Math.round(dis)));
        setIcon(R.drawable.rtm_ar_ic_poi_shangpu);

    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }


    public void setIcon(int resId) {
        cls.setImageResource(resId);
    }

    public void updateDistance(float dis) {
        disView.setText(context.getString(R.string.ar_string_distance_limit, Math.round(dis)));
    }

    public POI getPoi() {
        return poi;
    }

    /**
     * Changing poi changes equals and hashCode, so do it only while the view is in no hash-based
     * collection. The name text is not refreshed.
     */
    public void setPoi(POI poi) {
        this.poi = poi;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position.set(position.x, position.y);
    }

    public Point getRbPosition() {
        return rbPosition;
    }

    public void setRbPosition(Point rbPosition) {
        this.rbPosition.set(rbPosition.x, rbPosition.y);
    }

    public void setRbPosition(int x, int y) {
        rbPosition.set(x, y);
    }

    @Override
    protected RtmArItemView clone() throws CloneNotSupportedException {
        // super.clone makes a shallow copy, so the clone shares position, rbPosition, poi and the
        // child views with the original.
        return (RtmArItemView) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RtmArItemView)) return false;

        RtmArItemView that = (RtmArItemView) obj;

        return poi.equals(that.poi);

    }

    @Override
    public int hashCode() {
        return poi.hashCode();
    }
}
