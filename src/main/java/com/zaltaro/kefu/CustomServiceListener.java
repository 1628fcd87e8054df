package com.zaltaro.kefu;

/**
 * 客服回调
 */
public interface CustomServiceListener {
}
