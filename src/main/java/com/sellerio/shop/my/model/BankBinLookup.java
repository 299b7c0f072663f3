/*
 * Looks up a bank name by numeric BIN key in the asset binNum.txt, a comma-separated run of
 * alternating keys and names. Keys come from the even fields and names from the odd fields, so the
 * key at index i pairs with the name at index i. findBankName binary-searches the keys and, on a
 * hit, reads and splits the file again to take the name at that index.
 */
package com.sellerio.shop.my.model;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BankBinLookup {

    private static String readBinFile(Context context) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            InputStream input = context.getResources().getAssets().open("binNum.txt");
            byte[] buffer = new byte[1024];
            int size = 0;
            while ((size = input.read(buffer)) != -1) {
                outputStream.write(buffer, 0, size);
            }
            input.close();
            outputStream.close();
            // Bytes are decoded with the platform default charset; if opening or reading fails,
            // the stack trace is printed and the method returns null.
            return outputStream.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取银行BIN号
     */
    private static List<Long> parseBinKeys(Context context) {
        String str = readBinFile(context);
        String[] binArr = str.split(",");

        List<Long> binList = new ArrayList<>();
        for (int i = 0; i < binArr.length; i++) {
            if (i % 2 == 0) {

                // Each even field must parse with Long.parseLong, so a space or line break around
                // a key throws NumberFormatException.
                binList.add(Long.parseLong(binArr[i]));
            }
        }

        return binList;
    }

    /**
     * 获取银行名称
     */
    private static List<String> parseBinValues(Context context) {
        String str = readBinFile(context);
        String[] binArr = str.split(",");

        List<String> banknameList = new ArrayList<>();
        for (int i = 0; i < binArr.length; i++) {
            if (i % 2 != 0) {

                banknameList.add(binArr[i]);
            }
        }

        return banknameList;
    }

    public static String findBankName(Context context, long key) {
        List<Long> keys = parseBinKeys(context);
        int pos = indexOfBinKey(keys, key);
        // An unknown key yields an empty string rather than null.
        if (pos == -1) {
            return "";
        }

        List<String> names = parseBinValues(context);
        return names.get(pos);
    }

    // 在已排序的BIN号列表中二分查找
    public static int indexOfBinKey(List<Long> list, long key) {
        int start = 0;
        int end = list.size() - 1;

        while (start <= end) {
            // Keys must be in ascending order. With [100, 200, 300] and key 150: middle 1 holds
            // 200, so end becomes 0; middle 0 holds 100, so start becomes 1; start passes end and
            // -1 is returned.
            int middle = (start + end) / 2;
            if (key == list.get(middle)) {
                return middle;
            }

            if (key < list.get(middle)) {
                end = middle - 1;
            } else {
                start = middle + 1;
            }
        }

        return -1;
    }
}
