/*
 * Starts the voice-interaction session service directly, gets a session from onNewSession and
 * shows it, then checks that MainActivity was started. Before showing, the session's private
 * doCreate is called by reflection with a proxy for the system's voice service interface and an
 * empty Binder.
 */
package com.belnono.tunnel.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.service.voice.VoiceInteractionSession;

import com.belnono.tunnel.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Robolectric binds no voice-interaction service to the system: this begins where the session is handed out. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    @Test
    public void connectActionOpensTheMainScreen() {
        Bundle args = new Bundle();
        args.putString("", ""); // as InteractionService builds them: its action under the hidden key
        // onNewSession gets the same Bundle that onShow receives later.
        VoiceInteractionSession session = Robolectric.buildService(InteractionSessionService.class).create().get().onNewSession(args);
        // The interface is loaded by name through reflection, since it is internal to the
        // platform.
        Class<?> system = org.robolectric.util.ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.android.internal.app.IVoiceInteractionManagerService");
        // Every method on this proxy returns null, so calls the session makes to the system do
        // nothing.
        Object noSystem = java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{system}, (p, m, a) -> null);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(session, "doCreate", // what the system does before it shows one
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(system, noSystem),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.IBinder.class, new android.os.Binder()));
        // Flags 0; showing with these args is what starts the main screen.
        session.onShow(args, 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }
}
