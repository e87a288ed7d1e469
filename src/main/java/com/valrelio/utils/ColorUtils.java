package com.valrelio.utils;

import android.os.Build;
import android.widget.EditText;
import android.widget.NumberPicker;

public class ColorUtils {
	/**
	 * Colours the picker's numbers: the edited value and, where the platform allows it, the wheel.
	 */
	public static void setNumberPickerTextColor(NumberPicker picker, int color) {
		for (int i = 0; i < picker.getChildCount(); i++) {
			if (picker.getChildAt(i) instanceof EditText) {
				((EditText) picker.getChildAt(i)).setTextColor(color);
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			picker.setTextColor(color);
		}
		picker.invalidate();
	}
}
