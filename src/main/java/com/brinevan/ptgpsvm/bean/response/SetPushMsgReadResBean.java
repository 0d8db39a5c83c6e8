/*
 * Message-read response with nothing beyond ResponseBean.
 */
package com.brinevan.ptgpsvm.bean.response;

import com.brinevan.ptframe.request.bean.ResponseBean;

public class SetPushMsgReadResBean extends ResponseBean {

}
