/*
 * Converts dp and sp to pixels from the display metrics captured when an instance is constructed.
 * The constructor fills static fields, so every static method depends on at least one construction
 * beforehand.
 */
package com.sellerio.shop.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

  private static DisplayMetrics displayMetrics;
  private static float densityDpi = 0;
  private static float densityScale = 0;

  public DisplayUtils(Context context) {
    displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
    setDensityDpi(displayMetrics.densityDpi);
    //计算缩放比例
    densityScale = getDensityDpi() / DisplayMetrics.DENSITY_DEFAULT;
  }

  public static float getDensityDpi() {
    return densityDpi;
  }

  public static void setDensityDpi(float densityDpi) {
    DisplayUtils.densityDpi = densityDpi;
  }

  public static int dpToPx(float dp) {
    // Adding 0.5 before the int cast rounds positive values to nearest: 10.5 dp at scale 1.5 gives
    // 15.75 + 0.5, cast to 16. Before any construction the scale is 0, so every input gives 0.
    return (int) (densityScale * dp + 0.5f);
  }

  public static int spToPx(float sp) {
    // Reads displayMetrics directly, so it needs a prior construction; scaledDensity includes the
    // user's font size setting.
    return (int) (displayMetrics.scaledDensity * sp + 0.5f);
  }

  @Override
  public String toString() {
    return " dmDensityDpi:" + densityDpi;
  }
}
