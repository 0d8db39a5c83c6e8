/*
 * Event whose only payload is targetLatlng, a Baidu map coordinate.
 */
package com.brinevan.ptgpsvm.events;

import com.baidu.mapapi.model.LatLng;
import com.brinevan.ptframe.request.event.BaseEvent;

public class ResetNaviEvent extends BaseEvent {

    public LatLng  targetLatlng;
}
