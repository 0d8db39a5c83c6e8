package com.brinevan.ptgpsvm.bean.response;

import com.brinevan.ptframe.request.bean.ResponseBean;

// 提交稽查报告(GOVMSG/PLATEFIND)
public class PostCheckReportResBean extends ResponseBean {

}
