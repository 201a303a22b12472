package com.belnono.tunnel.activities;

import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {
}
