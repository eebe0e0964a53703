package com.zaltefen.pulsamm;

import androidx.appcompat.app.AppCompatActivity;

public class Zbarcode extends AppCompatActivity {
}
