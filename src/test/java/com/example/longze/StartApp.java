/*
 * Drives MainActivity the way a device and a user would, both for a printing entry test and for
 * the helpers that MainActivityTest calls. launch must come first: it gives the app's own package
 * a signer before the activity is set up. tap then clicks start, answers any permission request
 * and calls awaitReport, which pumps the main looper until the background checks write their
 * report. dialogs reads what was shown afterwards.
 */
package com.example.longze;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The start: runs MainActivity in Robolectric, which stands in for the device, as the launcher
 * would. It does only the device's and the person's part: it gives the app's own package one
 * signing certificate, as an installed APK has, taps startCheckButton, answers the
 * storage-permission request (granted, or denied with -Dstorage=deny) and prints the screen.
 * Its name keeps it out of `mvn test`; run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = launch();
        // Any value other than "deny", including no property at all, grants storage.
        tap(activity, !"deny".equals(System.getProperty("storage")));
        System.out.println("[按钮] " + ((TextView) activity.findViewById(R.id.startCheckButton)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.resultTextView)).getText());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[Toast] " + ShadowToast.getTextOfLatestToast());
        }
        for (String dialog : dialogs()) {
            System.out.println("[对话框] " + dialog);
        }
    }

    /** Gives the app one signing certificate (Robolectric leaves signingInfo null) and starts MainActivity. */
    static MainActivity launch() {
        Application application = RuntimeEnvironment.getApplication();
        // Edits the package manager's own record for the app, before setup, so the app sees a
        // signer whenever it queries its own package.
        PackageInfo own = shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName());
        own.signingInfo = oneSigner();
        // setup drives the activity through create, start and resume, so the button and result
        // view exist on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** One signing certificate with no rotation history, as an installed APK has. */
    static SigningInfo oneSigner() {
        return new SigningInfo(3, Collections.singletonList(new Signature("30820122")), Collections.emptyList(), null);
    }

    /** Taps the button and, as the device does, answers a storage-permission request. */
    static void tap(MainActivity activity, boolean grant) {
        activity.findViewById(R.id.startCheckButton).performClick();
        // Null when the tap raised no permission request; then only the wait follows.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // A new int array is all zeros, which equals PERMISSION_GRANTED, so the grant path
            // sends it unchanged while the denied path overwrites it.
            int[] results = new int[request.requestedPermissions.length];
            if (grant) {
                // Also granted in the shadow application, so later permission checks agree with
                // the answer.
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            } else {
                java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            // Robolectric shows no system permission dialog, so the answer is delivered by calling
            // the callback directly.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        awaitReport(activity);
    }

    /** The checks run on their own thread: runs the main looper until their report is shown. */
    static void awaitReport(MainActivity activity) {
        TextView result = activity.findViewById(R.id.resultTextView);
        // Stops once the report has any text, or after 6000 rounds of 10 ms (about 60 s); on
        // timeout it returns quietly and callers' assertions then fail on the empty report.
        for (int i = 0; i < 6000 && result.length() == 0; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs tasks posted to the main thread, which is where the background checks' report
            // update lands.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Each dialog shown so far, as "title: message". */
    static List<String> dialogs() {
        List<String> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Expects AppCompat alert dialogs that have both a title view and a message view.
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            TextView message = dialog.findViewById(android.R.id.message);
            shown.add(title.getText() + ": " + message.getText());
        }
        return shown;
    }
}
