/*
 * Runs the activity's Drive backup and restore menu flows end to end in Robolectric against a
 * local DriveServer, reached through the drive.rootUrl system property. Each test seeds the server
 * with folders and preference-format XML files. It then drives the chain of dialogs through
 * next(), which does one step and polls the main looper for the following dialog, and checks
 * dialog texts and loan preferences at the end. Sign-in is answered through signIn, which expects
 * request code 70; once signed in, a later restore goes straight to the info dialog.
 */
package com.norribex.android.mortgagepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import localdrive.DriveServer;

/** Drive backup and restore from the menu, against the sign-in stand-in and the local Drive server. */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {
    private DriveServer drive;
    private Mortgage a;

    @Before
    public void start() throws Exception {
        drive = new DriveServer();
        // The property is set before the activity is built and cleared in stop(), so each test
        // sees only its own server.
        System.setProperty("drive.rootUrl", drive.start(0));
        a = Robolectric.buildActivity(Mortgage.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        drive.stop();
        System.clearProperty("drive.rootUrl");
    }

    /** Does the step, then runs the main looper until a new dialog shows (Drive calls run in the background). */
    private AlertDialog next(Runnable step) throws InterruptedException {
        // The dialog already showing is remembered so that it isn't mistaken for the one the step
        // opens.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        step.run();
        // Up to 1000 rounds with a 10 ms sleep give background Drive work about ten seconds; each
        // round idles the main looper so results posted from the background can open their dialog.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d != before) return d;
            Thread.sleep(10);
        }
        fail("no dialog");
        return null;
    }

    /** The menu's backup or restore choice. */
    private AlertDialog menu() throws InterruptedException {
        return next(() -> shadowOf(a).clickMenuItem(R.id.m_drive));
    }

    /** The sign-in screen answers request 70 with the result given (OK returns the account it offered). */
    private AlertDialog signIn(int result) throws InterruptedException {
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(70, request.requestCode);
        return next(() -> shadowOf(a).receiveResult(request.intent, result, result == Activity.RESULT_OK ? request.intent : null));
    }

    private static Runnable ok(AlertDialog d) {
        return () -> d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    private void enterPrincipal(String typed) {
        // Taps the loan amount, then answers the keypad request with the typed text as the keypad
        // would on Enter; the looper is idled after each step so the model and fields update.
        a.tabs.fragmentOne.getView().findViewById(R.id.principal_value).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("com.norribex.android.mortgagepro.result", typed));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backupThenRestoreBringsTheLoansBack() throws Exception {
        enterPrincipal("250000");
        // The second loan lives in its own preferences file, loan-second, which is why the backup
        // list shows it under the name second.
        a.getSharedPreferences("loan-second", 0).edit().putInt("months", 120).commit();

        // Backup: sign in, name it, keep both loans.
        shadowOf(menu()).clickOnItem(0);
        AlertDialog name = signIn(Activity.RESULT_OK);
        ((EditText) shadowOf(name).getView()).setText("May backup");
        AlertDialog loans = next(ok(name));
        // The main loan is listed under the d_defaultplussettings label, followed by each extra
        // loan's name.
        assertEquals(Arrays.asList(a.getString(R.string.d_defaultplussettings), "second"),
                Arrays.asList(shadowOf(loans).getItems()));
        AlertDialog done = next(ok(loans));
        assertEquals("'May backup' " + a.getString(R.string.d_createdondrive), message(done));

        // Both loans are changed after the backup, so the asserts below can only pass if the
        // restore overwrote them.
        enterPrincipal("123456");
        a.getSharedPreferences("loan-second", 0).edit().putInt("months", 240).commit();

        // Restore: already signed in; from the root into the backup folder, restore both.
        AlertDialog choice = menu();
        // Choice 1 is restore; sign-in already happened during the backup, so the info dialog
        // comes first.
        AlertDialog info = next(() -> shadowOf(choice).clickOnItem(1));
        AlertDialog folders = next(ok(info));
        assertEquals(Arrays.asList("May backup"), Arrays.asList(shadowOf(folders).getItems()));
        AlertDialog restore = next(() -> shadowOf(folders).clickOnItem(0));
        AlertDialog restored = next(ok(restore));
        assertEquals(a.getString(R.string.d_restoresuccess), message(restored));

        // 250000 is back in the model and shown with grouping as 250,000, and the second loan's
        // term is back from 240 to 120.
        assertEquals(250000, a.model.getLoanAmount(), 0);
        assertEquals("250,000", a.tabs.fragmentOne.principalEdit.getText().toString());
        assertEquals(120, a.getSharedPreferences("loan-second", 0).getInt("months", 0));
    }

    @Test
    public void refusedSignInShowsTheError() throws Exception {
        shadowOf(menu()).clickOnItem(0);
        // A cancelled sign-in ends the flow on the connect error instead of the naming dialog.
        assertEquals(a.getString(R.string.d_unableconnectdrive), message(signIn(Activity.RESULT_CANCELED)));
    }

    @Test
    public void folderWithoutLoansShowsTheError() throws Exception {
        // A root folder holding only an image gives the restore list one entry with no loan files
        // in it.
        String photos = drive.create("root", "Photos", DriveServer.FOLDER, null);
        drive.create(photos, "beach.jpg", "image/jpeg", new byte[] {1, 2, 3});

        shadowOf(menu()).clickOnItem(1);
        // Not yet signed in, so the sign-in result comes before the info dialog, whose OK opens
        // the folder list.
        AlertDialog folders = next(ok(signIn(Activity.RESULT_OK)));
        AlertDialog error = next(() -> shadowOf(folders).clickOnItem(0));
        assertEquals(a.getString(R.string.d_noloansload), message(error));
    }

    /** A loan file as the platform writes preferences, holding these entries. */
    private static byte[] prefsXml(String entries) {
        return ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n" + entries + "</map>\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Builds a main-loan file with one rate change at 0 and one at 4000, which the restore test
     * reads back as 4.0.
     */
    private static byte[] loanFile(int versionCode) {
        return prefsXml("<int name=\"versionCode\" value=\"" + versionCode + "\" />\n"
                + "<int name=\"interest1\" value=\"0\" />\n<int name=\"interest2\" value=\"4000\" />\n");
    }

    private static byte[] loanMonths(int months) {
        return prefsXml("<int name=\"months\" value=\"" + months + "\" />\n");
    }

    @Test
    public void eachRestoredLoanGetsItsOwnFigures() throws Exception {
        // Two backups of 80 loans, restored one after the other: every loan ends with the second's term.
        for (int b = 1; b <= 2; b++) {
            String folder = drive.create("root", "Backup " + b, DriveServer.FOLDER, null);
            drive.create(folder, "Mortgage.xml", "text/xml", loanMonths(360));
            // Loan i of backup b gets a term of 100*b+i months, so loan 7 has 107 in backup 1 and
            // 207 in backup 2, and a value written into the wrong file shows up as a mismatch.
            for (int i = 1; i <= 80; i++)
                drive.create(folder, "loan-" + i + ".xml", "text/xml", loanMonths(100 * b + i));
        }
        shadowOf(menu()).clickOnItem(1);
        AlertDialog folders = next(ok(signIn(Activity.RESULT_OK)));
        // Item 0 is Backup 1 and, further down, item 1 is Backup 2, in the order the folders were
        // created.
        AlertDialog restore = next(() -> shadowOf(folders).clickOnItem(0));
        next(ok(restore));
        AlertDialog choice = menu();
        AlertDialog again = next(ok(next(() -> shadowOf(choice).clickOnItem(1))));
        AlertDialog second = next(() -> shadowOf(again).clickOnItem(1));
        assertEquals(a.getString(R.string.d_restoresuccess), message(next(ok(second))));
        for (int i = 1; i <= 80; i++)
            assertEquals(200 + i, a.getSharedPreferences("loan-" + i, 0).getInt("months", 0));
    }

    @Test
    public void restoreThatCantBeWrittenLeavesTheLoan() throws Exception {
        enterPrincipal("250000");
        String folder = drive.create("root", "Old", DriveServer.FOLDER, null);
        drive.create(folder, "Mortgage.xml", "text/xml", loanMonths(120));
        shadowOf(menu()).clickOnItem(1);
        AlertDialog folders = next(ok(signIn(Activity.RESULT_OK)));
        AlertDialog restore = next(() -> shadowOf(folders).clickOnItem(0));
        // The phone's storage refuses the downloaded file.
        for (File f : a.prefsDirectory.listFiles()) f.delete();
        a.prefsDirectory.delete();
        a.prefsDirectory.createNewFile();
        // The model keeps 250000 and the default 360 months instead of the backup's 120, so a
        // failed write changes nothing.
        assertEquals(a.getString(R.string.d_errorrestorefile) + " (3)", message(next(ok(restore))));
        assertEquals(250000, a.model.getLoanAmount(), 0);
        assertEquals(360, a.model.getTermMonths());
    }

    @Test
    public void restoreTurnsZeroRatesOfOldBackupsIntoUnset() throws Exception {
        String folder = drive.create("root", "Old", DriveServer.FOLDER, null);
        // Mortgage.xml restores into the model and loan-new.xml into its own preferences, so the
        // two versions can be checked side by side.
        drive.create(folder, "Mortgage.xml", "text/xml", loanFile(61));
        drive.create(folder, "loan-new.xml", "text/xml", loanFile(62));
        shadowOf(menu()).clickOnItem(1);
        AlertDialog folders = next(ok(signIn(Activity.RESULT_OK)));
        AlertDialog restore = next(() -> shadowOf(folders).clickOnItem(0));
        next(ok(restore));

        // Version 61 stored an unset rate change as 0: it becomes -1; other rates stay.
        assertEquals(-1, a.model.getRateChange(1), 0);
        assertEquals(4.0, a.model.getRateChange(2), 0);
        // From version 62 on, 0 is a real 0% rate.
        assertEquals(0, a.getSharedPreferences("loan-new", 0).getInt("interest1", -1));
    }
}
