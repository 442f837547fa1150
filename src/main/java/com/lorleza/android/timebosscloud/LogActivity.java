/*
 * Lists the lines of ConfigManager's cloud log and lets the user clear the log or delete the
 * stored configuration. onCreate installs an ArrayAdapter before the first refresh, and each
 * refresh reloads every line and jumps to the newest one.
 */
package com.lorleza.android.timebosscloud;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lorleza.android.timebosscloud.AppData.ConfigManager;

public class LogActivity extends AppCompatActivity {
  ListView logListView;

  private void refreshLog() {
    // The cast relies on onCreate having set an ArrayAdapter of strings, so this must not run
    // before setAdapter.
    ArrayAdapter<String> adapter = (ArrayAdapter<String>) logListView.getAdapter();
    adapter.clear();
    adapter.addAll(ConfigManager.getInstance().cloudLog.getLines());
    int c = adapter.getCount();
    if (c > 0) {
      // Selecting the last line scrolls the list to the newest entry. An empty log skips this.
      logListView.setSelection(c - 1);
    }
    adapter.notifyDataSetChanged();
  }

  public void onActivityLogClickClear(View view) {
      ConfigManager.getInstance().cloudLog.clear();
      refreshLog();
  }

  /**
   * Only the configuration is deleted, and the log list shown here is not refreshed.
   */
  public void onActivityLogClickClearConfig(View view) {
    ConfigManager.getInstance().deleteConfig();
    Toast.makeText(this, getString(R.string.Done), Toast.LENGTH_LONG).show();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_log);
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
    logListView = findViewById(R.id.activity_log_listView);
    // With auto-notify on, clear and addAll in refreshLog already update the list as they run.
    adapter.setNotifyOnChange(true);
    logListView.setAdapter(adapter);
    refreshLog();
  }
}
