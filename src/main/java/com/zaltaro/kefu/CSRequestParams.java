/*
 * Collects nine customer-service fields through setters. toUrl writes every field as a key=value
 * pair in a fixed order, whether or not it was set, so the output always has nine pairs. For
 * example, with only app_id "1" and player_name "a b" set, it starts
 * "?app_id=1&vip=&player_id=&player_name=a+b&".
 */
package com.zaltaro.kefu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 客服参数
 */
public class CSRequestParams {

    private String app_id;
    private String vip;
    private String player_id;
    private String player_name;
    private String phone_type;
    private String network_type;
    private String server_name;
    private String server_id;
    private String channel_name;

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setPlayer_id(String player_id) {
        this.player_id = player_id;
    }

    public void setPlayer_name(String player_name) {
        this.player_name = player_name;
    }

    public void setPhone_type(String phone_type) {
        this.phone_type = phone_type;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    /**
     * 拼接客服 URL 参数："?key=value&key=value..."，值经过 URL 编码，null 记为空串
     */
    public static String toUrl(CSRequestParams params) {
        // Seeding the builder with "?" lets append put no "&" before the first pair.
        StringBuilder builder = new StringBuilder("?");
        append(builder, "app_id", params.app_id);
        append(builder, "vip", params.vip);
        append(builder, "player_id", params.player_id);
        append(builder, "player_name", params.player_name);
        append(builder, "phone_type", params.phone_type);
        append(builder, "network_type", params.network_type);
        append(builder, "server_name", params.server_name);
        append(builder, "server_id", params.server_id);
        append(builder, "channel_name", params.channel_name);
        return builder.toString();
    }

    private static void append(StringBuilder builder, String key, String value) {
        // A length above 1 means at least one pair follows the "?". For example, after "?app_id=1"
        // the next call adds "&vip=".
        if (builder.length() > 1) {
            builder.append("&");
        }
        String encoded = "";
        if (value != null) {
            try {
                // Form encoding turns a space into "+" and "&" or "=" into %26 and %3D, so a value
                // can't break the pair layout.
                encoded = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        builder.append(key).append("=").append(encoded);
    }
}
