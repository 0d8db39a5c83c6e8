/*
 * Marker event with no fields; subscribers react to its type alone.
 */
package com.brinevan.ptgpsvm.events;

import com.brinevan.ptframe.request.event.BaseEvent;

public class PushMsgStatuEvent extends BaseEvent {
}
