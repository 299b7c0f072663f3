/*
 * Turns a Serializable object into a string for preference storage and back again. serialize
 * writes the object with ObjectOutputStream, Base64-encodes the bytes and passes that text through
 * SecureStorage.encrypt; deserialize runs the same steps in reverse. Both catch every exception,
 * print it and return "" or null.
 */
package com.sellerio.shop.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtil {
    public static String serialize(Object object) {
        // Null input gives "", which callers that check isEmpty treat as nothing stored.
        if(object==null)
            return "";
        String serStr="";

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // 将对象放到OutputStream中
            // 将对象转换成byte数组，并将其进行base64编码
            oos.close();
            //封装一层加密解密
            serStr = SecureStorage.encrypt(new String(Base64.encode(baos.toByteArray(),
                    Base64.DEFAULT)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serStr;
    }

    /**
     * The object argument is never read; T only fixes the return type. The cast is unchecked, so a
     * wrong T shows up as a ClassCastException at the caller's assignment.
     */
    public static <T> T deserialize(String serStr, T object) {//反序列化
        try {
            serStr = SecureStorage.decrypt(serStr);
            ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(serStr.getBytes(),Base64.DEFAULT));
            ObjectInputStream ois = new ObjectInputStream(bais);
            return (T) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
