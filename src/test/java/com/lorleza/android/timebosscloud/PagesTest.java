/*
 * Tests the three pages at the end of MainActivity's pager, found by offsets from
 * ConfigManager.listCount: listCount - 3 holds grants, listCount - 2 the screenshot and listCount
 * - 1 the event log. Each test loads a settings file through startWithData and works the page
 * through its buttons or directly. It then checks the widgets, the saved files and the
 * ConfigManager singleton. Asynchronous loads are awaited with waitFor before any assertion.
 */
package com.lorleza.android.timebosscloud;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorleza.android.timebosscloud.AppData.ConfigManager;
import com.lorleza.android.timebosscloud.AppData.UsageItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTestBase {
    @Test
    public void grantsPageAddsAndEditsGrants() throws Exception {
        MainActivity main = startWithData("settings_local.ini");
        selectUser(main, "Anna");
        View page = page(main, ConfigManager.listCount - 3, GrantListFragment.class).getView();
        ListView list = (ListView) page.findViewById(R.id.fragment_grant_list_listView);
        // Anna starts with a single grant: code ABC123, active, 30 minutes.
        assertEquals("ABC123\t (active, 30 m)", list.getItemAtPosition(0).toString());

        page.findViewById(R.id.fragment_grant_list_buttonAdd).performClick();
        ShadowActivity.IntentForResult add = started(main);
        GrantActivity grant = open(add, GrantActivity.class);
        ((EditText) grant.findViewById(R.id.activity_grant_editText1)).setText("new1");
        // Pressed in this order, the expected count is 30; the code typed as new1 is stored
        // upper-cased.
        grant.findViewById(R.id.activity_grant_button0).performClick();
        grant.findViewById(R.id.activity_grant_button30).performClick();
        click(grant, "OK");
        returnTo(main, add, grant);
        assertEquals(2, list.getCount());
        // The new grant is appended, so it sits at index 1 after the existing one.
        UsageItem added = ConfigManager.getInstance().getItems().get(1);
        assertEquals("NEW1", added.getRealName());
        assertEquals(30, added.count);

        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult edit = started(main);
        grant = open(edit, GrantActivity.class);
        assertEquals("ABC123", ((EditText) grant.findViewById(R.id.activity_grant_editText1)).getText().toString());
        ((EditText) grant.findViewById(R.id.activity_grant_editTextHour)).setText("1");
        click(grant, "OK");
        returnTo(main, edit, grant);
        assertEquals(2, ConfigManager.getInstance().getItems().size());
        assertEquals(90, ConfigManager.getInstance().findItem("grant1").count);
    }

    @Test
    public void grantRefusesAnEmptyOrRepeatedCode() throws Exception {
        MainActivity main = startWithData("settings_local.ini");
        // Built straight from GrantActivity.createIntent rather than through the grants page, so
        // only the activity itself is tested.
        GrantActivity grant = org.robolectric.Robolectric.buildActivity(GrantActivity.class,
                GrantActivity.createIntent(main, "", -1)).setup().get();
        EditText code = (EditText) grant.findViewById(R.id.activity_grant_editText1);
        // abc123 differs from the stored ABC123 only in case and must still count as a repeat.
        // After each refusal the activity stays open with the toast, and no grant is added.
        for (String refused : new String[] {"", "abc123"}) {
            code.setText(refused);
            click(grant, "OK");
            assertFalse(refused, grant.isFinishing());
            assertEquals(grant.getString(R.string.CS_PROPERTY_PRIZE_IS_BAD), toast());
        }
        assertEquals(1, ConfigManager.getInstance().getItems().size());
    }

    @Test
    public void screenshotPageFetchesAndShowsTheScreenshot() throws Exception {
        MainActivity main = startWithData("settings_local.ini");
        ScreenshotFragment fragment = page(main, ConfigManager.listCount - 2, ScreenshotFragment.class);
        click(fragment.getView(), main.getString(R.string.Refresh));
        File shot = ConfigManager.getInstance().getScreenshotFile();
        // The name text filling in marks the end of the load; only then are the saved file and the
        // image checked.
        waitFor(() -> !MainActivityTest.text(fragment.getView(), R.id.fragment_screenshot_textViewName).isEmpty());
        // The file ConfigManager keeps must equal the sample image byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/sample/screenshot.jpg").toPath()), Files.readAllBytes(shot.toPath()));
        assertTrue(((BitmapDrawable) ((ImageView) fragment.getView().findViewById(R.id.fragment_screenshot_imageView)).getDrawable()).getBitmap() != null);
    }

    @Test
    public void eventLogPageFetchesFiltersCopiesAndOpensUrls() throws Exception {
        MainActivity main = startWithData("settings_cloud.ini");
        EventLogListFragment fragment = page(main, ConfigManager.listCount - 1, EventLogListFragment.class);
        View view = fragment.getView();
        RecyclerView list = (RecyclerView) view.findViewById(R.id.fragment_event_log_list_recyclerView);
        click(view, main.getString(R.string.Refresh));
        // Twelve rows is the full unfiltered log for this settings file.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 12);

        ((CheckBox) view.findViewById(R.id.fragment_event_log_checkBoxFilter)).setChecked(true);
        // Runs pending main-looper work so the filter has taken effect before the count is read.
        idle();
        assertEquals("game.exe's start and stop are hidden", 10, list.getAdapter().getItemCount());

        click(view, main.getString(R.string.Copy_all));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Ten lines, not twelve: Copy all copies the filtered list.
        assertEquals(10, clipboard.getPrimaryClip().getItemAt(0).getText().toString().split("\n").length);

        // Row 4 is bound by hand and clicked, and it must start an activity whose data is the
        // row's web address.
        RecyclerView.ViewHolder url = bind(list, 4);
        url.itemView.performClick();
        Intent opened = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("http://www.games.example", opened.getDataString());

        // Row 3 must handle a long click and show a popup.
        RecyclerView.ViewHolder program = bind(list, 3);
        assertTrue(program.itemView.performLongClick());
        assertNotNull(shadowOf(main.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void eventLogKeepsItsListWhenTheScreenIsRecreated() throws Exception {
        MainActivity main = startWithData("settings_cloud.ini");
        EventLogListFragment fragment = page(main, ConfigManager.listCount - 1, EventLogListFragment.class);
        RecyclerView shown = (RecyclerView) fragment.getView().findViewById(R.id.fragment_event_log_list_recyclerView);
        click(fragment.getView(), main.getString(R.string.Refresh));
        waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() == 12);
        // After recreate the fragment has a new RecyclerView, yet it must still show the 12 rows
        // without another Refresh.
        controller.recreate();
        idle();
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.fragment_event_log_list_recyclerView);
        assertNotSame(shown, list);
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void eventLogLoadShowsTheTransferText() throws Exception {
        MainActivity main = startWithData("settings_cloud.ini");
        EventLogListFragment fragment = page(main, ConfigManager.listCount - 1, EventLogListFragment.class);
        android.widget.TextView info = (android.widget.TextView) main.findViewById(R.id.activity_main_info);
        // sendCommand is called directly, so the info line is checked without waiting on the
        // network: true shows the transfer text, false puts back the swipe hint.
        fragment.sendCommand(true);
        assertEquals(main.getString(R.string.CS_TRANSFER_GET), info.getText().toString());
        assertEquals(View.VISIBLE, info.getVisibility());
        fragment.sendCommand(false);
        assertEquals(main.getString(R.string.CS_USE_SWIPE), info.getText().toString());
    }

    /**
     * Creates a holder of view type 0 and binds it directly, so a row's listeners can be exercised
     * at any position, whichever rows the list has laid out.
     */
    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }
}
