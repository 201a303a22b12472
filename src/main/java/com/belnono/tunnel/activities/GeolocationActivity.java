package com.belnono.tunnel.activities;

import androidx.appcompat.app.AppCompatActivity;

public class GeolocationActivity extends AppCompatActivity {
}
