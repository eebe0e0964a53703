/*
 * Holds app-wide settings and session state as public static fields that the screens read and
 * write directly. The idle-logout check in poin and ppobBayar compares the time since tmLogout
 * with bataswaktu while masuk is set. poin shows poinReward and builds its list from listpoin.
 */
package com.zaltefen.pulsamm;

import java.util.ArrayList;
import java.util.List;

public class setting {
    public static Boolean gantiPassword = false, mainAktif = false, topupAktif = false, ppobAktif = false;
    /**
     * tmLogout starts at class-load time; bataswaktu is (1 * 60 * 1000) * 5 = 300000 ms, meaning
     * five minutes without interaction.
     */
    public static long tmLogout = System.currentTimeMillis(), bataswaktu = (1 * 60 * 1000) * 5;
    public static Boolean masuk = false, daftarmember = false, transfermember = false, groupowner = false;
    public static String barcode = "",listpoin = "";
    public static Double kurs = 1d;
    public static String simbolkurs = "Rp ";
    public static Boolean bkodepos = false;
    public static Boolean petugasReward = false;
    public static Integer poinReward = 0;
    public static Boolean tampilHarga = false;
    public static Double minSaldo = 100d;
    public static Integer maxInquiryMinSaldo = 5;
    public static Boolean tampilMkiosHybrid = false;
    public static Boolean tampilsignup = true;
    public static Boolean hidetrxterjadwal = false;
    public static Boolean pakaiGPS = false;
    public static Boolean tampilListServer = false;
    public static String partner = "MMGROUP";
    public static String defaultReferensi = "PULSAMM";
    public static Integer defaultTheme = 2;
    public static String smshash = "";
    public static Boolean trxterjadwal = false;

    public static String menuVisible = "";

    public static List<DKategori> listkategori = new ArrayList<DKategori>();
    public static List<DKategori> listkategorisimpan = new ArrayList<DKategori>();
}
