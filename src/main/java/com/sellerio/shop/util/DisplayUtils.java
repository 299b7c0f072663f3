package com.sellerio.shop.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

  private static DisplayMetrics displayMetrics;
  private static float density = 0;
  private static float densityScale = 0;

  public DisplayUtils(Context context) {
    displayMetrics = new DisplayMetrics();
    displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
    setDensity(displayMetrics.densityDpi);
    //计算缩放比例
    densityScale = getDensity() / 160;
  }

  public static float getDensity() {
    return density;
  }

  public static void setDensity(float density) {
    DisplayUtils.density = density;
  }

  public static int dpToPx(float dp) {
    return (int) (densityScale * dp + 0.5f);
  }

  public static int spToPx(float sp) {
    return (int) (displayMetrics.scaledDensity * sp + 0.5f);
  }

  @Override
  public String toString() {
    return " dmDensityDpi:" + density;
  }
}
