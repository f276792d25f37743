/*
 * Base type for typed response bodies; parseJson does nothing until a subclass overrides it.
 */
package com.neusoft.nmaf.network.http;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 自定义响应体的基类，子类在 parseJson 中从响应 JSON 取出各自的数据
 */
public class Response implements Serializable {
    private static final long serialVersionUID = 1L;

    public void parseJson(JSONObject jsonObject) {
    }
}
