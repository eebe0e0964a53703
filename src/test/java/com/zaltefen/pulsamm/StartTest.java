/*
 * Follows the start from the password screen: each loop builds the activity named by the last
 * started intent and stops when a screen starts nothing more. The screen left standing is walked
 * by cetakTeks and drawn into an ARGB bitmap the size of its decor view, and the test expects it
 * to be Daftar.
 */
package com.zaltefen.pulsamm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// The start: the launcher, then each screen it opens, as Android follows them; prints the texts of
// the screen that stays and writes its screenshot to target/start.png.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends ServerTest {

    private void cetakTeks(View v) {
        // Hidden views and all their children are skipped; empty texts are not printed, and
        // newlines are flattened so each text stays on one line.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText().toString().replace("\n", " "));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) cetakTeks(((ViewGroup) v).getChildAt(i));
        }
    }

    @Test
    public void mulai() throws Exception {
        Intent it = new Intent(app, password.class);
        Activity act;
        do {
            // The class comes from the intent's component name, and the same intent is passed on
            // so the screen gets its extras.
            act = (Activity) Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
            System.out.println("[start] " + act.getClass().getSimpleName());
            it = shadowOf(app).getNextStartedActivity();
        } while (it != null);
        tunggu(() -> true);

        View layar = act.getWindow().getDecorView();
        System.out.println("[start] screen " + act.getClass().getSimpleName() + ":");
        cetakTeks(layar);
        Bitmap gambar = Bitmap.createBitmap(layar.getWidth(), layar.getHeight(), Bitmap.Config.ARGB_8888);
        layar.draw(new Canvas(gambar));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            gambar.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(Daftar.class, act.getClass());
    }
}
