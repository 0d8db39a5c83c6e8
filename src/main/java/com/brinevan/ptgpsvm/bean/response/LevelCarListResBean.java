/*
 * Response to the level car-list request, holding simple car records.
 */
package com.brinevan.ptgpsvm.bean.response;

import com.brinevan.ptframe.request.bean.ResponseBean;
import com.brinevan.ptgpsvm.pojo.SimpleCarRecord;

import java.util.ArrayList;

public class LevelCarListResBean extends ResponseBean {

	public ArrayList<SimpleCarRecord> vehicle;
}
