/*
 * Creates a new InteractionSession bound to this service for each requested session, ignoring the
 * passed argument bundle.
 */
package com.belnono.tunnel.service;

import android.os.Bundle;
import android.service.voice.VoiceInteractionSession;
import android.service.voice.VoiceInteractionSessionService;

import u7.InteractionSession;

public class InteractionSessionService extends VoiceInteractionSessionService {
    @Override
    public VoiceInteractionSession onNewSession(Bundle args) {
        return new InteractionSession(this);
    }
}
