/*
 * Screen for creating or editing one usage item: its name, an enabled flag, two options and a time
 * limit in hours and minutes. onCreate reads the item's guid and a tag from the launching intent
 * into static fields, finds the views, then fills them from the stored item. Quick-add buttons add
 * minutes to the shown hours and minutes. OK validates the name, copies the fields into a stored
 * or new item, saves it through ConfigManager and returns the guid and tag as the result. Cancel
 * returns RESULT_CANCELED.
 */
package com.lorleza.android.timebosscloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.cloud.DayUtils;
import app.cloud.TimeConverter;
import app.cloud.Util;
import app.cloud.Value;
import com.lorleza.android.timebosscloud.AppData.ConfigManager;
import com.lorleza.android.timebosscloud.AppData.UsageItem;

import static app.util.ViewUtils.getIntValue;

@SuppressWarnings("ALL")
public class GrantActivity extends AppCompatActivity {
  CheckBox cancelForcedBreaksBox;
  CheckBox cancelWhenAllowedBox;
  CheckBox enableCheckBox;
  TextView hourText;
  TextView minuteText;
  TextView usedText;

  /**
   * Static, so the values are shared by every instance and stay set until the next onCreate
   * overwrites them. loadOrCreateGrant may also replace guid with a new one.
   */
  private static String guid = "";
  private static int transparentTag = 0;
  private EditText codeEdit;

  /**
   * A positive amount is added to the current total. For example, 1 h 50 min plus 15 gives 125
   * before the split. With 0 the fields are ignored, so the split of zero clears the shown time.
   */
  private void applyMinutes(int minutes) {
    if (minutes > 0) {
      minutes += getIntValue(hourText) * 60 + getIntValue(minuteText);
    }
    Value h = new Value(0);
    Value m = new Value(0);
    TimeConverter.splitHoursMinutes(minutes, h, m);
    hourText.setText(String.valueOf(h.number));
    minuteText.setText(String.valueOf(m.number));
    updateHourColor();
  }

  public static String getGuid(Intent intent) {
    return intent.getStringExtra("com.lorleza.timebosscloud.grant_guid");
  }

  /**
   * A guid that ConfigManager does not know, including a null one from the intent, gets a freshly
   * generated guid, so each save of an unknown item produces a new item.
   */
  private UsageItem loadOrCreateGrant() {
    UsageItem result = ConfigManager.getInstance().findItem(guid);
    if (result == null) {
      guid = DayUtils.generateGuid();
      result = new UsageItem(guid);
    }
    fillGrant(result);
    return result;
  }

  public static int getTransparentTag(Intent intent) {
    return intent.getIntExtra("com.lorleza.timebosscloud.grant_transparent_tag", 0);
  }

  /**
   * Uses the trimmed name as typed. fillGrant later stores it in upper case.
   */
  private boolean validateInput() {
    String name = codeEdit.getText().toString().trim();
    return ConfigManager.getInstance().isUniqueName(guid, name);
  }

  /**
   * An unknown guid is shown using a placeholder item, so a new grant starts from that type's
   * default values.
   */
  private void populateFields() {
    UsageItem item = ConfigManager.getInstance().findItem(guid);
    if (item == null) {
      item = new UsageItem("test");
    }
    codeEdit.setText(item.getRealName());
    enableCheckBox.setChecked(item.enabled);
    // A last-use date that is not later than Util.MIN_DATE counts as never used, and the label is
    // hidden.
    if (!item.lastUseDate.after(Util.MIN_DATE)) {
      usedText.setVisibility(View.INVISIBLE);
    } else {
      usedText.setText(getString(R.string.activity_grant_used) + " " + Util.formatDateTime(item.lastUseDate));
      usedText.setVisibility(View.VISIBLE);
    }
    cancelWhenAllowedBox.setChecked(item.timeRange);
    cancelForcedBreaksBox.setChecked(item.nonStop);
    Value h = new Value(0);
    Value m = new Value(0);
    TimeConverter.splitHoursMinutes(item.count, h, m);
    int ht = h.number;
    int mt;
    // Limits longer than a day are shown as 24 hours.
    if (ht >= 24) {
      ht = 24;
      mt = 0;
    } else {
      mt = m.number;
    }
    hourText.setText(String.valueOf(ht));
    minuteText.setText(String.valueOf(mt));
    updateHourColor();
  }

