/*
 * Hides the soft keyboard from the window that holds the given EditText.
 */
package com.sellerio.shop.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

  public static void hideKeyboard(EditText editText, Context context) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //强制隐藏键盘
  }

}
