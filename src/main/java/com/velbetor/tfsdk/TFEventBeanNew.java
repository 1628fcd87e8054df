/*
 * Holds one event's type, value and unique ID. The constructor takes the creation time once in
 * milliseconds, so both time getters describe the same instant.
 */
package com.velbetor.tfsdk;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 单个事件，创建时记下发生时间。
 */
public class TFEventBeanNew {

    private final String eventType;
    private final long createTime;
    private String commonValue = "";
    private String uniqueId = "";

    public TFEventBeanNew(String eventType) {
        this.eventType = eventType;
        this.createTime = System.currentTimeMillis();
    }

    public String getEventType() {
        return eventType;
    }

    public String getCommonValue() {
        return commonValue;
    }

    public void setCommonValue(String commonValue) {
        this.commonValue = commonValue;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * 创建时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public String getFormatTime() {
        // Formats in the device's default time zone, and a new formatter is built on each call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(createTime));
    }

    /**
     * 创建时间，Unix 秒
     */
    public long getStampTime() {
        // Integer division truncates, so 1700000000999 ms gives 1700000000.
        return createTime / 1000;
    }
}
