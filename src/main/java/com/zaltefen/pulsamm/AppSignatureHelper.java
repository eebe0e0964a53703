/*
 * Computes the 11-character app hash that the SMS Retriever matches in a message. For each signing
 * certificate it hashes the package name joined to the certificate's character form, keeps the
 * first 9 bytes and Base64-encodes them. Any exception is printed and ends the loop, so the list
 * holds whatever hashes were made before it, possibly none.
 */
package com.zaltefen.pulsamm;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

// The app's hash for the SMS Retriever: the first 11 Base64 characters of the SHA-256 of
// "<package> <signature>", one for each signing certificate.
public class AppSignatureHelper extends ContextWrapper {

    public AppSignatureHelper(Context context) {
        super(context);
    }

    public ArrayList<String> getAppSignatures() {
        ArrayList<String> hashes = new ArrayList<String>();
        try {
            String paket = getPackageName();
            Signature[] signatures = getPackageManager().getPackageInfo(paket, PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                // 9 bytes are 72 bits, which Base64 writes as exactly 12 characters with no
                // padding; substring then keeps 11 of them.
                byte[] hash = Arrays.copyOf(md.digest((paket + " " + signature.toCharsString()).getBytes(StandardCharsets.UTF_8)), 9);
                hashes.add(Base64.encodeToString(hash, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashes;
    }
}
