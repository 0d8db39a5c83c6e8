/*
 * Request for the CAR_STATE_LIST action. Here lastId is a string, unlike the int paging ids of the
 * level requests.
 */
package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptgpsvm.bean.base.PtGpsReqBaseBean;
import com.brinevan.ptgpsvm.common.WebAPIAction;

public class CarStateReqBean extends PtGpsReqBaseBean {

    public String userId;
    public String lastId;

    @Override
    public String getAction() {
        return WebAPIAction.CAR_STATE_LIST;
    }
}
