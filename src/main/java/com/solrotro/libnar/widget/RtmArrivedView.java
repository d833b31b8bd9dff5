package com.solrotro.libnar.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.solrotro.libnar.R;

/**
 * Shown in the middle of the AR layer on arrival: the POI's name over the arrived text.
 */
public class RtmArrivedView extends RelativeLayout {

	/**
	 * poi must not be null; its name goes into the content text.
	 */
	public RtmArrivedView(Context context, POI poi) {
		super(context);
		// Attaching to this layout puts the inflated views in it, so the findViewById calls below
		// find them.
		LayoutInflater.from(context).inflate(R.layout.i_ar_transiting_lay, this, true);
		((TextView) findViewById(R.id.content)).setText(poi.getName());
		((TextView) findViewById(R.id.dis)).setText(R.string.ar_string_arrived);
	}
}
