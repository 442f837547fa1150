/*
 * Shared setup for the app's Robolectric tests. Each test gets a new temporary folder served by
 * CloudServer on a free loopback port, after the local and cloud stores and the ConfigManager
 * singleton have been emptied. The helpers publish the sample settings for PIN through
 * ComputerProgram, start MainActivity pointed at host(), and drive the UI by visible text. Loaders
 * deliver on the main looper, so waitFor polls while idling it. Activities started for a result
 * are opened with open, and returnTo hands their result back.
 */
package com.lorleza.android.timebosscloud;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorleza.android.timebosscloud.AppData.ConfigManager;
import com.sun.net.httpserver.HttpServer;

import app.cloud.DayData;
import cloud.CloudServer;
import computer.ComputerProgram;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the cloud stand-in on loopback, with the computer
 * stand-in publishing the sample files of stubs/sample for PIN.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Computer entries join a name and this PIN with an asterisk, as in Home*PIN.
     */
    static final String PIN = "12345678901234";

    File folder;
    HttpServer server;
    ActivityController<MainActivity> controller;

    @Before
    public void startCloud() throws Exception {
        // ConfigManager is a process-wide singleton: start each test from an empty one.
        DayData.localConfig.data.clear();
        DayData.cloudData.data.clear();
        ConfigManager.getInstance().getItems().clear();
        ConfigManager.getInstance().connected = false;
        // userNames is private, so reflection is used to clear it, and names from an earlier test
        // cannot carry over.
        Field users = ConfigManager.class.getDeclaredField("userNames");
        users.setAccessible(true);
        ((Map<?, ?>) users.get(ConfigManager.getInstance())).clear();
        folder = Files.createTempDirectory("cloud").toFile();
        // Port 0 lets the system choose a free port, which host() reads back.
        server = CloudServer.start(0, folder);
    }

    @After
    public void stopCloud() {
        server.stop(0);
    }

    String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    File pinFolder() {
        return CloudServer.pinFolder(folder, PIN);
    }

    void publish(String settings, String password) throws Exception {
        // Every test uses the same event log and screenshot; only the settings file and the
        // optional password change.
        ComputerProgram.publish(pinFolder(), new File("stubs/sample/" + settings),
                new File("stubs/sample/eventlog.txt"), new File("stubs/sample/screenshot.jpg"), password);
    }

    /**
     * MainActivity with the stand-in as its cloud and the given computer entries stored.
     */
    MainActivity startMain(String computers) {
        DayData.localConfig.putString("Config", "Cloud", host());
        DayData.localConfig.putString("Config", "Computers", computers);
        // The Cloud and Computers values must be stored before setup(), which takes the activity
        // through its start-up lifecycle.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Publishes the settings, starts the app and presses Get until the users are in.
     */
    MainActivity startWithData(String settings) throws Exception {
        publish(settings, null);
        MainActivity main = startMain("Home*" + PIN);
        click(main, "Get");
        waitFor(() -> users(main).getCount() > 0);
        return main;
    }

    static Spinner users(MainActivity main) {
        return (Spinner) main.findViewById(R.id.spinnerUser);
    }

    static void selectUser(MainActivity main, String name) {
        Spinner spinner = users(main);
        // Every matching item is selected in turn, so with duplicate names the last one wins; idle
        // then delivers the selection.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(name)) {
                spinner.setSelection(i);
            }
        }
        idle();
    }

    static <T extends Fragment> T page(MainActivity main, int position, Class<T> type) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.fragmentContainer);
        // Passing false switches pages at once, and idle lets the pager attach the page before the
        // adapter is asked for it.
        pager.setCurrentItem(position, false);
        idle();
        return type.cast(pager.getAdapter().instantiateItem(pager, position));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Loaders run on a background thread and post their result to the main looper.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds in all, idling the main looper each round
        // so that posted loader results are delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // The condition is checked once more, so one met during the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /**
     * Fails the test if no view shows the text, and idles after the click so that posted work
     * runs.
     */
    static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        idle();
    }

    static View find(View root, String text) {
        // Depth-first search that returns the first view whose text matches exactly; buttons are
        // TextViews, so they are found too.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static ShadowActivity.IntentForResult started(Activity from) {
        // getNextStartedActivityForResult removes what it returns, so each call sees the next
        // started activity.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        return started;
    }

    static <T extends Activity> T open(ShadowActivity.IntentForResult started, Class<T> type) {
        // The child is built from the intent the parent sent, so it gets the extras the app set.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /**
     * Hands what the finished child set back to its parent, as the system does.
     */
    static void returnTo(Activity parent, ShadowActivity.IntentForResult started, Activity child) {
        // The child must have called finish; otherwise there is no result to pass back.
        assertTrue(child.isFinishing());
        shadowOf(parent).callOnActivityResult(started.requestCode, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }
}
