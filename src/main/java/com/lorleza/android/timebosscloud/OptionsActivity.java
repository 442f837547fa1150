/*
 * Lets the user edit the cloud host and a list of computer names, test the host in the background,
 * and finish with OK or cancel. The names live in a static list that loadLocalComputers fills from
 * ConfigManager and onCreate copies into the list view's adapter. Add, edit and delete each change
 * list and adapter together, with add and edit going through TextActivity. A host test runs as
 * loader 13 and ends in a toast. Only the OK path writes host and names back to ConfigManager.
 */
package com.lorleza.android.timebosscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.cloud.CloudClient;
import app.cloud.Util;
import app.util.ViewUtils;
import com.lorleza.android.timebosscloud.AppData.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the cloud address and the list of local computer names. Changes reach ConfigManager only
 * through OK; Cancel stores nothing.
 */
public class OptionsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<String> {
	/**
	 * Static, so it outlives each activity instance; it holds what OK will save and must stay in
	 * the same order as the adapter.
	 */
	private static List<String> computers = new ArrayList<String>();
	private EditText cloudEditText;

	private ListView computerList;
	private TextView versionText;

	/**
	 * Needs computerList and versionText already bound, since refreshAdapter and setVersionText
	 * use them directly; savedInstanceState is not read.
	 */
	private void setupViews(final Bundle savedInstanceState) {
		refreshAdapter();
		setVersionText();

		cloudEditText.setText(CloudClient.mapHost(ConfigManager.getInstance().getCloudHost()));
	}

	/**
	 * Replaces, not appends to, the shared list; call it before the activity is created, because
	 * onCreate only copies what the list holds at that moment.
	 */
	public static void loadLocalComputers() {
		ConfigManager.getInstance().log("OptionsActivity.loadLocalComputersList()");
		computers.clear();
		computers.addAll(ConfigManager.getInstance().getComputers());
	}

	public static Intent newIntent(final Context packageContext) {
		ConfigManager.getInstance().log("OptionsActivity.newIntent()");
		return new Intent(packageContext, OptionsActivity.class);
	}

	private void saveState(final Bundle bundle) {
	}

	/**
	 * Rewrites the stored names in the shared list's order: the store is cleared first, so an
	 * empty list leaves no names saved, then each name is added and saveComputers persists them.
	 */
	private void saveComputers() {
		ConfigManager.getInstance().log("OptionsActivity.saveListViewComputer() Empty:" + computers.isEmpty());

		ConfigManager.getInstance().clearComputers();

		for (String s : computers) {
			ConfigManager.getInstance().addComputer(s);
		}

		ConfigManager.getInstance().saveComputers();
	}

	/**
	 * OK saves the host taken from the field's first line through unmapHost, then the names, and
	 * returns RESULT_OK; cancel returns RESULT_CANCELED. Either way an empty Intent is set and the
	 * activity finishes.
	 */
	private void finishWithResult(final boolean ok) {
		ConfigManager.getInstance().log("OptionsActivity.setAnswerShownResult 0 " + ok);

		final Intent data = new Intent();
		int resultCode = Activity.RESULT_CANCELED;

		if (ok) {
			final String sURL = CloudClient.unmapHost(ViewUtils.getFirstLine(cloudEditText));
			ConfigManager.getInstance().saveCloudAddress(sURL);

			saveComputers();

			resultCode = Activity.RESULT_OK;
		}

		setResult(resultCode, data);
		ConfigManager.getInstance().log("OptionsActivity.setAnswerShownResult 1");
		finish();
	}

	private void refreshAdapter() {
		final ArrayAdapter<String> adapter = (ArrayAdapter<String>) computerList.getAdapter();
		adapter.clear();
		adapter.addAll(computers);
	}

	private void setVersionText() {
		versionText.setText(getString(R.string.version)+" 2.16");
	}

