/*
 * Checks the coordinate conversion used for map markers and positioning. A GPS point converted to
 * Baidu coordinates and back must come back within 0.00001 degrees, and outOfChina must follow a
 * latitude/longitude bounding box.
 */
package com.brinevan.ptgpsvm.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.model.LatLng;

import org.junit.Test;

/** 坐标转换：地图上的车和定位都靠它 */
public class PositionUtilsTest {

    @Test
    public void gpsToBaiduAndBackAgreeWithinAMetre() {
        LatLng bd = PositionUtils.Gps84_To_Bd09(30.6598, 104.0657);
        // 成都一带百度坐标比 GPS 坐标偏东北约数百米
        assertTrue(bd.latitude - 30.6598 > 0.001 && bd.longitude - 104.0657 > 0.005);
        LatLng back = PositionUtils.bd09_To_Gps84(bd.latitude, bd.longitude);
        // 0.00001 degrees of latitude is about 1.1 metres, roughly the metre the test name refers
        // to.
        assertEquals(30.6598, back.latitude, 0.00001);
        assertEquals(104.0657, back.longitude, 0.00001);
    }

    @Test
    public void outOfChinaByBoundingBox() {
        assertFalse(PositionUtils.outOfChina(30.6598, 104.0657));
        // Only the first point lies inside the box; the others each leave it in one direction: too
        // far east, too far south, too far north, too far west.
        assertTrue(PositionUtils.outOfChina(35.6812, 139.7671));
        assertTrue(PositionUtils.outOfChina(0.5, 104.0));
        assertTrue(PositionUtils.outOfChina(56.0, 104.0));
        assertTrue(PositionUtils.outOfChina(30.0, 70.0));
    }
}
