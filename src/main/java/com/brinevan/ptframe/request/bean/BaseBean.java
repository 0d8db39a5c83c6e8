package com.brinevan.ptframe.request.bean;

/**
 * 基础的实体对象
 * 所有的网络请求返回的实体类，必须继承此类
 */
public class BaseBean {
}