	/**
	 * Показать результат PHP-теста
	 * @param cloudTestResult - результат PHP-теста
	 */
	public void showTestResult(String cloudTestResult) {
		String defaultResult = getString(R.string.Php_CS_PHP_OK);
		// A null or empty loader result is shown as the OK message.
		if (Util.isEmpty(cloudTestResult)) {
			cloudTestResult  = defaultResult;
		}

		// Всегда выводим результат тестирования CloudTimeBoss
		String message = ConfigManager.getInstance().getTestResultMessage(cloudTestResult);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void startCloudTest(final String url) {
		// An empty address stops here with a toast and starts no loader.
		if (Util.isEmpty(url)) {
			Toast.makeText(this, getString(R.string.CS_CLOUD_IS_EMPTY), Toast.LENGTH_LONG).show();
			return;
		}
		// Bundle для передачи адреса, который тестируем
		final Bundle args = new Bundle();
		args.putString("UrlAsyncLoader_TEST_CLOUD", url);
		// Читаем сервер
		getSupportLoaderManager().restartLoader(13, args, this).forceLoad();
	}

	@Override
	public void	onLoadFinished(final Loader<String> loader,final String data) {
		final int loaderId = loader.getId();
		switch (loaderId) {
		case 13: // LOADER_CHECK_CLOUDTIMEBOSS
			showTestResult(data);
            break;
		}
	}

	@Override
	public void	 onLoaderReset(final Loader<String> loader) {
	}

	@Override
	public Loader<String> onCreateLoader(final int id, final Bundle args) {
		switch (id) {
		case 13:
			return new UrlAsyncLoader(this, args);
		default:
			return null;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Canceled results and results without data change nothing, so a cancel in TextActivity
		// leaves list and adapter as they were.
		if (resultCode != Activity.RESULT_OK)
			return;

		if (data == null)
			return;

		final ArrayAdapter<String> adapter = (ArrayAdapter<String>) computerList.getAdapter();

		// A valid new name goes to the end of both the shared list and the adapter; an invalid one
		// is only reported by a toast.
		if (requestCode == TextActivity.REQUEST_COMPUTER_ADD) {
			final String computer = TextActivity.getReturnText(data);
			ConfigManager.getInstance().log("OptionsActivity.onActivityResult REQUEST_COMPUTER_ADD: (" + computer + ")");
			if (ConfigManager.getInstance().isValidComputerEntry(computer)) {
				computers.add(computer);
				adapter.add(computer);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(OptionsActivity.this, getString(R.string.CS_PROPERTY_COMPUTER_IS_BAD), Toast.LENGTH_LONG).show();
			}
		}

		if (requestCode == TextActivity.REQUEST_COMPUTER_EDIT) {
			final String newValue = TextActivity.getReturnText(data);
			ConfigManager.getInstance().log("OptionsActivity.onActivityResult REQUEST_COMPUTER_EDIT: (" + newValue + ")");
			if (ConfigManager.getInstance().isValidComputerEntry(newValue)) {
				// The index is the tag onClickEdit sent, which TextActivity returns unchanged;
				// editing the third row sends 2, and the new value is inserted back at position 2.
				final int index = TextActivity.getTransparentTag(data);
				final String oldValue = adapter.getItem(index);

				adapter.remove(oldValue);
				adapter.insert(newValue, index);
				adapter.notifyDataSetChanged();

				// The static list takes the same steps, so saveComputers stores the order shown.
				computers.remove(oldValue);
				computers.add(index, newValue);
			} else {
				Toast.makeText(OptionsActivity.this, getString(R.string.CS_PROPERTY_COMPUTER_IS_BAD), Toast.LENGTH_LONG).show();
			}
		}
	}

	public void onClickAdd(final View buttonView) {
		ConfigManager.getInstance().log("OptionsActivity.onClickAdd()");

		// The request code also serves as the text type; its value 0 makes TextActivity show a
		// plain text field starting empty. The tag -1 is not read on the add path.
		startActivityForResult(TextActivity.newIntent(this,
					TextActivity.REQUEST_COMPUTER_ADD,
					getString(R.string.input_computer_identifier),
					"",
					-1,
					false),
				TextActivity.REQUEST_COMPUTER_ADD);
	}

	public void onClickCancel(final View buttonView) {
		finishWithResult(false);
	}

	public void onClickDelete(final View buttonView) {
		// getCheckedItemPosition returns -1 when no row is checked, which the bounds test rejects,
		// so Delete then does nothing.
		int index = computerList.getCheckedItemPosition();

		if (computerList.getAdapter().getCount() > index && index >= 0) {
			final ArrayAdapter<String> adapter = (ArrayAdapter<String>) computerList.getAdapter();
			final String s = adapter.getItem(index);

			adapter.remove(s);
			adapter.notifyDataSetChanged();
			computers.remove(s);
		}
	}

	public void onClickEdit(final View buttonView) {
		ConfigManager.getInstance().log("OptionsActivity.onClickEdit()");

		int index = computerList.getCheckedItemPosition();

		// Same bounds test as delete; the row index travels as the tag so onActivityResult can
		// replace that row.
		if (computerList.getAdapter().getCount() > index && index >= 0) {
			final ArrayAdapter<String> adapter = (ArrayAdapter<String>) computerList.getAdapter();
			final String computer = adapter.getItem(index);

			// Text type 0: plain text input
			final Intent intent = TextActivity.newIntent(this,
					0,
					getString(R.string.input_computer_identifier),
					computer,
					index,
					false);

			startActivityForResult(intent, TextActivity.REQUEST_COMPUTER_EDIT);
		}
	}

	public void onClickOk(final View buttonView) {
		finishWithResult(true);
	}

	public void onClickOptionsActivityUrl(final View buttonView) {
		String version = ((TextView)buttonView).getText().toString();
		String downloadUrl = "http://" + version;
		ViewUtils.openUrl(this, downloadUrl);
	}

	public void onClickTestHost(final View buttonView) {
		// The field is rewritten with only its first line before the test, so the address tested
		// matches what the field then shows.
		final String sURL = ViewUtils.getFirstLine(cloudEditText);
		cloudEditText.setText(sURL);
		startCloudTest(CloudClient.unmapHost(sURL));
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		ConfigManager.getInstance().log("OptionsActivity.onCreate()");
		super.onCreate(savedInstanceState);

		setTitle(R.string.activity_options_title);
		setContentView(R.layout.activity_options);

		cloudEditText = findViewById(R.id.activity_options_editTextCloud);
		versionText = findViewById(R.id.activity_options_textViewVersion);

		// The adapter starts empty and must be attached before setupViews casts and fills it; with
		// notify-on-change set, each add, insert or remove refreshes the list.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);

		computerList = findViewById(R.id.activity_options_listView1);
		adapter.setNotifyOnChange(true);
		computerList.setAdapter(adapter);
		computerList.setOnItemClickListener(this);

		setupViews(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ConfigManager.getInstance().log("OptionActivity.onDestroy()");
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long rowId) {
		// Only marks the tapped view; Delete and Edit take their row from getCheckedItemPosition,
		// not from this.
		view.setSelected(true);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		saveState(outState);
	}

	@Override

	public void onStart() {
		super.onStart();
		ConfigManager.getInstance().log("OptionsActivity.onStart()");
	}

	@Override
	public void onStop() {
		super.onStop();
		ConfigManager.getInstance().log("OptionActivity.onStop()");
	}
}
