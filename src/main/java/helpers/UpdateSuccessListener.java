/*
 * Receives the result of an app-update info query. Only when an update is available, the manager's
 * update type is allowed and the manager's context is an Activity does it start that update flow,
 * with request code 1.
 */
package helpers;

import android.app.Activity;

import com.belnono.tunnel.util.UpdateManager;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.OnSuccessListener;

/** Starts the update flow of the manager's type when an update is available. */
public class UpdateSuccessListener implements OnSuccessListener<AppUpdateInfo> {
    public final UpdateManager manager;

    public UpdateSuccessListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(manager.updateType)
                && manager.context instanceof Activity) {
            // Any failure to start the flow is swallowed, and the app goes on without updating.
            try {
                manager.appUpdateManager.startUpdateFlowForResult(info, manager.updateType, (Activity) manager.context, 1);
            } catch (Exception ignored) {
            }
        }
    }
}
