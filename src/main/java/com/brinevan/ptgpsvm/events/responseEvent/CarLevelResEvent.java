/*
 * Empty ResponseEvent subclass; subscribers tell this response apart by type.
 */
package com.brinevan.ptgpsvm.events.responseEvent;

import com.brinevan.ptframe.request.event.ResponseEvent;

public class CarLevelResEvent extends ResponseEvent {
}
