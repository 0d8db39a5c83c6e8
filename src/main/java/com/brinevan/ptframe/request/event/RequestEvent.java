/*
 * Describes one request. data must hold the RequestBean, because SimpleProcess casts it; the class
 * fields name the process, response bean and response event types.
 */
package com.brinevan.ptframe.request.event;

import com.brinevan.ptframe.request.bean.ResponseBean;
import com.brinevan.ptframe.request.process.BaseProcess;
import com.brinevan.ptframe.request.process.Process;

/**
 * 请求事件
 */
public class RequestEvent extends BaseEvent{

    public Object sender;

    public Class<? extends BaseProcess> processClazz;

    public Class<? extends ResponseBean> responseBeanClazz;

    public Class<? extends ResponseEvent> responseEventClazz;

    /**
     * 此执行线程的执行类型分并行，串行
     */
    public Process.ExecutionType execType = Process.ExecutionType.CONCURRENT;
}
