/*
 * Turns one coordinate into an address string asynchronously. The constructor fixes the target
 * point and the callback, startWork sends a reverse-geocode request, and the address arrives later
 * through GeoCodeReverseListener.
 */
package com.brinevan.ptgpsvm.common.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brinevan.ptframe.utils.PTLog;

public class GeoCodeReverseWorker {
    private GeoCodeReverseListener listener;
    private LatLng targetPostion;

    public GeoCodeReverseWorker(LatLng targetPostion, GeoCodeReverseListener listener) {
        this.targetPostion = targetPostion;
        this.listener = listener;
    }

    /**
     * Without a listener, no request is sent and only an error is logged. Each call creates a new
     * GeoCoder, destroyed once its answer has arrived.
     */
    public void startWork(){
        if (listener != null){
            final GeoCoder geoCoder = GeoCoder.newInstance();
            ReverseGeoCodeOption option = new ReverseGeoCodeOption();
            option.location(targetPostion);
            // The result listener is registered before reverseGeoCode is called, so the reply has
            // a handler when it arrives.
            geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                    // getAddress() is handed over as it is. The coder is released inside this
                    // callback because it is local to startWork and nothing else holds it.
                    listener.finishedReverse(reverseGeoCodeResult.getAddress());
                    geoCoder.destroy();
                }
            });
            geoCoder.reverseGeoCode(option);
        } else {
            PTLog.e("not set GeoCodeReverseListener, can't start GeoCodeReverseWorker");
        }
    }

    /**
     * Receives the resolved address string.
     */
    public interface GeoCodeReverseListener {
        void finishedReverse(String address);
    }
}
