/*
 * Inflated label for the destination POI, showing its name and distance, plus a stored screen
 * position that the view itself does not use.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.solrotro.libnar.R;

public class RtmTerminusView extends RelativeLayout {
	private POI poi;
	private Point position;
	private TextView content;
	private TextView disView;

	public void update() {

	}

	/**
	 * poi must not be null, since its name is read at once.
	 */
	public RtmTerminusView(Context context, POI poi, float dis, Point position) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.i_ar_transiting_lay, this, true);
		this.poi = poi;
		this.position = position;
		content = (TextView) findViewById(R.id.content);
		content.setText(poi.getName());
		disView = (TextView) findViewById(R.id.dis);
		// This text uses the distance string resource, while updateDistance builds its text with a
		// fixed 米 suffix.
		disView.setText(context.getString(R.string.ar_string_distance, Math.round(dis)));
	}
	public void updateDistance(float dis){

		// Rounded to the nearest whole number, e.g. 3.6 shows as "4米".
		disView.setText(Math.round(dis) + "米");
	}
	public POI getPoi() {
		return poi;
	}

	public void setPoi(POI p) {
		// A null argument is ignored, so the current poi and name stay.
		if (null != p) {
			content.setText(p.getName());
			this.poi = p;
		}
	}

	public Point getPosition() {
		return position;
	}

	public void setPosition(Point position) {
		this.position = position;
	}
}
