/*
 * Fetches the geolocation URL in Constants through UpdateChecker once, when the screen is created,
 * and writes the outcome into a single text view. The listener shows a waiting message on start,
 * the ip, country and city fields of the JSON reply on success, and the error text on failure.
 * Cancelling leaves the view as it is.
 */
package com.belnono.tunnel.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import helpers.Constants;

import network.UpdateChecker;

import org.json.JSONObject;

import tunnel.entclass.vpn.R;

/** Asks the geolocation service for the public address and its location. */
public class GeolocationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        TextView text = findViewById(R.id.text);
        new UpdateChecker(this, Constants.geoUrl, new UpdateChecker.Listener() {
            @Override
            public void onStart() {
                text.setText("Looking up your location…");
            }

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject o = new JSONObject(body);
                    // optString gives an empty string for a missing field, so a partial reply
                    // still shows all three labels.
                    text.setText("IP: " + o.optString("ip") + "\nCountry: " + o.optString("country")
                            + "\nCity: " + o.optString("city"));
                } catch (Exception e) {
                    // A reply that isn't a JSON object is reported through the same message as a
                    // failed request.
                    onError(e.toString());
                }
            }

            @Override
            public void onError(String message) {
                text.setText("The location service can't be reached: " + message);
            }

            @Override
            public void onCancelled() {
            }
        }).execute();
    }
}
