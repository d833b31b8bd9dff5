/*
 * Extends POI with an order string and makes it Parcelable. It writes the order followed by the
 * inherited POI fields, and CREATOR reads them back in the same sequence.
 */
package com.solrotro.libnar.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalbemex.common.model.POI;

public class TourPOI extends POI implements Parcelable {
    private String order;

    public TourPOI() {
    }

    public TourPOI(
            String buildId,
            String floor,
            int poiNO,
            String name,
            float x, float y,
            String order
    ) {
        super(buildId, floor, poiNO, name, x, y);
        this.order = order;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written, so no special content flags are
        // needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in TourPOI(Parcel) exactly, because Parcel
        // values carry no names. A new field must go at the same position in both methods.
        dest.writeString(this.order);
        dest.writeString(this.name);
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeString(this.buildId);
        dest.writeString(this.categroyId);
        dest.writeString(this.floor);
        dest.writeInt(this.poiNO);
        dest.writeInt(this.style);
        dest.writeFloat(this.zTop);
    }

    protected TourPOI(Parcel in) {
        this.order = in.readString();
        this.name = in.readString();
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.buildId = in.readString();
        this.categroyId = in.readString();
        this.floor = in.readString();
        this.poiNO = in.readInt();
        this.style = in.readInt();
        this.zTop = in.readFloat();
    }

    /**
     * Android uses this to rebuild single instances and arrays when a TourPOI is unparcelled.
     */
    public static final Creator<TourPOI> CREATOR = new Creator<TourPOI>() {
        @Override
        public TourPOI createFromParcel(Parcel source) {
            return new TourPOI(source);
        }

        @Override
        public TourPOI[] newArray(int size) {
            return new TourPOI[size];
        }
    };
}
