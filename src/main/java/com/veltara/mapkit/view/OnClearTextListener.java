/*
 * Text-change callbacks of ClearEditText. HomeActivity acts only on onTextChanged.
 */
package com.veltara.mapkit.view;

import android.text.Editable;

public interface OnClearTextListener {
    void before(String text, int start, int count, int after);

    void onTextChanged(String text, int start, int count);

    void after(Editable s);
}
