/*
 * Keeps saved logins in one private SharedPreferences file. It stores the account names as a JSON
 * array string, each password under its own key with the pwd_ prefix, the current account, and two
 * agreement flags. Saving moves an account to the front of the list and makes it current. Deleting
 * removes the name and its password, and if that account was current, the role passes to the new
 * head of the list. Every write uses commit, so the data is on disk before the method returns.
 */
package com.zaltaro.nativesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的账号密码（最近使用的在前）和协议同意状态
 */
public class AccountUtil {

    private static final String SP_NAME = "sdk_account";
    private static final String KEY_ACCOUNT_LIST = "account_list";
    private static final String KEY_CURRENT_ACCOUNT = "current_account";
    private static final String KEY_PWD_PREFIX = "pwd_";
    private static final String KEY_PRIVATE_PROTOCOL_AGREE = "private_protocol_agree";
    private static final String KEY_PROTOCOL_AGREE = "protocol_agree";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存账号密码，并设为当前账号
     */
    public static void saveAccount(Context context, String account, String password) {
        List<String> list = getAccountList(context);
        // Removing first keeps names unique. Saving an account that sits at index 2 moves it to
        // index 0 instead of adding a second copy, and its password is overwritten.
        list.remove(account);
        list.add(0, account);
        getSp(context).edit()
                .putString(KEY_ACCOUNT_LIST, new JSONArray(list).toString())
                .putString(KEY_PWD_PREFIX + account, password)
                .putString(KEY_CURRENT_ACCOUNT, account)
                .commit();
    }

    public static List<String> getAccountList(Context context) {
        List<String> list = new ArrayList<>();
        try {
            // A missing key parses as "[]", which gives an empty list. A stored value that does
            // not parse is logged and gives an empty list, or a partial one if it fails partway
            // through.
            JSONArray array = new JSONArray(getSp(context).getString(KEY_ACCOUNT_LIST, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 删除账号及其密码；删除的是当前账号时，当前账号改为列表中的第一个（没有则为 ""）
     */
    public static void deleteAccount(Context context, String account) {
        List<String> list = getAccountList(context);
        list.remove(account);
        SharedPreferences.Editor edit = getSp(context).edit();
        edit.putString(KEY_ACCOUNT_LIST, new JSONArray(list).toString());
        edit.remove(KEY_PWD_PREFIX + account);
        // This check runs before commit, so getCurrentAccount still returns the old value.
        // Example: with list [a, b] and a current, deleting a leaves [b] and makes b current.
        // Deleting b instead leaves a current.
        if (account.equals(getCurrentAccount(context))) {
            edit.putString(KEY_CURRENT_ACCOUNT, list.isEmpty() ? "" : list.get(0));
        }
        edit.commit();
    }

    public static String getCurrentAccount(Context context) {
        // Returns "" when no account has been saved yet or after the last one was deleted.
        return getSp(context).getString(KEY_CURRENT_ACCOUNT, "");
    }

    public static String getPasswordByAccount(Context context, String account) {
        // Returns "" for an unknown account, so a caller cannot tell an empty password from a
        // missing one.
        return getSp(context).getString(KEY_PWD_PREFIX + account, "");
    }

    /**
     * 隐私协议状态："0" 已同意，"2" 服务器无需展示协议，"" 未确认
     */
    public static void saveIsPrivateProtocolAgree(Context context, String agree) {
        // Stored as a string rather than a boolean so that all three states can be kept.
        getSp(context).edit().putString(KEY_PRIVATE_PROTOCOL_AGREE, agree).commit();
    }

    public static String getIsPrivateProtocolAgree(Context context) {
        return getSp(context).getString(KEY_PRIVATE_PROTOCOL_AGREE, "");
    }

    /**
     * 登录成功即视为已同意用户协议
     */
    public static void saveIsProtocolAgree(Context context) {
        // Only a setter exists here. The flag is only ever written as true, and nothing in this
        // class clears it.
        getSp(context).edit().putBoolean(KEY_PROTOCOL_AGREE, true).commit();
    }
}
