/*
 * Drives OptionsActivity from MainActivity under Robolectric. openOptions taps Options on main and
 * records that launch in optionsStart. Each test later passes that record, with the options
 * activity, to returnTo so main gets the outcome of OK or Cancel. enter repeats the same launch,
 * open and return steps one level deeper for TextActivity, so the options list is checked only
 * after returnTo has run. Stored values are read back from the ConfigManager singleton.
 */
package com.lorleza.android.timebosscloud;

import android.widget.EditText;
import android.widget.ListView;

import com.lorleza.android.timebosscloud.AppData.ConfigManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OptionsActivityTest extends AppTestBase {
    private MainActivity main;
    /**
     * Overwritten by every openOptions call, so returnTo must get the launch of the options
     * activity that is closing.
     */
    private ShadowActivity.IntentForResult optionsStart;

    private OptionsActivity openOptions() {
        click(main, "Options");
        optionsStart = started(main);
        return open(optionsStart, OptionsActivity.class);
    }

    /**
     * Opens TextActivity through the button, types the text and presses OK.
     */
    private void enter(OptionsActivity options, String button, String text) {
        click(options, button);
        ShadowActivity.IntentForResult asked = started(options);
        TextActivity input = open(asked, TextActivity.class);
        ((EditText) input.findViewById(R.id.activity_text_editText1)).setText(text);
        click(input, "OK");
        returnTo(options, asked, input);
    }

    private static ListView list(OptionsActivity options) {
        return (ListView) options.findViewById(R.id.activity_options_listView1);
    }

    @Test
    public void okStoresTheEntriesAndCancelStoresNothing() {
        main = startMain("");
        OptionsActivity options = openOptions();
        ((EditText) options.findViewById(R.id.activity_options_editTextCloud)).setText(host());
        // Entries take the form name*identifier; after OK, getComputerName("Home") must give the
        // part after the asterisk.
        enter(options, "Add", "Home*" + PIN);
        // Without an asterisk the entry is refused with a toast, so the list keeps only the Home
        // entry.
        enter(options, "Add", "Bad");
        assertEquals(options.getString(R.string.CS_PROPERTY_COMPUTER_IS_BAD), toast());
        assertEquals(1, list(options).getCount());
        click(options, "OK");
        returnTo(main, optionsStart, options);
        assertEquals(host(), ConfigManager.getInstance().getCloudHost());
        assertEquals("the whole identifier", PIN, ConfigManager.getInstance().getComputerName("Home"));
        // Get is expected to be enabled once a host and one computer have been saved.
        assertTrue(main.findViewById(R.id.activity_main_get).isEnabled());

        options = openOptions();
        enter(options, "Add", "Work*55555555555555");
        ((EditText) options.findViewById(R.id.activity_options_editTextCloud)).setText("other.example");
        // Cancel must drop both the Work entry and the other.example host typed in this second
        // session.
        click(options, "Cancel");
        returnTo(main, optionsStart, options);
        assertEquals(Arrays.asList("Home*" + PIN), ConfigManager.getInstance().getComputers());
        assertEquals(host(), ConfigManager.getInstance().getCloudHost());
    }

    @Test
    public void editAndDeleteActOnTheCheckedEntry() {
        // Entries come as one comma-separated string with a trailing comma. Trace: [PcA, PcB];
        // editing checked row 1 gives [PcA, PcC]; deleting checked row 0 leaves [PcC], count 1.
        main = startMain("PcA*11111111111,PcB*22222222222,");
        OptionsActivity options = openOptions();
        list(options).setItemChecked(1, true);
        enter(options, "Edit", "PcC*33333333333");
        assertEquals("PcC*33333333333", list(options).getItemAtPosition(1));
        list(options).setItemChecked(0, true);
        click(options, "Delete");
        assertEquals(1, list(options).getCount());
        click(options, "OK");
        returnTo(main, optionsStart, options);
        assertEquals(Arrays.asList("PcC*33333333333"), ConfigManager.getInstance().getComputers());
    }

    @Test
    public void testAsksTheCloudAndRefusesAnEmptyAddress() throws Exception {
        main = startMain("");
        OptionsActivity options = openOptions();
        EditText address = (EditText) options.findViewById(R.id.activity_options_editTextCloud);
        address.setText("");
        click(options, "Test");
        assertEquals(options.getString(R.string.CS_CLOUD_IS_EMPTY), toast());

        address.setText(host());
        click(options, "Test");
        // The reply arrives asynchronously, so the test waits until the empty-address toast is
        // replaced; "Cloud is working" is the text CloudServer sends for tb_c.php.
        waitFor(() -> !toast().equals(options.getString(R.string.CS_CLOUD_IS_EMPTY)));
        assertEquals("Cloud is working", toast());
    }
}
