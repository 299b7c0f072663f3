/*
 * Builds the app's storage paths and prepares photos for upload. compressImage gets the EXIF
 * rotation from readExifRotation, downsamples by a factor derived from file size, rotates the
 * bitmap upright and writes a JPEG copy beside the original. If writing the copy fails, it returns
 * the original. The other helpers check or create directories, name image files by time and read
 * asset text.
 */
package com.sellerio.shop.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

  public static String getImageDir() {
    return Environment.getExternalStorageDirectory() + File.separator + "ygsj" + File.separator + "image" + File.separator;
  }

  public static String getDownloadDir() {
    // Ends with a separator so callers append a file name directly; ApkDownloader relies on this
    // matching the directory it names to DownloadManager.
    return Environment.getExternalStoragePublicDirectory(getDownloadRelativeDir()) + File.separator;
  }

  public static String getUserInfoDir() {
    return Environment.getExternalStorageDirectory() + File.separator + "ygsj" + File.separator + "userinfo" + File.separator;
  }

  /** DownloadManager saves only into a standard public directory (Android 10 on). */
  public static String getDownloadRelativeDir() {
    return Environment.DIRECTORY_DOWNLOADS;
  }

  /**
   * Returns true when the directory already existed or was created with its parents, and false
   * only when mkdirs fails.
   */
  public static boolean ensureDir(String dir) {
    File file = new File(dir);
    if (!file.exists()) {
      return file.mkdirs();
    } else {
      return true;
    }
  }

  public static boolean fileExists(String filePath) {
    File f = new File(filePath);
    return f.exists();
  }

  public static File compressImage(String filePath) {
    int degree = readExifRotation(filePath);
    File file = new File(filePath);
    long size = file.length();
    // Files under 200 KB are returned as they are, with no rotation and no copy.
    if (size < 200 * 1024) {
      return file;
    }
    float maxSize = 200 * 1024;
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filePath, options);
    int height = options.outHeight;
    int width = options.outWidth;
    // Uses the square root because pixel count scales with both sides. Example: an 1800 KB file
    // gives 1800 / 200 = 9, a ratio of 3, and inSampleSize (int)(3.5) = 3.
    double ratio = Math.sqrt(size / maxSize);
    height /= ratio;
    width /= ratio;
    options.outHeight = height;
    options.outWidth = width;
    options.inSampleSize = (int) (ratio + 0.5);
    options.inJustDecodeBounds = false;
    // inSampleSize does the shrinking here; inJustDecodeBounds had to be reset first, or no pixels
    // would be decoded.
    Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
    if (degree != 0) {
      Matrix m = new Matrix();
      m.postRotate(degree);
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
    // The compressed copy goes beside the original, which stays whole if writing the copy fails.
    file = new File(file.getParentFile(), "compressed_" + file.getName());
    try {
      FileOutputStream out = new FileOutputStream(file);
      // Writes at JPEG quality 50. A false return is turned into an IOException, so the same catch
      // removes the partial copy and falls back to the original path.
      boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
      out.close();
      if (!written) {
        throw new IOException("compress failed");
      }
    } catch (IOException e) {
      e.printStackTrace();
      file.delete();
      file = new File(filePath);
    }
    if (!bitmap.isRecycled()) {
      bitmap.recycle();
    }
    return file;
  }

  /**
   * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other orientation, mirrored ones
   * included, and any read error give 0.
   */
  public static int readExifRotation(String filePath) {
    int degree = 0;
    try {
      ExifInterface exif = new ExifInterface(filePath);
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          degree = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          degree = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          degree = 270;
          break;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return degree;
  }

  public static String createImageFileName() {
    long time = System.currentTimeMillis();
    Date date = new Date(time);
    // The quoted IMG is literal text, giving IMG_ followed by yyyyMMdd_HHmmss and .jpg; two calls
    // within the same second return the same name.
    SimpleDateFormat sdf = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
    return sdf.format(date) + ".jpg";
  }

  public static String readAssetFile(Context context, String fileName) {
    InputStream is = null;
    String jsonStr = null;
    try {
      is = context.getAssets().open(fileName);
      // Sizes the buffer from available() and reads once. Returns null if the asset cannot be
      // opened or read, and any stream that was opened is closed.
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      jsonStr = new String(buffer, "UTF-8");
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (is != null) {
          is.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return jsonStr;
  }
}
