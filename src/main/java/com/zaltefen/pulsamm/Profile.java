package com.zaltefen.pulsamm;

public class Profile {
    public static String nama = "", alamat = "", kel = "", kec = "", kota = "", provinsi = "", kodepos = "";

    public static void cekProfil() { }

    public static void getProfil() { }
}
