package com.zaltefen.pulsamm;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

// Groups a card number typed in an EditText by four: "6032 9840 1234 5678".
public class SparateTeks implements TextWatcher {
    private final EditText editText;

    public SparateTeks(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        String angka = s.toString().replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < angka.length(); i++) {
            if (i > 0 && i % 4 == 0) sb.append(' ');
            sb.append(angka.charAt(i));
        }
        String teks = sb.toString();
        if (!teks.equals(s.toString())) {
            editText.removeTextChangedListener(this);
            editText.setText(teks);
            editText.setSelection(teks.length());
            editText.addTextChangedListener(this);
        }
    }
}