  public static Intent createIntent(Context context, String guid, int transparentTag) {
    Intent intent = new Intent(context, GrantActivity.class);
    intent.putExtra("com.lorleza.timebosscloud.grant_guid", guid);
    intent.putExtra("com.lorleza.timebosscloud.grant_transparent_tag", transparentTag);
    return intent;
  }

  /**
   * Copies the screen into the item. The limit is stored as total minutes, so 2 h and 5 min
   * becomes 125. Unreadable number fields count as 0.
   */
  private void fillGrant(UsageItem item) {
    item.setRealName(codeEdit.getText().toString().trim().toUpperCase());
    item.enabled = enableCheckBox.isChecked();
    // Enabling the item clears its last use, so the used-date label starts over.
    if (item.enabled) {
      item.resetLastUse();
    }
    item.timeRange = cancelWhenAllowedBox.isChecked();
    item.nonStop = cancelForcedBreaksBox.isChecked();
    item.count = getIntValue(hourText) * 60 + getIntValue(minuteText);
  }

  /**
   * The result intent uses the same extra keys as createIntent, so the caller can read it back
   * with getGuid and getTransparentTag.
   */
  private void finishWithResult(boolean isOk) {
    Intent intent = new Intent();
    int result = RESULT_CANCELED;
    if (isOk) {
      UsageItem item = loadOrCreateGrant();
      // A negative tag only adds the item when it is missing and never overwrites a stored one.
      // Any other tag, including the default 0, replaces the stored item.
      if (transparentTag < 0) {
        ConfigManager.getInstance().addItemIfAbsent(item);
      } else {
        ConfigManager.getInstance().addOrReplaceItem(item);
      }
      intent.putExtra("com.lorleza.timebosscloud.grant_guid", item.name);
      intent.putExtra("com.lorleza.timebosscloud.grant_transparent_tag", transparentTag);
      result = RESULT_OK;
    }
    setResult(result, intent);
    finish();
  }

  /**
   * The checkbox's default text color serves as the normal color. A total of zero or less, such as
   * 0 h 0 min or unreadable fields, turns both time fields red.
   */
  public void updateHourColor() {
    int color = cancelWhenAllowedBox.getTextColors().getDefaultColor();
    int minutes = getIntValue(hourText) * 60 + getIntValue(minuteText);
    if (minutes <= 0) {
      color = getResources().getColor(R.color.colorRed);
    }
    hourText.setTextColor(color);
    minuteText.setTextColor(color);
  }

  public void onClickCancel(View view) {
    finishWithResult(false);
  }

  public void onClickOk(View view) {
    if (validateInput()) {
      finishWithResult(true);
    } else {
      Toast.makeText(this, getString(R.string.CS_PROPERTY_PRIZE_IS_BAD), Toast.LENGTH_LONG).show();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.activity_grant_title);
    setContentView(R.layout.activity_grant);
    // Both extras must be read before populateFields, which looks up the item by guid.
    transparentTag = getIntent().getIntExtra("com.lorleza.timebosscloud.grant_transparent_tag", 0);
    guid = getIntent().getStringExtra("com.lorleza.timebosscloud.grant_guid");

    // Initialize.
    enableCheckBox = findViewById(R.id.activity_grant_checkBoxEnable);
    codeEdit = findViewById(R.id.activity_grant_editText1);
    hourText = findViewById(R.id.activity_grant_editTextHour);
    minuteText = findViewById(R.id.activity_grant_editTextMin);
    cancelForcedBreaksBox = findViewById(R.id.activity_grant_checkBoxCancelForcedBreaks);
    cancelWhenAllowedBox = findViewById(R.id.activity_grant_checkBoxCancelWhenAllowed);
    usedText = findViewById(R.id.activity_grant_textViewUsed);
    Button button15 = findViewById(R.id.activity_grant_button15);
    button15.setOnClickListener(view -> applyMinutes(15));
    Button button30 = findViewById(R.id.activity_grant_button30);
    button30.setOnClickListener(view -> applyMinutes(30));
    Button button5 = findViewById(R.id.activity_grant_button5);
    button5.setOnClickListener(view -> applyMinutes(5));
    Button button1 = findViewById(R.id.activity_grant_button1);
    button1.setOnClickListener(view -> applyMinutes(1));
    Button button0 = findViewById(R.id.activity_grant_button0);
    button0.setOnClickListener(view -> applyMinutes(0));

    // Initialize values
    populateFields();
  }

  @Override
  public void onResume() {
    super.onResume();
  }
}
