/*
 * Wraps runtime permission requests and the related settings screens. A caller passes an activity,
 * a permission set, a listener and a request code to requestPermissions. If anything is ungranted,
 * the system dialog is shown, and the activity must forward its onRequestPermissionsResult to the
 * method of that name here, which reports back through the same listener. A denial the system will
 * no longer prompt for becomes a showRationale call whose callback opens settings. Static checks
 * cover overlay and storage access using the application context.
 */
package com.security.antivirus.scan.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;

import java.util.ArrayList;

public class PermissionHelper {

    public static final String simpleName = PermissionHelper.class.getSimpleName();

    /**
     * Read and write storage, passed as a group to requestPermissions or hasPermissions.
     */
    public static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static String[] audioStoragePermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Result paths: if at least one permission is ungranted, the system dialog is shown and the
     * listener is called later from onRequestPermissionsResult. If none is ungranted, onAllGranted
     * is called at once. If a check fails and the list is null, no listener method is called.
     */
    public static void requestPermissions(Activity ctx, String[] permissions,PermissionListener listener, int code){
        ArrayList<String> needs = filterUngrantedPermissions(ctx, permissions, code);

        if(needs != null){

            if(needs.size() > 0){
                String[] ctrArr = new String[needs.size()];
                String[] perArr = needs.toArray(ctrArr);
                ActivityCompat.requestPermissions(ctx, perArr, code);
            }

            if(needs.size() == 0){
                listener.onAllGranted(code);
            }

        }
    }

    // Collects the permissions that are not granted yet; returns null if a check fails
    private static ArrayList<String> filterUngrantedPermissions(Activity ctx,String[] permissions,int code){
        ArrayList<String> needs = new ArrayList<String>();
        String p = null;
        for(int i=0;i<permissions.length;i++){
            p = permissions[i];
            boolean status = false;

            try{
                int result = ActivityCompat.checkSelfPermission(ctx, p);

                if(result == PackageManager.PERMISSION_GRANTED){

                    status = true;
                }


            }catch (RuntimeException e){

                // A RuntimeException from the check aborts the whole filter and discards the
                // permissions already collected.
                return null;
            }

            // Below API 23 nothing is added, since permissions are granted at install, so the
            // request reduces to onAllGranted.
            if(status == false && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                needs.add(p);

                // Requesting the call-log permission also invokes the call-log hook with finish
                // false.
                if(p == Manifest.permission.READ_CALL_LOG){
                    CallLogPermissionHelper.promptCallLogAccess(ctx,false);
                }

            }

        }

        return needs;
    }

    public static void onRequestPermissionsResult(Activity ctx,int requestCode,String[] permissions,int[] grantResults,PermissionListener listener){

        if(ctx == null) {
            return;
        }

        // Only these codes are handled, all the same way. Any other code, including 207 and 208
        // from openPermissionSettings, is ignored, so a new request code must be added here.
        switch (requestCode){

            case 6:{

                handlePermissionResults(ctx,permissions,grantResults,listener,requestCode);
                break;
            }
            case 202:{

                handlePermissionResults(ctx,permissions,grantResults,listener,requestCode);
                break;
            }

            case 203:{

                handlePermissionResults(ctx,permissions,grantResults,listener,requestCode);
                break;
            }
            case 204:{


                handlePermissionResults(ctx,permissions,grantResults,listener,requestCode);
                break;
            }
            case 205:{


                handlePermissionResults(ctx,permissions,grantResults,listener,requestCode);
                break;
            }

            case 206:{


                handlePermissionResults(ctx,permissions,grantResults,listener,requestCode);
                break;
            }
            case 209:{


                handlePermissionResults(ctx,permissions,grantResults,listener,requestCode);
                break;
            }

            case 210:{


                handlePermissionResults(ctx,permissions,grantResults,listener,requestCode);
                break;
            }

            default:
                break;
        }
    }

