/*
 * Route-query response that holds the track points. Both the list and each point are Parcelable,
 * so a route can be passed through a Parcel. Each point can convert its string coordinates to a
 * LatLng, either as they are or through PositionUtils.Gps84_To_Bd09, and can give a heading value
 * derived from its direction string.
 */
package com.brinevan.ptgpsvm.bean.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.brinevan.ptframe.request.bean.ResponseBean;
import com.brinevan.ptgpsvm.common.Constants;
import com.brinevan.ptgpsvm.common.utils.PositionUtils;

import java.util.List;

public class CarRouteQueryResBean extends ResponseBean implements Parcelable {

	public List<TrackBean> track;

	/**
	 * The list is rebuilt by the TrackBean CREATOR and mirrors writeTypedList in writeToParcel.
	 */
	protected CarRouteQueryResBean(Parcel in) {
		track = in.createTypedArrayList(TrackBean.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(track);
	}

	/**
	 * Parcelable requires this static CREATOR so a Parcel can rebuild the response.
	 */
	@SuppressWarnings("unused")
	public static final Parcelable.Creator<CarRouteQueryResBean> CREATOR = new Parcelable.Creator<CarRouteQueryResBean>() {
		@Override
		public CarRouteQueryResBean createFromParcel(Parcel in) {
			return new CarRouteQueryResBean(in);
		}

		@Override
		public CarRouteQueryResBean[] newArray(int size) {
			return new CarRouteQueryResBean[size];
		}
	};

	public static class TrackBean implements Parcelable {
		public String lng;
		public String lat;
		// 速度
		public String speed;
		// 方向
		public String direct;
		// GPS时间
		public String gpsTime;
		// 是否停止
		public boolean stop;
		//该点的开始统计时长时间
		public String beginTime;
		//该点末尾时间
		public String endTime;
		//位置信息
		public String address;

		//虚拟方向
		public float virDir;

		public TrackBean() {
		}

		/**
		 * Fields must be read in the same order writeToParcel writes them. address and virDir are
		 * not parcelled, so after a round trip they come back as null and 0.
		 */
		protected TrackBean(Parcel in) {
			lng = in.readString();
			lat = in.readString();
			speed = in.readString();
			direct = in.readString();
			gpsTime = in.readString();
			// The boolean travels as one byte: 1 for true and 0 for false.
			stop = in.readByte() != 0;
			beginTime = in.readString();
			endTime = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(lng);
			dest.writeString(lat);
			dest.writeString(speed);
			// An empty or null direction is written as "0", so the copy rebuilt from the Parcel
			// always holds a number string there.
			dest.writeString(TextUtils.isEmpty(direct) ? "0" : direct);
			dest.writeString(gpsTime);
			dest.writeByte((byte) (stop ? 1 : 0));
			dest.writeString(beginTime);
			dest.writeString(endTime);
		}

		@SuppressWarnings("unused")
		public static final Parcelable.Creator<TrackBean> CREATOR = new Parcelable.Creator<TrackBean>() {
			@Override
			public TrackBean createFromParcel(Parcel in) {
				return new TrackBean(in);
			}

			@Override
			public TrackBean[] newArray(int size) {
				return new TrackBean[size];
			}
		};

		/**
		 * Double.valueOf throws when lat or lng is null or not numeric; the same holds for
		 * getOriganLatLng.
		 */
		public LatLng getLatLng() {
			return PositionUtils.Gps84_To_Bd09(Double.valueOf(this.lat), Double.valueOf(this.lng));
		}

		public LatLng getOriganLatLng() {
			return new LatLng(Double.valueOf(this.lat), Double.valueOf(this.lng));
		}

		/**
		 * A missing or unparsable direction is caught and treated as 0, so the result is
		 * CIRCLR_DEG - 0. A direction of "90" gives CIRCLR_DEG - 90.
		 */
		public int getDirect(){
			int dir = 0;
			try{
				dir = Integer.valueOf(this.direct);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return (Constants.CIRCLR_DEG - dir);
		}

		@Override
		public String toString() {
			// Space-separated, for example "30.5 114.3 90 false".
			return lat+" "+lng+" "+direct+" "+stop;
		}
	}
}
