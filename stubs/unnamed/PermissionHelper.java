/*
 * Stand-in for the runtime-permission helper library (not served). It asks for the missing
 * permissions through the activity's result registry, so the answer reaches it without the
 * activity overriding onRequestPermissionsResult.
 */
package unnamed;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PermissionHelper {
    private static int requests;

    private PermissionHelper() {
    }

    /**
     * Runs callback.onGranted at once when all permissions are granted; otherwise asks for the
     * missing ones and runs it when the answer grants them all. The rationale title and message
     * are not shown.
     */
    public static void requestPermissions(ComponentActivity activity, String[] permissions, String rationaleTitle,
                                          String rationaleMessage, final PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> request = activity.getActivityResultRegistry().register(
                "PermissionHelper#" + requests++, new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        launcher[0].unregister();
                        if (!result.isEmpty() && !result.containsValue(false)) {
                            callback.onGranted();
                        }
                    }
                });
        launcher[0] = request;
        request.launch(missing.toArray(new String[0]));
    }
}
