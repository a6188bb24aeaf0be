/*
 * Holds one recorded point of a run as a greenDAO entity that can also be passed between Android
 * components in a Parcel. A Parcel carries no field names, so writeToParcel and the Parcel
 * constructor must handle the same fields in the same order. CREATOR is the hook Android uses to
 * rebuild a point from that stream.
 */
package com.pelrorex.tryfits.common.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;
import org.greenrobot.greendao.annotation.Transient;

/**
 * One fix of a run: where (mLocation), when (ms), speed (m/s), bearing, accuracy (m) and the
 * location source type. colorPercentage is not stored: it is set from the speed when the trace is
 * drawn.
 */
@Entity
public class TraceLocation implements Parcelable, Cloneable {

    @Id
    private Long id;

    /**
     * Foreign key to a LOCATION row and the join property of mLocation; it is null when no
     * location is set.
     */
    private Long locationId;

    @Expose
    @ToOne(joinProperty = "locationId")
    private Location mLocation;

    @Expose
    private long time;

    @Expose
    private float speed;

    @Expose
    private float bearing;

    @Expose
    private float accuracy;

    @Expose
    private int source;

    @Transient
    private float colorPercentage;

    public TraceLocation() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    /**
     * Returns the field as it stands; it does not look up a Location by locationId.
     */
    public Location getMLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        this.mLocation = location;
        // Keeps the join key matching the object: a Location with id 7 sets locationId to 7, and a
        // null location clears both.
        this.locationId = location == null ? null : location.getId();
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public float getColorPercentage() {
        return colorPercentage;
    }

    public void setColorPercentage(float colorPercentage) {
        this.colorPercentage = colorPercentage;
    }

    /**
     * A shallow copy: the clone shares this point's Location.
     */
    @Override
    public TraceLocation clone() throws CloneNotSupportedException {
        // Object.clone copies every field, id and locationId included.
        return (TraceLocation) super.clone();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A flag byte comes first so the reader knows whether two coordinate doubles follow; with
        // no location, 0 is written and time comes next.
        dest.writeByte(mLocation == null ? (byte) 0 : (byte) 1);
        if (mLocation != null) {
            dest.writeDouble(mLocation.getLatitude());
            dest.writeDouble(mLocation.getLongitude());
        }
        dest.writeLong(this.time);
        dest.writeFloat(this.speed);
        dest.writeFloat(this.bearing);
        dest.writeFloat(this.accuracy);
        dest.writeInt(this.source);
        // colorPercentage is parcelled even though it is not stored, so a parcelled point keeps
        // its drawing value.
        dest.writeFloat(this.colorPercentage);
    }

    protected TraceLocation(Parcel in) {
        if (in.readByte() != 0) {
            // Java evaluates arguments left to right, so the first double read is passed as the
            // first argument, matching the write order above.
            this.mLocation = new Location(in.readDouble(), in.readDouble());
        }
        this.time = in.readLong();
        this.speed = in.readFloat();
        this.bearing = in.readFloat();
        this.accuracy = in.readFloat();
        this.source = in.readInt();
        this.colorPercentage = in.readFloat();
    }

    /**
     * Android calls createFromParcel to rebuild a TraceLocation and newArray to allocate arrays of
     * them.
     */
    public static final Creator<TraceLocation> CREATOR = new Creator<TraceLocation>() {
        @Override
        public TraceLocation createFromParcel(Parcel source) {
            return new TraceLocation(source);
        }

        @Override
        public TraceLocation[] newArray(int size) {
            return new TraceLocation[size];
        }
    };
}
