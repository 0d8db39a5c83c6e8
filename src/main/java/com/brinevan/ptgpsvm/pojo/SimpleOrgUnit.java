/*
 * Parcelable node of the organisation tree holding the unit id, its parent's id, its name and the
 * cars listed for it. Only the three strings cross a Parcel; carRecords and hasLoadCarList stay
 * local, so a received unit has null carRecords and hasLoadCarList false.
 */
package com.brinevan.ptgpsvm.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SimpleOrgUnit implements Parcelable {
    public String parentUnitID;//上级ID
    public String unitId;//当前组织ID
    public String unitName;//当前组织名称
    public ArrayList<SimpleCarRecord> carRecords;
    public boolean hasLoadCarList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor below.
        dest.writeString(this.parentUnitID);
        dest.writeString(this.unitId);
        dest.writeString(this.unitName);
    }

    public SimpleOrgUnit() {
    }

    protected SimpleOrgUnit(Parcel in) {
        this.parentUnitID = in.readString();
        this.unitId = in.readString();
        this.unitName = in.readString();
    }

    public static final Parcelable.Creator<SimpleOrgUnit> CREATOR = new Parcelable.Creator<SimpleOrgUnit>() {
        @Override
        public SimpleOrgUnit createFromParcel(Parcel source) {
            return new SimpleOrgUnit(source);
        }

        @Override
        public SimpleOrgUnit[] newArray(int size) {
            return new SimpleOrgUnit[size];
        }
    };
}
