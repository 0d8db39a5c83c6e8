/*
 * Request for the MESSAGE_SET action. setFlag packs booleans into the flag string, one bit per
 * position, using the bits that MessageGetSetResBean decodes.
 */
package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptgpsvm.bean.base.PtGpsReqBaseBean;
import com.brinevan.ptgpsvm.common.WebAPIAction;

//GPS ALARM/SET 设置GPS报警标志位
public class MessageSetReqBean extends PtGpsReqBaseBean {

	public String userId;
	
	private String flag;
	
	private int[] flagMasks = new int[]{
			0X01, 0X02, 0X04, 0X08
	};
	
	@Override
	public String getAction() {
		return WebAPIAction.MESSAGE_SET;
	}
	
	public void setFlag(boolean... flags){
		int tflag = 0X00;
		for (int i = 0; i < flags.length; i++) {
			if(flags[i]){
				// Each mask is applied at most once, so XOR works like OR here. For example,
				// setFlag(true, false, true) gives 0x01 ^ 0x04 = 5 and stores "5". Calls take at
				// most four booleans, one for each entry in flagMasks.
				tflag ^= flagMasks[i];
			} else {
				tflag ^= 0X00;
			}
		}
		flag = tflag + "";
	}
}
