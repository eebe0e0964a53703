/*
 * A TextWatcher that passes the whole text through the overridable format after each edit. It
 * replaces the text only when the result differs.
 */
package com.zaltefen.pulsamm;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

// Puts thousandSeparator between the thousands of the number typed in an EditText.
public class SparateThousands implements TextWatcher {
    public static String thousandSeparator = ".";
    private final EditText editText;

    public SparateThousands(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        String teks = format(s.toString());
        if (!teks.equals(s.toString())) {
            // The listener is removed while setText runs, because setText would trigger
            // afterTextChanged again. The cursor is then moved to the end.
            editText.removeTextChangedListener(this);
            editText.setText(teks);
            editText.setSelection(teks.length());
            editText.addTextChangedListener(this);
        }
    }

    protected String format(String teks) {
        return getDecimalFormattedString(teks);
    }

    // "50000" -> "50.000"
    public static String getDecimalFormattedString(String value) {
        String angka = value.replace(thousandSeparator, "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < angka.length(); i++) {
            // A separator goes before each character that has a multiple of three characters after
            // it. For "1234567" that is before positions 1 and 4, giving "1.234.567". Non-digits
            // are counted like digits.
            if (i > 0 && (angka.length() - i) % 3 == 0) sb.append(thousandSeparator);
            sb.append(angka.charAt(i));
        }
        return sb.toString();
    }
}
