package com.zaltefen.pulsamm;

import androidx.appcompat.app.AppCompatActivity;

public class petugasReward extends AppCompatActivity {
}
