/*
 * When the assistant shows this session, it reads one action string from the arguments. For the
 * disconnect action it stops every tunnel service, but only if some tunnel is running; for the
 * connect action it opens the main screen in a new task. In every case it then finishes.
 */
package u7;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.voice.VoiceInteractionSession;

import com.belnono.tunnel.activities.MainActivity;

import n5.StringDecoder;

import ui.BaseActivity;

/** The assistant's session: connecting opens the main screen, disconnecting stops a running tunnel. */
public class InteractionSession extends VoiceInteractionSession {
    public static final String ACTION_CONNECT = StringDecoder.decode("");
    public static final String ACTION_DISCONNECT = StringDecoder.decode("");

    public InteractionSession(Context context) {
        super(context);
    }

    @Override
    public void onShow(Bundle args, int showFlags) {
        super.onShow(args, showFlags);
        // A null Bundle gives a null action.
        String action = args == null ? null : args.getString(StringDecoder.decode(""));
        if (ACTION_DISCONNECT.equals(action) && BaseActivity.isTunnelRunning()) {
            BaseActivity.stopTunnel();
        } else if (ACTION_CONNECT.equals(action)) {
            // NEW_TASK is needed because the start comes from the session's context, not from an
            // activity.
            getContext().startActivity(new Intent(getContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // The session ends after one pass, including when the action matched nothing.
        finish();
    }
}
