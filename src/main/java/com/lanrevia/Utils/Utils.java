/*
 * Static helpers shared by the app: verbose logging under one tag, short toasts, showing and
 * hiding the soft keyboard for an EditText, and converting dp to pixels with the display density.
 */
package com.lanrevia.Utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

public class Utils {

    private static String TAG = "PhraseBook";

    /**
     * A null argument logs the text "null" instead of failing on toString.
     */
    public static void Log(Object s) {
        if (s == null) {
            Log.v(TAG, "null");
        } else {
            Log.v(TAG, s.toString());
        }
    }

    public static void makeText(Context context, String s) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    public static void forceOpenKeyboard(EditText mEdit, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void forceCloseKeyboard(EditText mEdit, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the window token of the field's window, with flags 0.
        imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
    }

    /**
     * Returns dp times density as a float, e.g. 4 dp at density 2.0 gives 8.0; callers round or
     * cast the result.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

}
