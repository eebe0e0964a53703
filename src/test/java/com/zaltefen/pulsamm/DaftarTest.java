package com.zaltefen.pulsamm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DaftarTest extends ServerTest {

    private String token(String msisdn) {
        return server.lastSmsTo(msisdn).replaceAll(".*kode: (\\d+)\\..*", "$1");
    }

    @Test
    public void registrasiDenganPinDanToken() {
        Daftar act = Robolectric.buildActivity(Daftar.class).setup().get();
        Daftar.edmsisdn.setText("081234567890");
        Daftar.edpin.setText("1234");
        Daftar.btdaftar.performClick();
        tunggu(() -> Daftar.btdaftar.getText().toString().equals("LANJUT"));
        assertEquals("M0001", Daftar.edmsisdn.getText().toString());

        Daftar.edpin.setText(token("6281234567890"));
        Daftar.btdaftar.performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(password.class.getName(), next.getComponent().getClassName());
        assertEquals(server.appPassword("M0001"), trx.password);
        assertEquals(true, setting.gantiPassword);
    }
}
