package u7;

import android.content.Context;
import android.service.voice.VoiceInteractionSession;

public class InteractionSession extends VoiceInteractionSession {
    public InteractionSession(Context context) {
        super(context);
    }
}
