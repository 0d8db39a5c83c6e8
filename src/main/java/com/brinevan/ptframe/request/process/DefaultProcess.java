/*
 * A concrete SimpleProcess that adds no behaviour of its own. It passes the request event and
 * response types to the parent, and sends by POST because isGetAction stays false unless
 * setGetAction is called.
 */
package com.brinevan.ptframe.request.process;

import com.brinevan.ptframe.request.bean.ResponseBean;
import com.brinevan.ptframe.request.event.RequestEvent;
import com.brinevan.ptframe.request.event.ResponseEvent;

/**
 * 默认处理执行类
 */
public class DefaultProcess extends SimpleProcess {
    /**
     * @param requestEvent         请求事件
     * @param responseEventClass   请求的responseEventClass
     * @param responseBeanClazz   请求返回的实体类型
     */
    public DefaultProcess(RequestEvent requestEvent,
                          Class<? extends ResponseEvent> responseEventClass,
                          Class<? extends ResponseBean> responseBeanClazz) {
        super(requestEvent, responseEventClass, responseBeanClazz);
    }
}
