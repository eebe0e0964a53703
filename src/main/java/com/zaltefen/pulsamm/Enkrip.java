/*
 * Static helpers for hashing, decryption and display: an MD5 hex digest, AES-CBC decryption of
 * Base64 text, the device's Android ID read through trx.con, string reversal, and rupiah-style
 * number formatting with an optional division by setting.kurs. None of them keeps state of its
 * own.
 */
package com.zaltefen.pulsamm;

import android.provider.Settings;
import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Enkrip {

    // 32 hex digits, upper case
    public static String MD5(String s) {
        try {
            byte[] dg = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 treats the digest as unsigned, and %032X keeps leading
            // zeros, so a successful result always has 32 characters. Any exception yields ""
            // instead.
            return String.format("%032X", new BigInteger(1, dg));
        } catch (Exception e) {
            return "";
        }
    }

    // AES/CBC/PKCS5Padding; key and iv are the strings' bytes cut or zero-padded to 16, data Base64
    public static String decryptAES128(String data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(bytes16(key), "AES"), new IvParameterSpec(bytes16(iv)));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    private static byte[] bytes16(String s) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), 16);
    }

    public static String getAndroidID() {
        // Requires trx.con to be set already. A null ID is returned as "".
        String id = Settings.Secure.getString(trx.con.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String StringReserve(String s) {
        return new StringBuilder(s).reverse().toString();
    }

    // 50000 -> "50.000"
    public static String toCurencystring(double d) {
        DecimalFormatSymbols sym = new DecimalFormatSymbols();
        sym.setGroupingSeparator('.');
        sym.setDecimalSeparator(',');
        // Up to two decimals are shown and trailing zeros are dropped: 1234.5 gives "1.234,5" and
        // 50000 gives "50.000".
        return new DecimalFormat("#,##0.##", sym).format(d);
    }

    // the amount in the chosen currency, after its symbol
    public static String toCurencyConvert(double d) {
        // The amount is divided by setting.kurs before formatting, so a kurs of 1 leaves it
        // unchanged.
        return setting.simbolkurs + toCurencystring(d / setting.kurs);
    }
}
