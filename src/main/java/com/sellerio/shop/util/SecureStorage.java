/*
 * Persists a User, a Bluetooth address and two CategoryBean selections through PrefsHelper, each
 * under its own key. Objects go through SerializeUtil, which Java-serializes them, Base64-encodes
 * the bytes and then calls encrypt here; reads reverse this through decrypt. encrypt and decrypt
 * wrap encodeBytes and decodeBytes, a reversible per-byte transform keyed by secretKey. Data saved
 * under one key therefore reads back only with the same key bytes.
 */
package com.sellerio.shop.util;

import android.content.Context;
import android.util.Base64;

import com.sellerio.shop.goods.model.CategoryBean;
import com.sellerio.shop.my.model.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.util.EncodingUtils;

public class SecureStorage {

    public static String secretKey = "ENCRYPTION_KEY_PLACEHOLDER";

    /**
     * Returns null when nothing is stored under "user_info"; a stored value that fails to
     * deserialize also yields null through SerializeUtil.
     */
    public static User getUser(Context context) {
        String json = PrefsHelper.getValue(context, "user_info", "");
        if (!StringUtil.isEmpty(json)) {
            return SerializeUtil.<User>deserialize(json, null);
        } else {
            return null;
        }

    }

    /**
     * A null user serializes to "", which getUser then treats as absent.
     */
    public static void saveUser(Context context, User user) {
        String json = SerializeUtil.serialize(user);
        PrefsHelper.saveValue(context, "user_info", json);
    }

    /**
     * strSrc must be non-null, since getBytes is called on it directly.
     */
    public static String encrypt(String strSrc) {
        String encryptData = Base64.encodeToString(encodeBytes(strSrc.getBytes(), secretKey.getBytes()),
                Base64.DEFAULT);
        return encryptData;
    }

    /**
     * A null or empty input returns "" without decoding.
     */
    public static String decrypt(String strEnc) {
        String strData = "";
        if (!StringUtil.isEmpty(strEnc))
            strData = EncodingUtils.getString(decodeBytes(Base64.decode(strEnc, Base64.DEFAULT), secretKey.getBytes()),
                    "UTF-8");
        return strData;
    }

    /**
     * Undoes encodeBytes by running its steps in reverse order. Byte arithmetic wraps modulo 256,
     * so any overflow during encoding is recovered here. The input array is copied, not modified.
     */
    public static byte[] decodeBytes(byte[] bytes, byte[] key) {
        byte[] out = new byte[bytes.length];
        System.arraycopy(bytes, 0, out, 0, bytes.length);
        int j = key.length;
        for (int i = 0, n = out.length; i < n; i++) {
            out[i] -= key[i % j];
            out[i] -= j;
            out[i] ^= 36;
        }
        return out;
    }

    public static byte[] encodeBytes(byte[] bytes, byte[] key) {
        // Reads the first line of the system properties; the result is not used
        BufferedReader br = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop");
            br = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            br.readLine();
        } catch (IOException e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        byte[] out = new byte[bytes.length];
        System.arraycopy(bytes, 0, out, 0, bytes.length);
        int j = key.length;
        // With a 3-byte key whose byte at this position is 5, the byte 10 becomes 10^36=46, then
        // 51, then 54; decodeBytes takes 54 back to 49, then 46, then 10.
        for (int i = 0, n = out.length; i < n; i++) {
            out[i] ^= 36;
            out[i] +=key[i % j];
            out[i] +=j;
        }
        return out;
    }

    //保存蓝牙地址
    public static void saveBluetooth(Context context, String bluetooth) {
        PrefsHelper.saveValue(context, "bluetooth", bluetooth);
    }

    //读取蓝牙地址
    public static String getBluetooth(Context context) {
        return PrefsHelper.getValue(context, "bluetooth", "");
    }

    //保存选择的商品类别
    public static void saveGoodsCategory(Context context, CategoryBean categoryBean) {
        String json = SerializeUtil.serialize(categoryBean);
        PrefsHelper.saveValue(context, "goods_category", json);
    }

    //读取选择的商品类别
    public static CategoryBean getGoodsCategory(Context context) {
        String json = PrefsHelper.getValue(context, "goods_category", "");
        if (!StringUtil.isEmpty(json)) {
            return SerializeUtil.<CategoryBean>deserialize(json, null);
        } else {
            return null;
        }
    }

    //保存选择的商品名称
    public static void saveGoodsName(Context context, CategoryBean categoryBean) {
        String json = SerializeUtil.serialize(categoryBean);
        PrefsHelper.saveValue(context, "goods_name", json);
    }

    //读取选择的商品名称
    public static CategoryBean getGoodsName(Context context) {
        String json = PrefsHelper.getValue(context, "goods_name", "");
        if (!StringUtil.isEmpty(json)) {
            return SerializeUtil.<CategoryBean>deserialize(json, null);
        } else {
            return null;
        }
    }
}
