/*
 * Turns a start command carrying either of two accepted actions into a voice interaction session,
 * putting the action into the session's argument bundle, then stops itself.
 */
package com.belnono.tunnel.service;

import android.content.Intent;
import android.os.Bundle;
import android.service.voice.VoiceInteractionService;

import n5.StringDecoder;

public class InteractionService extends VoiceInteractionService {

    @Override
    public void onReady() {
        super.onReady();
    }

    @Override
    public void showSession(Bundle args, int showFlag) {
        super.showSession(args, showFlag);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null)
            return START_NOT_STICKY;
        // An intent with any other action is dropped without opening a session.
        if (!intent.getAction().equals(StringDecoder.decode("")) && !intent.getAction().equals(StringDecoder.decode("")))
            return START_NOT_STICKY;
        Bundle args = new Bundle();
        args.putString(StringDecoder.decode(""), intent.getAction());
        showSession(args, 0);
        // This started instance stops right after the session is requested.
        stopSelf();
        return START_STICKY;
    }
}
