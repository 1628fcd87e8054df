/*
 * Gson fills msg directly, and it stays null when the reply has no such key.
 */
package com.zaltaro.nativesdk.module;

/**
 * "msg" 为一段文字的回复
 */
public class SingleMsgBean extends CommonBean {
    public String msg;
}
