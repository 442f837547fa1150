/*
 * Shows a text passed in by the caller on a single screen and closes when its OK button is
 * pressed. The text comes from the intent extra "com.lorleza.timebosscloud.text_info2" and is read
 * once in onCreate.
 */
package com.lorleza.android.timebosscloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class InfoActivity extends AppCompatActivity {

  private TextView infoText;
  
  public void onClickOkInfo(View view) {
      finish();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.activity_info_title);
    setContentView(R.layout.activity_info);
    infoText = findViewById(R.id.activity_info_textView1);
    Intent intent = getIntent();
    String s = intent.getStringExtra("com.lorleza.timebosscloud.text_info2");
    infoText.setText(s);
  }

}
