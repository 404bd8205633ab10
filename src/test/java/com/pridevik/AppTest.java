/*
 * Robolectric tests that drive MainActivity through its preference rows and its Apply and Exit
 * buttons, send a boot-completed broadcast, and check what a separate su process leaves in the
 * minfree file. Every helper except boot works on the activity field that open() sets, so open()
 * must run first. press and boot delete minfree before acting, so that written() sees only the new
 * write. Stored choices are read back through the default preference file, and the expected
 * threshold strings come from functions.getStringPages.
 */
package com.pridevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AppTest {
    /** The device's minfree file, as stubs/su keeps it (SU_LMK_DIR is set in pom.xml). */
    private final File minfree = new File(System.getenv("SU_LMK_DIR"), "minfree");
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This name is the package name plus "_preferences", the default preference file, so the test
     * reads what the preference screen saved.
     */
    private final SharedPreferences settings =
            app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    private final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    private MainActivity activity;

    private void open() {
        // setup() takes the activity through create, start and resume, so its preference list and
        // buttons exist before any lookup.
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The row is found by comparing each adapter item with the Preference object by identity. An
     * unknown key clicks nothing, and idle() then runs whatever the click posted to the main
     * looper.
     */
    private void click(String key) {
        Preference preference = activity.findPreference(key);
        var list = activity.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference) list.performItemClick(null, i, i);
        }
        idle();
    }

    /**
     * This opens the ListPreference dialog and clicks the entry at index variant. For example,
     * index 1 stores "1", as checked in choosingAVariantStoresItForOnBoot.
     */
    private void chooseVariant(int variant) {
        click("variantVal");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, variant, variant);
        idle();
    }

    private void press(int button) {
        // The stale file is removed first, so written() cannot return an earlier value.
        minfree.delete();
        activity.findViewById(button).performClick();
        idle();
    }

    private void boot() {
        minfree.delete();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
    }

    /** su runs apart from the app: waits 10 s at most. */
    private String written() throws Exception {
        // This polls every 100 ms up to 100 times, about 10 s, and stops once the file has
        // content. A file that never appears gives null.
        for (int i = 0; i < 100 && minfree.length() == 0; i++) Thread.sleep(100);
        return minfree.exists() ? new String(Files.readAllBytes(minfree.toPath())).trim() : null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensTheScreenWithItsRows() {
        open();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(5, ((ListPreference) activity.findPreference("variantVal")).getEntries().length);
        assertTrue(activity.findPreference("appState") instanceof CheckBoxPreference);
        assertEquals("Apply", text(R.id.apply));
        assertEquals("Exit", text(R.id.exit));
        assertEquals(app.getString(R.string.str_author), text(R.id.text_author));
    }

    @Test
    public void tickingAppStateSetsItsSummary() {
        open();
        // The first click turns appState off and the second turns it back on, so the summary
        // alternates between the two strings.
        click("appState");
        assertEquals(app.getString(R.string.app_state_off), activity.findPreference("appState").getSummary());
        click("appState");
        assertEquals(app.getString(R.string.app_state_on), activity.findPreference("appState").getSummary());
    }

    @Test
    public void choosingAVariantStoresItForOnBoot() {
        open();
        chooseVariant(1);
        assertEquals("1", settings.getString("variantVal", null));
    }

    @Test
    public void exitKillsTheProcess() {
        open();
        press(R.id.exit);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void applyWritesTheChosenThresholdsEvenWithAppStateOff() throws Exception {
        open();
        chooseVariant(1);
        press(R.id.apply);
        assertEquals(app.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
        assertEquals(new functions().getStringPages(1), written());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // This click turns appState off, yet Apply still writes variant 1's thresholds.
        click("appState");
        press(R.id.apply);
        assertEquals(new functions().getStringPages(1), written());
    }

    @Test
    public void bootWritesTheStoredVariantOrVariant2AndKillsTheProcess() throws Exception {
        boot();
        // No variant is stored yet, so boot falls back to variant 2 and shows no toast.
        assertEquals(new functions().getStringPages(2), written());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // commit() writes synchronously, so the boot receiver sees variant "3" and appState on.
        settings.edit().putString("variantVal", "3").putBoolean("appState", true).commit();
        boot();
        assertEquals(new functions().getStringPages(3), written());
    }

    @Test
    public void bootWithAppStateOffWritesNothing() throws Exception {
        settings.edit().putBoolean("appState", false).commit();
        boot();
        // Nothing is expected to appear, so a fixed wait stands in for polling before the file is
        // checked as absent.
        Thread.sleep(1000);
        assertFalse(minfree.exists());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void getStringPagesGivesEachVariantItsRowAndOthersTheDefault() {
        functions f = new functions();
        // This default row is returned for every index outside 1 to 3, including 0, 4, 5 and -1.
        String standard = "1536,2048,4096,5120,13312,13312";
        assertEquals(standard, f.getStringPages(0));
        assertEquals("256,512,768,1024,1280,1536", f.getStringPages(1));
        assertEquals("512,1024,1536,2048,2560,3072", f.getStringPages(2));
        assertEquals("1024,1536,2048,2560,3072,3584", f.getStringPages(3));
        assertEquals(standard, f.getStringPages(4));
        assertEquals(standard, f.getStringPages(5));
        assertEquals(standard, f.getStringPages(-1));
    }
}
