/*
 * Inflated label for one route node, showing the nearby POI name, the distance rounded to a whole
 * number and an icon picked from the node's action code. It also stores a screen position for the
 * caller, which this view never reads.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbemex.frm.nmap.entry.RouteNode;
import com.solrotro.libnar.R;

public class RtmStationView extends RelativeLayout {
	private Point position;
	private TextView disView;
	private TextView contentView;
	private ImageView rbookView;
	private RouteNode node;

	public RtmStationView(Context context, RouteNode routeNode, Point position) {
		super(context);
		// With attachToRoot true, the layout's children become children of this view, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.i_ar_station_lay, this, true);
		this.position = position;

		disView = (TextView) findViewById(R.id.dis);
		contentView = (TextView) findViewById(R.id.content);
		rbookView = (ImageView) findViewById(R.id.rbook);

		// Runs after the view lookups, since it writes to those views.
		setRouteNode(routeNode);
	}

	public Point getPosition() {
		return position;
	}

	public void setPosition(Point position) {
		this.position = position;
	}

	public void setDistance(float dis) {
		// Rounds to the nearest whole number before formatting, e.g. 12.5 shows as 13.
		disView.setText(getContext().getString(R.string.ar_string_distance, Math.round(dis)));
	}

	public void setRouteNode(RouteNode node) {
		this.node = node;
		// node must not be null, since it is dereferenced at once.
		contentView.setText(node.getNearPoiName());
		disView.setText(getContext().getString(R.string.ar_string_distance, Math.round(this.node.getDistance())));
		setTips();
	}

	// icon for the route node's action code
	private void setTips() {
		// Codes outside 1 to 8 leave the image view's current icon in place.
		switch (node.getAction()) {
			case 1:
				rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_go_alone);
				break;
			case 2:
				rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_trun_right);
				break;
			case 3:
				rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_trun_left);
				break;
			case 4:
				rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_elevator_up);
				break;
			case 5:
				rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_elevator_down);
				break;
			case 6:
				rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_escalator_up);
				break;
			case 7:
				rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_escalator_down);
				break;
			case 8:
				rbookView.setImageResource(R.drawable.rtm_ar_ic_rb_endpoint);
				break;
		}
	}
}