    private static void handlePermissionResults(Activity ctx,String[] needs,int[] grantResults,PermissionListener listener,int code){

        if(ctx == null) {
            return;
        }

        ArrayList<String> denies = new ArrayList<String>();

        // grantResults and needs are matched by index. An empty array, which the system sends when
        // the request is interrupted, leads to onAllGranted.
        if(grantResults.length > 0){

            for(int i=0;i<grantResults.length; i++){

                if(grantResults[i] == PackageManager.PERMISSION_GRANTED){

                }
                else if(grantResults[i] == PackageManager.PERMISSION_DENIED){

                    boolean show = ActivityCompat.shouldShowRequestPermissionRationale(ctx,needs[i]);

                    // A denial with no rationale means the system will not ask again, so the
                    // listener is offered a settings callback instead.
                    if(show == false){

                        denies.add(needs[i]);


                        listener.showRationale(code, new OpenSettingsCallback(){

                            @Override
                            public void openSettings(int code) {

                                PermissionHelper.openPermissionSettings(ctx, code);

                            }

                        });

                        // Returning here skips the remaining results and both onAllGranted and
                        // onDenied. The first such permission decides the outcome.
                        return;

                    }
                    else{

                        denies.add(needs[i]);

                    }

                }

            }

        }

        // denies is only counted, and one ordinary denial is enough for onDenied.
        if(denies.size() == 0){

            listener.onAllGranted(code);
        }
        else{
            listener.onDenied(code);
        }
    }


    /**
     * Opens the settings screen for the given request code: notification access (207),
     * usage access (208), or the permission settings of this application otherwise.
     * @param act
     * @param requestcode
     */
    public static void openPermissionSettings(Activity act,int requestcode){

        try{
            // Each screen returns to act's onActivityResult with the same request code.
            if(requestcode == 207) {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                act.startActivityForResult(intent,requestcode);
            } else if(requestcode == 208) {
                Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                act.startActivityForResult(intent,requestcode);
            } else {
                // MIUI gets its own permission editor screen, and other systems get this app's
                // details page.
                if (!MiuiUtils.isMiuiRom()){
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", act.getPackageName(), null);
                    intent.setData(uri);
                    act.startActivityForResult(intent, requestcode);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("extra_pkgname", act.getPackageName());
                    act.startActivityForResult(intent, requestcode);
                }
            }
        }
        catch(Exception e){

            // Any failure to start the screen, such as no activity handling the intent, shows a
            // long toast instead of throwing.
            Toast.makeText(ApplicationEx.getInstance(), ApplicationEx.getInstance().getString(R.string.b1), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns false only when some permission is denied and no rationale would be shown. A denied
     * permission that still warrants a rationale does not cause false, and an empty array gives
     * true.
     */
    public static boolean hasPermissions(Activity ctx, String[] permissions){

        boolean ret = false;

        for(int i=0;i<permissions.length;i++){

            int result = ActivityCompat.checkSelfPermission(ctx, permissions[i]);

            if(result == PackageManager.PERMISSION_DENIED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(ctx, permissions[i] )){
                return ret;
            }
        }

        ret = true;

        return ret;
    }

    /**
     * The inverse of hasOverlayPermission: true only on API 23 or later when drawing over other
     * apps is not allowed.
     */
    public static boolean needsOverlayPermission(){
        boolean needsOverlayPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(ApplicationEx.getInstance()) ) {
            needsOverlayPermission = true;
        }

        return needsOverlayPermission;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasOverlayPermission(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(ApplicationEx.getInstance())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasStoragePermission(){
        // API 21 and below report true without checking. From API 22, both write and read must be
        // granted.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
            return true;
        }
        if ((ActivityCompat.checkSelfPermission(ApplicationEx.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
                &&(ActivityCompat.checkSelfPermission(ApplicationEx.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Handed to showRationale. Calling openSettings opens this app's permission settings with the
     * given code.
     */
    public static interface OpenSettingsCallback{

        public void openSettings(int code);

    }


    /**
     * Each handled permission result calls exactly one of these three.
     */
    public static interface PermissionListener{

        public void onAllGranted(int code);

        public void onDenied(int code);

        public void showRationale(int code, OpenSettingsCallback callback);

    }

}
