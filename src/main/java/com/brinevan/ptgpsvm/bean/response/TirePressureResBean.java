/*
 * Carries a tire-pressure response as a list of vehicles, each holding its own list of sensor
 * readings, and lets that whole tree pass through an Android Parcel. Each Parcelable here reads
 * its fields back in exactly the order its writeToParcel wrote them. Nested lists go through
 * writeTypedList and createTypedArrayList with the nested type's CREATOR, so the outer bean
 * rebuilds the vehicles and each vehicle rebuilds its sensors. To add or reorder a field, change
 * the parcel constructor and writeToParcel of the same class together.
 */
package com.brinevan.ptgpsvm.bean.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brinevan.ptframe.request.bean.ResponseBean;

import java.util.List;

public class TirePressureResBean extends ResponseBean implements Parcelable {
    /**
     * Android looks up this static CREATOR field by name when it rebuilds instances from a Parcel,
     * so it must keep this name and stay public.
     */
    public static final Parcelable.Creator<TirePressureResBean> CREATOR = new Parcelable.Creator<TirePressureResBean>() {
        @Override
        public TirePressureResBean createFromParcel(Parcel source) {
            return new TirePressureResBean(source);
        }

        @Override
        public TirePressureResBean[] newArray(int size) {
            return new TirePressureResBean[size];
        }
    };
    public List<VehiclesBean> vehicles;

    protected TirePressureResBean(Parcel in) {
        // Only vehicles crosses the parcel; nothing of ResponseBean is written or read here. A
        // null list written by writeTypedList comes back as null, not as an empty list.
        this.vehicles = in.createTypedArrayList(VehiclesBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.vehicles);
    }

    public static class VehiclesBean implements Parcelable {
        public static final Parcelable.Creator<VehiclesBean> CREATOR = new Parcelable.Creator<VehiclesBean>() {
            @Override
            public VehiclesBean createFromParcel(Parcel source) {
                return new VehiclesBean(source);
            }

            @Override
            public VehiclesBean[] newArray(int size) {
                return new VehiclesBean[size];
            }
        };
        /**
         * 有报警则为true,没有则为false
         */
        public boolean alarm;
        /**
         * 温度阈值
         */
        public int tempLimit;
        /**
         * 该车轮胎数
         */
        public int tyreNum;
        public String vehicleId;
        public String vehicleNo;
        public List<SensorListBean> sensorList;

        protected VehiclesBean(Parcel in) {
            // Any nonzero byte gives true, which matches the 1 or 0 that writeToParcel stores.
            this.alarm = in.readByte() != 0;
            this.tempLimit = in.readInt();
            this.tyreNum = in.readInt();
            this.vehicleId = in.readString();
            this.vehicleNo = in.readString();
            // The sensor list is read last because it was written last; reading must consume the
            // parcel in write order.
            this.sensorList = in.createTypedArrayList(SensorListBean.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is byte, int, int, String, String, list, and the parcel constructor must
            // mirror it exactly.
            dest.writeByte(this.alarm ? (byte) 1 : (byte) 0);
            dest.writeInt(this.tempLimit);
            dest.writeInt(this.tyreNum);
            dest.writeString(this.vehicleId);
            dest.writeString(this.vehicleNo);
            dest.writeTypedList(this.sensorList);
        }
    }

    public static class SensorListBean implements Parcelable {
        public static final Parcelable.Creator<SensorListBean> CREATOR = new Parcelable.Creator<SensorListBean>() {
            @Override
            public SensorListBean createFromParcel(Parcel source) {
                return new SensorListBean(source);
            }

            @Override
            public SensorListBean[] newArray(int size) {
                return new SensorListBean[size];
            }
        };
        /**
         * 位置
         */
        public int axisNo;
        /**
         * 在车辆中的序号,如:1
         */
        public int no;
        /**
         * 最高压力阈值
         */
        public double pHLimit;
        /**
         * 最低压力阈值
         */
        public double pLLimit;
        /**
         * 压力
         */
        public String pressure;
        /**
         * 轮胎传感器唯一标识
         */
        public String sensorId;
        /**
         * 温度
         */
        public String temp;
        /**
         * 电压
         */
        public double voltage;
        /**
         * 报警代码
         */
        public int warnFlag;
        /**
         * 报警描述
         */
        public String warnDesc;


        /**
         * Reads ten fields in write order: two ints, two doubles, three strings, a double, an int
         * and a string. Swapping pHLimit and pLLimit in only one of the two methods would silently
         * exchange the thresholds.
         */
        protected SensorListBean(Parcel in) {
            this.axisNo = in.readInt();
            this.no = in.readInt();
            this.pHLimit = in.readDouble();
            this.pLLimit = in.readDouble();
            this.pressure = in.readString();
            this.sensorId = in.readString();
            this.temp = in.readString();
            this.voltage = in.readDouble();
            this.warnFlag = in.readInt();
            this.warnDesc = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.axisNo);
            dest.writeInt(this.no);
            dest.writeDouble(this.pHLimit);
            dest.writeDouble(this.pLLimit);
            dest.writeString(this.pressure);
            dest.writeString(this.sensorId);
            dest.writeString(this.temp);
            dest.writeDouble(this.voltage);
            dest.writeInt(this.warnFlag);
            dest.writeString(this.warnDesc);
        }

        public boolean isAlarm(){
            // A sensor's alarm state is decided by warnDesc alone: null or "" gives false and any
            // other text gives true. warnFlag is not consulted.
            return !TextUtils.isEmpty(warnDesc);
        }
    }
}
