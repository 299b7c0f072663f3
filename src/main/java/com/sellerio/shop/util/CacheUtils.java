/*
 * Measures and clears the app's internal cache directory, plus its external cache directory when
 * external storage is mounted. Sizes come from a recursive walk summed in bytes and turned into a
 * label by formatSize; clearing deletes each directory depth-first.
 */
package com.sellerio.shop.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {
  /**
   * 获取应用的总缓存大小
   */
  public static String getTotalCacheSize(Context context) throws Exception {
    long cacheSize = getFolderSize(context.getCacheDir());
    //判断是否安装了sd卡
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      cacheSize += getFolderSize(context.getExternalCacheDir());
    }
    return formatSize(cacheSize);
  }

  /**
   * 清除缓存
   */
  public static void clearCache(Context context) {
    deleteFolder(context.getCacheDir());
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      deleteFolder(context.getExternalCacheDir());
    }
  }

  /**
   * 递归删除文件夹
   */
  private static boolean deleteFolder(File file) {
    // Deletes children depth-first before the directory itself, because a non-empty directory
    // cannot be deleted. The first child that fails stops the walk and returns false, leaving
    // later children in place; null input returns false.
    boolean flag = false;
    if (file != null) {
      if (file.isDirectory()) {
        String[] children = file.list();
        //递归删除目录中的子目录下
        for (int i = 0; i < children.length; i++) {
          boolean success = deleteFolder(new File(file, children[i]));
          if (!success) {
            return flag;
          }
        }
      }
      flag = file.delete();
    }
    return flag;
  }

  /**
   * 获取文件夹的大小
   */
  public static long getFolderSize(File file) throws Exception {
    // Sums file lengths recursively. Any exception, such as listFiles returning null for an
    // unreadable path, is caught, and the sum gathered so far is returned, so the result can
    // undercount.
    long size = 0;
    try {
      File[] files = file.listFiles();
      for (int i = 0; i < files.length; i++) {
        if (files[i].isDirectory()) {

          size = size + getFolderSize(files[i]);
        } else {

          size = size + files[i].length();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return size;
  }

  /**
   * 格式化单位
   *
   */
  public static String formatSize(double size) {
    // Divides by 1024 per step and uses the first unit whose value is under 1024, rounded half-up
    // to two places. Example: 1536 bytes gives 1.5 KB, shown as "1.50KB"; anything under 1024
    // bytes is "0K".
    double kiloByte = size / 1024;
    if (kiloByte < 1) {
      return "0K";
    }
    double megaByte = kiloByte / 1024;
    if (megaByte < 1) {
      // Going through Double.toString makes BigDecimal round the short decimal form, not the exact
      // binary expansion of the double.
      return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
    }
    double gigaByte = megaByte / 1024;
    if (gigaByte < 1) {
      return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
    }
    double teraBytes = gigaByte / 1024;
    if (teraBytes < 1) {
      return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
    return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
  }

}
