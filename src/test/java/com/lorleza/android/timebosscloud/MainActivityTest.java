/*
 * Drives MainActivity and its child screens end to end against the local cloud server that
 * AppTestBase starts. Covered are start-up, fetching the sample data with Get, the password
 * dialog, the time and rule pages, sending changes back, and the log and info screens. Most tests
 * begin with startWithData, which leaves the users spinner filled. The send test reads what the
 * app uploaded through ComputerProgram.readSent.
 */
package com.lorleza.android.timebosscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorleza.android.timebosscloud.AppData.ConfigManager;

import app.cloud.ConfigStore;
import app.cloud.DayData;
import app.cloud.Util;
import computer.ComputerProgram;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {
    @Test
    public void startShowsControlsAndCloseFinishes() {
        // The trailing comma leaves an empty entry, which must not become a second computer.
        MainActivity main = startMain("Home*" + PIN + ",");
        assertEquals(1, ((android.widget.Spinner) main.findViewById(R.id.spinnerComputer)).getCount());
        assertEquals(0, users(main).getCount());
        // Before any data arrives only Get is enabled, Send is off and the pages are hidden.
        assertTrue(main.findViewById(R.id.activity_main_get).isEnabled());
        assertFalse(main.findViewById(R.id.activity_main_send).isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.fragmentContainer).getVisibility());
        for (String button : new String[] {"Options", "Show log"}) {
            assertTrue(find(main.getWindow().getDecorView(), button).isShown());
        }
        click(main, "Close");
        assertTrue(main.isFinishing());
    }

    @Test
    public void getFillsTheChildrenFromTheCloud() throws Exception {
        MainActivity main = startWithData("settings_local.ini");
        // The sample gives two users, and a boss account is left out of the names.
        assertEquals(2, users(main).getCount());
        assertTrue(ConfigManager.getInstance().getUserNames().contains("Anna"));
        assertFalse("a boss is no child", ConfigManager.getInstance().getUserNames().contains("Dad"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragmentContainer).getVisibility());
        assertTrue(main.findViewById(R.id.activity_main_send).isEnabled());
    }

    @Test
    public void getReportsAnUnknownComputerAnEmptyCloudAndNoNetwork() throws Exception {
        // A PIN with no published folder gives a No data found toast and no users.
        MainActivity main = startMain("Other*99999999999999");
        click(main, "Get");
        waitFor(() -> toast() != null);
        assertTrue(toast().contains("No data found!"));
        assertEquals(0, users(main).getCount());

        // With a blank cloud address, Get shows its toast at once, without a background load.
        DayData.localConfig.putString("Config", "Cloud", "");
        click(main, "Get");
        assertEquals(main.getString(R.string.CS_CLOUD_IS_EMPTY), toast());

        ConnectivityManager cm = (ConnectivityManager) main.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Get reports that the Internet is off even though the cloud
        // address is also blank, so the network is checked first.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(main, "Get");
        assertEquals(main.getString(R.string.CS_INTERNET_IS_NOT_ACTIVE), toast());
    }

    @Test
    public void passwordIsCheckedAndRemembered() throws Exception {
        publish("settings_local.ini", "Secret1");
        MainActivity main = startMain("Home*" + PIN);
        click(main, "Get");
        // With a password set, Get opens TextActivity for a result instead of loading the users.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult asked = started(main);
        TextActivity text = open(asked, TextActivity.class);
        ((TextView) text.findViewById(R.id.activity_text_editText1)).setText("wrong");
        click(text, "OK");
        // returnTo passes the typed text back; the wrong one leaves the users empty.
        returnTo(main, asked, text);
        assertEquals(main.getString(R.string.CS_PASSWORD_ERROR), toast());
        assertEquals(0, users(main).getCount());

        click(main, "Get");
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        asked = started(main);
        text = open(asked, TextActivity.class);
        ((TextView) text.findViewById(R.id.activity_text_editText1)).setText("secret1");
        ((CheckBox) text.findViewById(R.id.activity_text_checkBoxSavePassword)).setChecked(true);
        click(text, "OK");
        returnTo(main, asked, text);
        assertEquals(2, users(main).getCount());
        assertTrue(ConfigManager.getInstance().isPasswordRemembered());
        assertEquals("secret1", ConfigManager.getInstance().getPassword(PIN));
    }

    @Test
    public void timePageShowsAndChangesTheLimit() throws Exception {
        MainActivity main = startWithData("settings_local.ini");
        selectUser(main, "Anna");
        // Page 0 shows the computer time of the chosen user: 2 hours 0 minutes in the sample.
        View page = page(main, 0, TimeFragment.class).getView();
        assertEquals(main.getString(R.string.time_computer), text(page, R.id.fragment_time_textViewHeader));
        assertEquals("2", text(page, R.id.fragment_time_editTextHour));
        assertEquals("0", text(page, R.id.fragment_time_editTextMin));

        // Button 0 sets the remaining time to zero at once, directly in ConfigManager's settings.
        page.findViewById(R.id.fragment_time_button0).performClick();
        assertEquals(0, ConfigManager.getInstance().settings.schedule.lastCount);
        ((CheckBox) page.findViewById(R.id.fragment_time_checkBoxCancelWhenAllowed)).setChecked(true);
        assertTrue(Util.isSameDay(new Date(), ConfigManager.getInstance().settings.schedule.lastDontUseTimeRangeDate));

        // Page 3 is a rule page, headed by the rule's description and showing 20 minutes.
        View rule = page(main, 3, TimeFragment.class).getView();
        assertEquals("Game sites", text(rule, R.id.fragment_time_textViewHeader));
        assertEquals("20", text(rule, R.id.fragment_time_editTextMin));
    }

    @Test
    public void cloudModePagesShowTheRulesByDescription() throws Exception {
        MainActivity main = startWithData("settings_cloud.ini");
        selectUser(main, "Anna");
        // In cloud mode the four pages are two rule time pages, the grant list and the event log.
        assertEquals(4, ConfigManager.listCount);
        assertEquals("Chat", text(page(main, 0, TimeFragment.class).getView(), R.id.fragment_time_textViewHeader));
        assertEquals("Limited apps", text(page(main, 1, TimeFragment.class).getView(), R.id.fragment_time_textViewHeader));
        page(main, 2, GrantListFragment.class);
        page(main, 3, EventLogListFragment.class);
    }

    @Test
    public void sendUploadsTheChangedData() throws Exception {
        MainActivity main = startWithData("settings_local.ini");
        selectUser(main, "Anna");
        // Zeroing the time gives Send a change to upload.
        page(main, 0, TimeFragment.class).getView().findViewById(R.id.fragment_time_button0).performClick();
        click(main, "Send");
        waitFor(() -> toast() != null);
        assertEquals(main.getString(R.string.Php_CS_PHP_OK), toast());

        ConfigStore sent = new ConfigStore();
        // readSent returns the uploaded data as lines, which are loaded into a new store for
        // checking.
        sent.setLines(ComputerProgram.readSent(pinFolder()));
        // Sections are keyed by the lower-case user name. The zeroed count and the unchanged
        // maximum of 120 are both sent, along with a new update id and the grant rule.
        assertEquals(0, sent.readInt("anna", "Last.Count", -1));
        assertEquals(120, sent.readInt("anna", "Max.Count", -1));
        assertNotEquals("", sent.readString("Config", "SynchronizeCloudUpdateId", ""));
        assertEquals("ABC123", sent.readString("grant1", "RealName", ""));
    }

    @Test
    public void showLogListsTheMessagesAndClears() {
        MainActivity main = startMain("");
        // A message logged before Show log is pressed appears as the last item in the list.
        ConfigManager.getInstance().log("a logged message");
        click(main, "Show log");
        Intent intent = shadowOf(main).getNextStartedActivity();
        LogActivity log = Robolectric.buildActivity(LogActivity.class, intent).setup().get();
        ListView list = (ListView) log.findViewById(R.id.activity_log_listView);
        assertEquals("a logged message", list.getItemAtPosition(list.getCount() - 1));

        click(log, log.getString(R.string.Clear));
        assertEquals(0, list.getCount());
        // The config is saved first, so Clear config has a file to delete.
        ConfigManager.getInstance().saveConfig();
        click(log, log.getString(R.string.Clear_config));
        assertFalse(new java.io.File(log.getFilesDir(), "time_boss_cloud_config.txt").exists());
    }

    @Test
    public void infoShowsItsTextAndOkCloses() {
        // The text reaches InfoActivity as an intent extra under this key.
        Intent intent = new Intent().putExtra("com.lorleza.timebosscloud.text_info2", "Some info");
        Activity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        assertEquals("Some info", text(info.getWindow().getDecorView(), R.id.activity_info_textView1));
        click(info, "OK");
        assertTrue(info.isFinishing());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
