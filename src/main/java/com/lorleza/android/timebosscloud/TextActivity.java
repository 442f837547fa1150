/*
 * Shows one prompt and a text field configured from the launching intent, and returns the first
 * line typed plus a remember-password flag. newIntent packs the extras, onCreate reads them into
 * static fields and sets the field's input type, and finishWithResult sends back the tag on both
 * OK and cancel, adding text and flag only on OK. The static getters read those extras from the
 * result intent.
 */
package com.lorleza.android.timebosscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.util.ViewUtils;

public class TextActivity extends AppCompatActivity {
	public static final int REQUEST_COMPUTER_ADD = 0;
	public static final int REQUEST_COMPUTER_EDIT = 1;

	private static final String EXTRA_DEFAULT_TEXT = "com.lorleza.timebosscloud.text_default_text";
	private static final String EXTRA_REMEMBER_PASSWORD = "com.lorleza.timebosscloud.text_remember_password";
	private static final String EXTRA_TYPE = "com.lorleza.timebosscloud.text_type";
	private static final String EXTRA_INFO = "com.lorleza.timebosscloud.text_info";
	private static final String EXTRA_TRANSPARENT_TAG = "com.lorleza.timebosscloud.text_transparent_tag";
	private static final String EXTRA_RETURN_TEXT = "com.lorleza.timebosscloud.text_return";

	/**
	 * Static, so they hold the values of the most recently created instance; finishWithResult
	 * reads transparentTag from here rather than from the intent.
	 */
	private static int requestType;
	private static int transparentTag;
	private static String defaultText = "";

	private TextView mTextViewInfo;
	private EditText mEditText;
	private CheckBox mCheckBoxSavePassword;

	public static boolean getRememberPassword(final Intent data) {
		return data.getBooleanExtra(EXTRA_REMEMBER_PASSWORD, false);
	}

	public static String getReturnText(final Intent data) {
		return data.getStringExtra(EXTRA_RETURN_TEXT);
	}

	public static int getTransparentTag(final Intent data) {
		// Returns 0 when the extra is missing.
		return data.getIntExtra(EXTRA_TRANSPARENT_TAG, 0);
	}

	public static Intent newIntent(final Context packageContext, final int type, final String info, final String defaultText, final int tag, final boolean rememberPassword) {
		final Intent intent = new Intent(packageContext, TextActivity.class);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_INFO, info);
		intent.putExtra(EXTRA_TRANSPARENT_TAG, tag);
		intent.putExtra(EXTRA_DEFAULT_TEXT, defaultText);
		intent.putExtra(EXTRA_REMEMBER_PASSWORD, rememberPassword);
		return intent;
	}

	private void finishWithResult(final boolean ok) {
		final Intent data = new Intent();
		// The tag is echoed back even on cancel, so a caller can match the result to the row it
		// sent.
		data.putExtra(EXTRA_TRANSPARENT_TAG, transparentTag);
		int resultCode = Activity.RESULT_CANCELED;

		if (ok) {
			// The text is the field's first line as ViewUtils.getFirstLine gives it; the checkbox
			// state is sent even when the box is hidden.
			data.putExtra(EXTRA_RETURN_TEXT, ViewUtils.getFirstLine(mEditText));
			data.putExtra(EXTRA_REMEMBER_PASSWORD, mCheckBoxSavePassword.isChecked());
			resultCode = Activity.RESULT_OK;
		}

		setResult(resultCode, data);
		finish();
	}

	public void onActivityText_ClickRememberPassword(final View checkBoxView) {
		// Unchecking clears the field; checking leaves it as it is.
		if (!((CheckBox) checkBoxView).isChecked())
			mEditText.setText("");
	}

	public void onClickCancel(final View buttonView) {
		finishWithResult(false);
	}

	public void onClickOk(final View buttonView) {
		finishWithResult(true);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);

		mTextViewInfo = findViewById(R.id.activity_text_textView1);
		mEditText = findViewById(R.id.activity_text_editText1);
		mCheckBoxSavePassword = findViewById(R.id.activity_text_checkBoxSavePassword);

		mTextViewInfo.setText(getIntent().getStringExtra(EXTRA_INFO));
		requestType = getIntent().getIntExtra(EXTRA_TYPE, 0);
		transparentTag = getIntent().getIntExtra(EXTRA_TRANSPARENT_TAG, 0);
		defaultText = getIntent().getStringExtra(EXTRA_DEFAULT_TEXT);

		// Type 0 is plain text prefilled with the default text and no checkbox; type 1 is a
		// password field starting empty with no checkbox; type 2 is a password field prefilled
		// with the default and the checkbox set from the remember flag. Any other type keeps the
		// layout's settings.
		if (requestType == 0) {
			mEditText.setText(defaultText);
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			mCheckBoxSavePassword.setVisibility(CheckBox.GONE);
		}

		if (requestType == 1) {
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mCheckBoxSavePassword.setVisibility(CheckBox.GONE);
		}

		if (requestType == 2) {
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mCheckBoxSavePassword.setChecked(getIntent().getBooleanExtra(EXTRA_REMEMBER_PASSWORD, false));
			mEditText.setText(defaultText);
		}
	}
}
