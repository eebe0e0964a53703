/*
 * Reuses the SparateThousands watcher and overrides only format, grouping characters by four
 * instead of three.
 */
package com.zaltefen.pulsamm;

import android.widget.EditText;

// Groups a card number typed in an EditText by four: "6032 9840 1234 5678".
public class SparateTeks extends SparateThousands {

    public SparateTeks(EditText editText) {
        super(editText);
    }

    @Override
    protected String format(String teks) {
        // Spaces are stripped first, so formatting already-grouped text gives the same result:
        // "12345" and "1234 5" both become "1234 5".
        String angka = teks.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < angka.length(); i++) {
            if (i > 0 && i % 4 == 0) sb.append(' ');
            sb.append(angka.charAt(i));
        }
        return sb.toString();
    }
}
