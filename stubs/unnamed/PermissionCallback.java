/*
 * Stand-in for the runtime-permission helper library (not served): what runs once every
 * asked permission is granted.
 */
package unnamed;

public interface PermissionCallback {
    void onGranted();
}
