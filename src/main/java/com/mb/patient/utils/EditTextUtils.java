/*
 * Moves an edit field's cursor to the end of its text.
 */
package com.mb.patient.utils;

import android.widget.EditText;

public class EditTextUtils {

	/** 光标移到文本末尾 */
	public static void fixSelection(EditText editText) {
		editText.setSelection(editText.getText().length());
	}
}
