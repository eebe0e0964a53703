package com.zaltefen.pulsamm;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class Topup extends AppCompatActivity {
    static Activity act;
    static boolean aktif;

    public static void loadTabel() { }
}
