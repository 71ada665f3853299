/*
 * Robolectric tests for MainActivity. setUp starts a fresh activity before each test the way a
 * launcher would, and the tests then click its buttons and check the views, dialogs and started
 * intents. A timed run starts when the fab is clicked. Its result only shows up after finishRun
 * has let the background work finish and then drained the main looper. Any test that checks a
 * result must call finishRun between the click and its assertions.
 */
package com.example.user.taskspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Replaced before every test by setUp, so no state carries over between tests.
     */
    MainActivity activity;

    /** Starts the activity that the manifest's launcher entry names, as a launcher does. */
    static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // If the launcher entry names a class that is not MainActivity or a subclass of it,
        // asSubclass throws ClassCastException and every test fails. If the package has no launch
        // intent, intent is null here and this line throws.
        Class<?> launched = Class.forName(intent.getComponent().getClassName());
        // setup() moves the activity through create, start and resume, so its views and options
        // menu exist before any assertion runs.
        return Robolectric.buildActivity(launched.asSubclass(MainActivity.class), intent).setup().get();
    }

    @Before
    public void setUp() throws Exception {
        activity = launch();
    }

    @Test
    public void launchShowsDeviceAndDefaultCount() {
        assertEquals(Build.BRAND.toUpperCase(), text(R.id.myMake));
        assertEquals(Build.MODEL, text(R.id.myModel));
        // With no count chosen yet, the label shows the default of 100 Million.
        assertEquals("100 Million", text(R.id.output));
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertTrue(activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_settings)));
    }

    @Test
    public void runShowsElapsedTime() throws Exception {
        activity.fab.performClick();
        // The latest dialog at this point is the progress dialog opened by the fab click.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Both buttons stay unclickable while a run is in progress, and only become clickable
        // again once the result arrives.
        assertFalse(activity.fab.isClickable());
        assertFalse(activity.settings.isClickable());

        finishRun();
        assertFalse(progress.isShowing());
        assertTrue(activity.fab.isClickable());
        assertTrue(activity.settings.isClickable());
        NumberFormat grouped = NumberFormat.getInstance();
        // The in view shows nanoseconds with locale grouping, and parse removes it. For example,
        // "1,234,567" becomes 1234567, and txtMilli should then show format(1234567 / 1000000),
        // which is "1".
        long nanos = grouped.parse(text(R.id.in)).longValue();
        assertEquals(activity.diff, nanos);
        assertEquals(grouped.format(nanos / 1000000), text(R.id.txtMilli));
        Animation slide = shadowOf(activity.in).getAnimations().get(0);
        assertTrue(slide instanceof TranslateAnimation);
        // txtMilli holds exactly one animation, and it is the same object that slid the in view.
        assertEquals(Collections.singletonList(slide), shadowOf(activity.txtMilli).getAnimations());
    }

    @Test
    public void choosingCountSetsLabelTargetAndClearsResult() throws Exception {
        activity.fab.performClick();
        finishRun();
        activity.settings.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Choose Operations to perform", title.getText().toString());
        ListView list = dialog.getListView();
        assertEquals(3, list.getCount());
        assertEquals("1 Billion", list.getItemAtPosition(2));

        // Item position 1 is "500 Million", which is why the count below becomes 500000000.
        list.performItemClick(null, 1, 1);
        assertEquals("500 Million", text(R.id.output));
        assertEquals("", text(R.id.in));
        assertEquals("", text(R.id.txtMilli));
        activity.fab.performClick();
        finishRun();
        assertEquals(500000000, activity.counter);
    }

    @Test
    public void shareSendsTheResult() throws Exception {
        activity.fab.performClick();
        finishRun();
        activity.fab2.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("CPU Speed Test", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the prefix is checked, so the shared text can carry more after the milliseconds
        // sentence.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("My " + Build.BRAND.toUpperCase() + " "
                + Build.MODEL + " performed 100 Million operations in " + text(R.id.txtMilli) + " milliseconds!"));
    }

    @Test
    public void shareWithoutResultStartsNothing() {
        activity.fab2.performClick();
        // Before any run has finished there is no result, so tapping share starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rotationKeepsRunAndRecreationDismissesItsDialog() throws Exception {
        // This test builds its own controller so it can change configuration and recreate the
        // activity. The instance created by setUp is not used.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().fab.performClick();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The run began before the rotation, yet its result must appear in the new instance's in
        // view.
        finishRun();
        assertTrue(controller.get().in.length() > 0);

        controller.get().fab.performClick();
        controller.recreate();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Lets the run that is still pending finish before the test ends.
        finishRun();
    }

    /** Waits for the LongOperation's background work, then runs its onPostExecute on the main thread. */
    private void finishRun() throws Exception {
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after); // runs once the LongOperation has posted its result
        // Blocks until the serial executor reaches this empty task.
        after.get();
        // Runs the onPostExecute that the finished work posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes the view with this id is a TextView and reads its current text.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
