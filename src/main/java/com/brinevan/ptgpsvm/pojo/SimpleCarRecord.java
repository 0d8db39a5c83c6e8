/*
 * Parcelable vehicle entry that carries its plate, colour, owning unit and a selection flag
 * between Android components. writeToParcel and the Parcel constructor must read and write the
 * fields in the same order, or every later field is read wrongly.
 */
package com.brinevan.ptgpsvm.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleCarRecord implements Parcelable {
    public String vehicleId;
    public String vehicleNo;
    public String vehicleColor;
    public SimpleOrgUnit orgUnit;
    public boolean isSelected;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vehicleId);
        dest.writeString(this.vehicleNo);
        dest.writeString(this.vehicleColor);
        // Written as a nested Parcelable; SimpleOrgUnit writes only its three strings, so the unit
        // arrives with null carRecords and hasLoadCarList false.
        dest.writeParcelable(this.orgUnit, flags);
        // A boolean stored as one byte, 1 for true; read back as true for any non-zero byte.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public SimpleCarRecord() {
    }

    protected SimpleCarRecord(Parcel in) {
        this.vehicleId = in.readString();
        this.vehicleNo = in.readString();
        this.vehicleColor = in.readString();
        // Passes SimpleOrgUnit's class loader so its CREATOR can be found while unparcelling.
        this.orgUnit = in.readParcelable(SimpleOrgUnit.class.getClassLoader());
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild records from a Parcel.
     */
    public static final Parcelable.Creator<SimpleCarRecord> CREATOR = new Parcelable.Creator<SimpleCarRecord>() {
        @Override
        public SimpleCarRecord createFromParcel(Parcel source) {
            return new SimpleCarRecord(source);
        }

        @Override
        public SimpleCarRecord[] newArray(int size) {
            return new SimpleCarRecord[size];
        }
    };
}
