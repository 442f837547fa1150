/*
 * Drives the main screen of a client that downloads a chosen computer's configuration from a cloud
 * host, shows it per user on pager pages and uploads edits back. Two spinners pick the active
 * computer and user, which live in the ConfigManager singleton along with the connected flag that
 * gates Send and the pager. Each network request restarts a UrlAsyncLoader under its own id, and
 * onLoadFinished routes the returned string by that id; an empty string means success and anything
 * else is shown as error text. A successful download passes through an optional password prompt to
 * setConnected(true), which reloads users, rebuilds the pager and starts the event log fetch.
 */
package com.lorleza.android.timebosscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorleza.android.timebosscloud.AppData.ConfigManager;

import app.cloud.DayUtils;
import app.cloud.Util;
import app.util.IntentHandler;

import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<String>, IntentHandler
{
	//info text modes
	private static final int LOAD_NONE = 0;
	/**
	 * showInfo picks the transfer text only for these two modes; any other value, LOAD_NONE
	 * included, shows the swipe hint, visible only while loaded is true.
	 */
	private static final int LOAD_DATA = 1;
	private static final int LOAD_SEND = 2;

	//loader ids
	private static final int MSG_CONFIG_FILE = 10;
	/**
	 * Each id is passed to restartLoader and matched again in onLoadFinished to choose the result
	 * handler, so a new request needs a branch in both onCreateLoader and onLoadFinished.
	 */
	private static final int MSG_CONFIG_PUT = 11;
	private static final int MSG_SCREENSHOT_REQ = 12;
	private static final int MSG_EVENT_LOG = 14;

	//activity request codes
	private static final int INTENT_OPTIONS = 0;
	/**
	 * Matched in onActivityResult to tell the password prompt's result from the options screen's.
	 */
	private static final int INTENT_PASSWORD = 1;

	//text activity arguments
	private static final int MODE_PASSWORD = 2;
	private static final int NO_ICON = -1;

	private ViewPager pager;
	private Button getButton;
	private Button sendButton;
	private TextView infoText;
	private ImageView imageView;
	private Spinner computerSpinner;
	private Spinner userSpinner;
	private LinearLayout userLayout;
	/**
	 * Set by setConnected once users exist and the pager is built, cleared by a new download
	 * result or a computer change; it survives recreation through saveState and controls whether
	 * the idle hint in showInfo is visible.
	 */
	private boolean loaded = false; //is a parent data loaded?

	private void refreshControls()
	{
		//refresh buttons
		getButton.setEnabled(computerSpinner.getAdapter().getCount()>0);
		refreshSendButton();
		updatePager();
	}

	private void refreshSendButton()
	{
		// Send needs a non-empty computer list (the condition for Get), at least one user, and
		// the connection that setConnected(true) marks.
		sendButton.setEnabled(
			getButton.isEnabled() && //get is working
			userSpinner.getAdapter().getCount()>0 && //user is valid
			ConfigManager.getInstance().connected //cloud is active
		);
	}

	private void updatePager()
	{
		// The pager shows only while users exist and the cloud is connected, as setConnected
		// stores it.
		boolean show=(userSpinner.getAdapter().getCount()!=0) && ConfigManager.getInstance().connected;
		if( show )
		{
			imageView.setVisibility(View.GONE);
			// The adapter is created lazily on the first visible pass, keeping whatever page the
			// pager already reports.
			int page=pager.getCurrentItem();
			if( pager.getAdapter() == null ) {
				setupPager(page);
			}
			pager.setVisibility(View.VISIBLE);

			// In cloud mode the last two pages are the grant list and event log, and the user row
			// is hidden on them; with listCount 5, pages 0 to 2 show it and pages 3 and 4 hide it.
			if( ConfigManager.getInstance().isCloudEnabled() ) {
				if( page<ConfigManager.listCount-2 ) {
					userLayout.setVisibility(View.VISIBLE);
				} else {
					userLayout.setVisibility(View.GONE);
				}
			} else {
				pager.setVisibility(View.VISIBLE);
				userLayout.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// Without users or a connection the placeholder image replaces both the pager and the
			// user row.
			pager.setVisibility(View.GONE);
			userLayout.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs when the computer spinner moves to a different computer: it drops the previous
	 * computer's users, screenshot and cached log and clears loaded, so Send stays disabled and
	 * the pager hidden until a new Get succeeds.
	 */
	private void reloadComputer()
	{
		clearUserSpinner();
		//deleting allData
		ConfigManager.getInstance().deleteScreenshot();
		ConfigManager.getInstance().deleteCacheLog();
		loaded = false;
		refreshControls();
		showInfo(LOAD_NONE);
	}

	private void clearUserSpinner()
	{
		// The cast holds because onCreate installs an ArrayAdapter of strings on this spinner.
		ArrayAdapter<String> a = (ArrayAdapter<String>) userSpinner.getAdapter();
		a.clear();
	}

	/**
	 * getPreferences uses a file private to the given activity, so only values written through
	 * writePreference with the same activity class are found here.
	 */
	public static String readPreference( Activity activity, String valueName, String valueDef )
	{
		SharedPreferences settings = activity.getPreferences( MODE_PRIVATE );
		return settings.getString( valueName, valueDef );
	}

	private void restoreState( Bundle savedInstanceState )
	{
		// The spinners are filled before the saved bundle is read so the pager and control refresh
		// see the current lists.
		loadComputers();
		loadUsers();
		//restore gui state
		if( savedInstanceState != null ) {
			loaded = savedInstanceState.getBoolean( "loaded" );
			if( loaded ) {
				// The pager is built at page 0 and then moved to the saved page; a bundle without
				// current_page yields 0.
				setupPager(0);
			}
			int index = savedInstanceState.getInt("current_page");
			pager.setCurrentItem(index);
		}

		refreshControls();
	}

	private void saveState( Bundle outState )
	{
		//save gui state
		if( outState!=null ) {
			// loaded is stored so restoreState can rebuild the pager without another download.
			outState.putInt("current_page", pager.getCurrentItem());
			outState.putBoolean("loaded", loaded);
		}
	}

	/**
	 * Calls applySession on every TimeFragment the fragment manager holds, so edits on time pages
	 * reach the shared state before a page change, user switch or send; other fragment types are
	 * skipped.
	 */
	private void flushPageFragments()
	{
		FragmentManager fm = getSupportFragmentManager();
		List<Fragment> ll = fm.getFragments();
		if( ll!=null ) {
			for( Fragment fragment : ll ) {
				if( fragment!=null && TimeFragment.class.isInstance(fragment) ) {
					((TimeFragment)fragment).applySession();
				}
			}
		}
	}

	public static void writePreference( Activity activity, String valueName, String valueData )
	{
		SharedPreferences settings = activity.getPreferences( MODE_PRIVATE );
		SharedPreferences.Editor prefsPrivateEditor = settings.edit();
		prefsPrivateEditor.putString( valueName, valueData );
		// apply writes asynchronously, so the call returns before the value reaches storage.
		prefsPrivateEditor.apply();
	}

	private void loadComputers()
	{
		ArrayAdapter<String> a = (ArrayAdapter<String>) computerSpinner.getAdapter();
		a.clear();
		a.addAll(ConfigManager.getInstance().getComputerAddresses());
		if( a.getCount()>0 )
		{
			//restore active computer
			int ai = a.getPosition( ConfigManager.getInstance().activeComputer );
			if( ai >= 0 ) {
				computerSpinner.setSelection(ai);
			} else {
				computerSpinner.setSelection(0);
			}
		}
	}

	private void loadUsers()
	{
		clearUserSpinner();
		ArrayAdapter<String> a = (ArrayAdapter<String>) userSpinner.getAdapter();
		//load users
		a.addAll(ConfigManager.getInstance().getUserNames());
		if( a.getCount()>0 )
		{
			//restore active user
			int ai = a.getPosition(ConfigManager.getInstance().activeUser);
			if( ai >= 0 ) {
				userSpinner.setSelection(ai);
			} else {
				userSpinner.setSelection(0);
			}
		}
	}

	private void setupPager( int page )
	{
		FragmentManager fm = getSupportFragmentManager();
		// Clearing the adapter first lets a new FragmentStatePagerAdapter replace the old one, so
		// pages are rebuilt for the current user and mode.
		pager.setAdapter( null );
		pager.setAdapter( new FragmentStatePagerAdapter( fm )
		{
			@Override
			public int getCount()
			{
				return ConfigManager.listCount;
			}

			@Override
			public Fragment getItem( int position )
			{
				// Special pages are counted back from the end; every position not matched below
				// becomes a TimeFragment for that index.
				if( ConfigManager.getInstance().isCloudEnabled() )
				{
					if( position==ConfigManager.listCount-1 ) {
						return EventLogListFragment.newInstance();
					}
					if( position==ConfigManager.listCount-2 ) {
						return GrantListFragment.newInstance();
					}
				}
				else
				{
					// Outside cloud mode the last three positions are grant list, screenshot and
					// event log, checked only from position 3 upward; with listCount 7, positions
					// 4, 5 and 6 map to those pages and 0 to 3 to time pages.
					if( position >= 3 ) {
						if( position == ConfigManager.listCount-1 ) {
							return EventLogListFragment.newInstance();
						}
						if( position == ConfigManager.listCount-2 ) {
							return ScreenshotFragment.newInstance();
						}
						if( position == ConfigManager.listCount-3 ) {
							return GrantListFragment.newInstance();
						}
					}
				}

				return TimeFragment.newInstance( position );
			}
		} );
		pager.setOnPageChangeListener( new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged( int state )
			{
			}

			@Override
			public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
			{
			}

			@Override
			public void onPageSelected( int position )
			{
				// Edits on the page being left are applied first, then the user row visibility is
				// recomputed for the new page.
				flushPageFragments();
				updatePager();
			}
		} );
		pager.setCurrentItem( page );
		// The page is set before the change notice so the rebuilt adapter opens on the requested
		// page.
		pager.getAdapter().notifyDataSetChanged();
	}

	void showInfo( int loading )
	{
		// With LOAD_NONE the hint follows loaded, so before any successful connection the text
		// area stays invisible.
		boolean show = loaded;
		int info=R.string.CS_USE_SWIPE;
		//choose text
		if( loading == LOAD_DATA )
		{
			show = true;
			info = R.string.CS_TRANSFER_GET;
		}
		if( loading == LOAD_SEND )
		{
			show = true;
			info = R.string.CS_TRANSFER_SEND;
		}
		//set text
		infoText.setText( getString( info ) );
		infoText.setVisibility( show ? View.VISIBLE : View.INVISIBLE );
	}

	//receive server result
	void onDownloadResult( String s )
	{
		// loaded is cleared before the result check, so a failed download also hides the idle hint
		// and keeps the previous user list.
		loaded = false;
		if( !Util.isEmpty(s) )
		{
			Toast.makeText(this,
				ConfigManager.getInstance().toMultiLine(
					getString( R.string.Php_CS_PHP_DOWNLOAD_ERROR )) + "\n\n" +
					ConfigManager.getInstance().getCloudHost() + " : " +
					getCurrentComputerId() + "\n\n" + s,
				Toast.LENGTH_LONG).show();
			return;
		}
		// Emptying the user list disables Send and hides the pager until setConnected loads users
		// again.
		clearUserSpinner();
		refreshControls();

		if( ConfigManager.getInstance().isPasswordEnabled() )
		{
			boolean remember = ConfigManager.getInstance().isPasswordRemembered();
			String password = "";
			// A remembered password for this computer id is prefilled in the prompt; otherwise the
			// field starts empty.
			if( remember ) {
				password = ConfigManager.getInstance().getPassword( getCurrentComputerId() );
			}
			startActivityForResult(
					TextActivity.newIntent(this, MODE_PASSWORD, getString(R.string.input_password), password, NO_ICON, remember),
					INTENT_PASSWORD
			);
		}
		else
		{
			//let's imagine we supplied valid password
			setConnected(true);
		}
	}

	void setConnected( boolean connected )
	{
		// The flag is stored before anything else because loadUsers, refreshSendButton and
		// updatePager all read it.
		ConfigManager.getInstance().connected = connected;
		//if cloud is valid
		if( connected )
		{
			loadUsers();
			// With no users a message is shown and loaded keeps its value, so the pager stays
			// hidden.
			if( userSpinner.getAdapter().getCount() == 0 )
			{
				Toast.makeText( this, getString( R.string.CS_MESSAGE_NO_KIDS_USERS ), Toast.LENGTH_LONG ).show();
			}
			else
			{
				//refresh screen
				ConfigManager.getInstance().selectUser((String) userSpinner.getSelectedItem(), false);
				// The current page is kept so the rebuilt pager reopens where the user was.
				int lastPage = pager.getCurrentItem();
				loaded = true;
				setupPager( lastPage );
				startSync(); // get event log.....
				// Outside cloud mode position listCount-2 is the screenshot page, so its download
				// starts at once when that page is current.
				if( !ConfigManager.getInstance().isCloudEnabled() ) {
					if (lastPage == ConfigManager.listCount - 2) {
						startScreenshotDownload();
					}
				}
			}
		}
		// Runs for both true and false, so a disconnect disables Send and hides the pager.
		refreshControls();
	}

	//receive server result
	void onUploadResult( String s )
	{
		String t = ConfigManager.getInstance().toMultiLine(getString( R.string.Php_CS_PHP_OK ));
		if( Util.isEmpty(s) )
		{
			// On success the confirmation text is kept and Send is re-evaluated, since the
			// connection may have changed during the upload.
			refreshSendButton(); //synchronize controls
		}
		else
		{
			t = ConfigManager.getInstance().toMultiLine(
				getString( R.string.Php_CS_PHP_UPLOAD_ERROR )) + "\n\n" +
				ConfigManager.getInstance().getCloudHost() + " : " +
				getCurrentComputerId() + "\n\n" + s;
		}
		Toast.makeText(this, t, Toast.LENGTH_LONG).show();
	}

	//get current computer id
	public String getCurrentComputerId()
	{
		// activeComputer holds one of the entries from getComputerAddresses; getComputerName turns
		// it into the id that every loader receives as UrlAsyncLoader_GUID.
		return ConfigManager.getInstance().getComputerName( ConfigManager.getInstance().activeComputer );
	}

	//take logs from the server
	public void startSync()
	{
		if( !isNetworkAvailable() ) {
			Toast.makeText(this, getString(R.string.CS_INTERNET_IS_NOT_ACTIVE), Toast.LENGTH_LONG).show();
			return;
		}

		// The cached log is deleted and the log page refreshed before the version, id and host
		// checks, so an early return still leaves the old log cleared.
		ConfigManager.getInstance().deleteCacheLog();
		refreshStatusFragment();

		if( !ConfigManager.getInstance().isVersionSupported() ) return;
		String id = getCurrentComputerId();
		if( Util.isEmpty( id ) ) {
			return;
		}
		if( Util.isEmpty(ConfigManager.getInstance().getCloudHost()) ) {
			return;
		}
		showInfo( LOAD_DATA );
		Bundle args = new Bundle();
		args.putString( "UrlAsyncLoader_GUID", id );
		// restartLoader replaces any earlier load under the same id, and forceLoad begins the
		// request.
		getSupportLoaderManager().restartLoader( MSG_EVENT_LOG, args, this ).forceLoad();
	}

	//event log got
	void onEventLogResult( String s )
	{
		if( !Util.isEmpty( s ) )
		{
			Toast.makeText( this, getString( R.string.CS_DOWNLOAD_ERROR_EVENT_LOG ),
				Toast.LENGTH_LONG ).show();
			return;
		}
		// An error leaves the log page as it was after startSync cleared it.
		refreshStatusFragment();
	}

	//take screenshot from the server
	public void startScreenshotDownload()
	{
		// Unlike startSync, no version check is made and no cached data is removed before the
		// request.
		if( !isNetworkAvailable() ) {
			Toast.makeText( this, getString( R.string.CS_INTERNET_IS_NOT_ACTIVE ), Toast.LENGTH_LONG ).show();
			return;
		}
		String id = getCurrentComputerId();
		if( Util.isEmpty( id ) ) {
			return;
		}
		if( Util.isEmpty(ConfigManager.getInstance().getCloudHost()) ) {
			return;
		}
		showInfo( LOAD_DATA );
		Bundle args = new Bundle();
		args.putString( "UrlAsyncLoader_GUID", id );
		getSupportLoaderManager().restartLoader( MSG_SCREENSHOT_REQ, args, this ).forceLoad();
	}

	//screenshot got
	void onScreenshotResult( String s )
	{
		if( !Util.isEmpty( s ) )
		{
			Toast.makeText( this, getString( R.string.Php_CS_PHP_DOWNLOAD_ERROR_SCREENSHOT ), Toast.LENGTH_LONG ).show();
			return;
		}
		refreshScreenshotFragment();
	}

	boolean isNetworkAvailable()
	{
		// Connectivity that cannot be determined counts as available: a missing
		// ConnectivityManager or any exception from the query returns true. No active network
		// counts as unavailable.
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if( connectivityManager == null ) {
			return true;
		}
		try {
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		} catch (Exception e) {
			return true;
		}
	}

	public void refreshSendState()
	{
		refreshSendButton();
	}

	@Override
	public Loader<String> onCreateLoader( int id, Bundle args )
	{
		// All four ids build the same loader kind with the bundle holding the computer id; any
		// other id returns null.
		UrlAsyncLoader loader = null;
		if( id == MSG_CONFIG_FILE ) {
			loader = new UrlAsyncLoader(this, args);
		}
		if( id == MSG_CONFIG_PUT ) {
			loader = new UrlAsyncLoader(this, args);
		}
		if( id == MSG_SCREENSHOT_REQ ) {
			loader = new UrlAsyncLoader(this, args);
		}
		if( id == MSG_EVENT_LOG ) {
			loader = new UrlAsyncLoader(this, args);
		}
		return loader;
	}

	@Override
	public void onLoadFinished( Loader<String> loader, String s )
	{
		// The info text is reset before dispatch so a handler can set it again; a successful
		// download leading to setConnected and startSync ends with the transfer text showing.
		showInfo( LOAD_NONE );
		int id = loader.getId();
		if( id == MSG_CONFIG_FILE ) {
			onDownloadResult( s );
		}
		if( id == MSG_CONFIG_PUT ) {
			onUploadResult( s );
		}
		if( id == MSG_SCREENSHOT_REQ ) {
			onScreenshotResult( s );
		}
		if( id == MSG_EVENT_LOG ) {
			onEventLogResult( s );
		}
	}

	@Override
	public void onLoaderReset( Loader<String> loader )
	{
		showInfo( LOAD_NONE );
	}

	//find fragment to refresh
	void refreshStatusFragment()
	{
		// Only the first event log fragment found is reloaded.
		FragmentManager fm = getSupportFragmentManager(); if( fm==null ) return;
		List<Fragment> ll = fm.getFragments();
		for( Fragment fragment : ll )
		{
			if( fragment!=null && EventLogListFragment.class.isInstance(fragment) ) {
				EventLogListFragment s = (EventLogListFragment) fragment;
				s.reload();
				break;
			}
		}
	}

	//find fragment to refresh
	void refreshScreenshotFragment()
	{
		FragmentManager fm = getSupportFragmentManager(); if( fm==null ) return;
		List<Fragment> ll = fm.getFragments();
		for( Fragment fragment : ll )
		{
			if( fragment!=null && ScreenshotFragment.class.isInstance(fragment) ) {
				ScreenshotFragment s = (ScreenshotFragment) fragment;
				s.refresh();
				break;
			}
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// The password is checked locally through ConfigManager; no further request is made here.
		super.onActivityResult( requestCode, resultCode, data );
		if( requestCode == INTENT_PASSWORD )
		{
			if( resultCode == Activity.RESULT_OK && data != null)
			{
				String pswd = TextActivity.getReturnText(data);
				boolean remember = TextActivity.getRememberPassword(data);
				ConfigManager.getInstance().savePasswordRemembered(remember);
				if( remember ) {
					ConfigManager.getInstance().savePassword(getCurrentComputerId(), pswd);
				}
				if( ConfigManager.getInstance().checkPassword( pswd ) ) {
					//password is correct - let's imagine we have received Php data
					setConnected(true);
				} else {
					//password is not correct - treats cloud as offline
					Toast.makeText(this, getString(R.string.CS_PASSWORD_ERROR), Toast.LENGTH_LONG).show();
				}
				// The remember flag and any saved password are persisted whether or not the check
				// passed.
				ConfigManager.getInstance().saveConfig();
			}
			else
			{
				// Cancelling the password prompt, or returning without data, marks the cloud as
				// disconnected, which disables Send and hides the pager. A wrong password only
				// shows a message and leaves connected unchanged.
				setConnected(false);
			}
		}
		//if options screen was used
		if( requestCode == INTENT_OPTIONS )
		{
			// Only a confirmed options screen reloads the computer list, which may change the
			// selection through the spinner listener.
			if( resultCode != RESULT_OK ) return;
			loadComputers();
			refreshControls();
		}
	}

	//click event - close application
	public void onClickClose( View v )
	{
		finish();
	}

	//click event - get data from server
	public void onClickGet( View v )
	{
		// The same three checks as startSync, but each failure here shows a message instead of
		// returning silently.
		if( !isNetworkAvailable() ) {
			Toast.makeText( this, getString( R.string.CS_INTERNET_IS_NOT_ACTIVE ), Toast.LENGTH_LONG ).show();
			return;
		}
		String id = getCurrentComputerId();
		if( Util.isEmpty( id ) ) {
			Toast.makeText( this, getString( R.string.CS_CURRENT_PC_IS_EMPTY ), Toast.LENGTH_LONG ).show();
			return;
		}
		if( Util.isEmpty(ConfigManager.getInstance().getCloudHost()) ) {
			Toast.makeText( this, getString( R.string.CS_CLOUD_IS_EMPTY ), Toast.LENGTH_LONG ).show();
			return;
		}
		showInfo( LOAD_DATA );
		Bundle args = new Bundle();
		args.putString( "UrlAsyncLoader_GUID", id );
		getSupportLoaderManager().restartLoader( MSG_CONFIG_FILE, args, this ).forceLoad();
	}

	//click event - options
	public void onClickOptions( View v )
	{
		OptionsActivity.loadLocalComputers();
		startActivityForResult(OptionsActivity.newIntent(this), INTENT_OPTIONS);
	}

	//send data to server
	public void onClickSend( View v )
	{
		if( !isNetworkAvailable() ) {
			Toast.makeText( this, getString( R.string.CS_INTERNET_IS_NOT_ACTIVE ), Toast.LENGTH_LONG ).show();
			return;
		}
		// A disconnected state or missing id or host returns without a message.
		if( !ConfigManager.getInstance().connected ) return;
		String id = getCurrentComputerId();
		if( Util.isEmpty( id ) ) {
			return;
		}
		if( Util.isEmpty(ConfigManager.getInstance().getCloudHost()) ) {
			return;
		}

		// Pending edits on TimeFragment pages are applied first so persistActiveUser saves them.
		flushPageFragments();

		//save allData
		ConfigManager.getInstance().saveItems();
		// The items are saved before the active user is persisted.
		ConfigManager.getInstance().persistActiveUser();
		//store keys values
		DayUtils.config.putString( "Config", "SynchronizeCloudUpdateId", DayUtils.newUpdateId() );
		DayUtils.config.putValue( "Config", "SynchronizeCloudUpdateDate", DayUtils.toStoredFormat(DayUtils.config, new Date()) );

		showInfo( LOAD_SEND );
		Bundle args = new Bundle();
		args.putString( "UrlAsyncLoader_GUID", id );
		getSupportLoaderManager().restartLoader( MSG_CONFIG_PUT, args, this ).forceLoad();
	}

	//click event - show log
	public void onClickShowLog( View v )
	{
		startActivity( new Intent( this, LogActivity.class ) );
	}

	//command from a page: 1103 while the event log loads, 1104 when it is done
	@Override
	public void handle( Intent intent )
	{
		// Any other COMMAND value, or a missing one read as 0, restores the idle hint.
		showInfo( intent.getIntExtra( "COMMAND", 0 ) == 1103 ? LOAD_DATA : LOAD_NONE );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// The configuration is loaded before the views are set up because filling the spinners
		// reads the computer and user lists.
		ConfigManager.getInstance().init(getApplicationContext());
		ConfigManager.getInstance().loadConfig();
		ConfigManager.getInstance().log( "*** MainActivity.onCreate()" );

		setTitle( R.string.activity_main_title );
		setContentView( R.layout.activity_main );
		getButton = findViewById( R.id.activity_main_get );
		sendButton = findViewById( R.id.activity_main_send );
		infoText = findViewById( R.id.activity_main_info );
		imageView = findViewById( R.id.activity_main_imageView );
		userLayout = findViewById( R.id.activity_main_layout_user );

		//get reference to control
		pager = findViewById( R.id.fragmentContainer );
		//create computer adapter
		ArrayAdapter<String> a = new ArrayAdapter<>( this, android.R.layout.simple_spinner_item );
		a.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		computerSpinner = findViewById( R.id.spinnerComputer );
		computerSpinner.setAdapter( a );
		computerSpinner.setPrompt( getString( R.string.Computer ) );
		//link listener to computer spinner
		computerSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected( AdapterView<?> spinner, View itemSelected, int selectedItemPosition, long selectedId )
			{
				// Only a real change triggers reloadComputer, so a selection callback that matches
				// activeComputer keeps the loaded data.
				String s = spinner.getItemAtPosition( selectedItemPosition ).toString();
				if( !s.equals( ConfigManager.getInstance().activeComputer ) ) {
					ConfigManager.getInstance().activeComputer = s;
					reloadComputer();
				}
			}

			@Override
			public void onNothingSelected( AdapterView<?> v )
			{
			}
		} );
		//create user adapter
		a = new ArrayAdapter<>( this, android.R.layout.simple_spinner_item );
		a.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		userSpinner = findViewById( R.id.spinnerUser );
		userSpinner.setAdapter( a );
		userSpinner.setPrompt( getString( R.string.User ) );
		//link listener to user spinner
		userSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected( AdapterView<?> spinner, View v, int index, long id )
			{
				String s = spinner.getItemAtPosition( index ).toString();
				String current = ConfigManager.getInstance().activeUser;
				// An empty activeUser counts as a change, so the first user selection always runs
				// selectUser and rebuilds the pager.
				if( Util.isEmpty(current) || !s.equals(current) )
				{
					//active user has changed - save its allData
					flushPageFragments();
					//switch to a new user
					ConfigManager.getInstance().selectUser(s, true);
					//reset pager
					int lastPage = pager.getCurrentItem();
					setupPager(lastPage);
				}
			}

			@Override
			public void onNothingSelected( AdapterView<?> v )
			{
			}
		} );
		//restore all configuration stuff
		restoreState( savedInstanceState );
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		ConfigManager.getInstance().log( "*** MainActivity.onDestroy()" );
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Each resume drops any leftover transfer text back to the idle hint.
		showInfo( LOAD_NONE );
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		//save all configuration stuff
		saveState( outState );
	}

	@Override
	public void onStart()
	{
		// screenshotName is read from this activity's preferences on every start and written back
		// to the same key in onStop, where the configuration is also saved.
		super.onStart();
		ConfigManager.getInstance().log( "MainActivity.onStart()" );

		//read last known screenshot name
		ConfigManager.getInstance().screenshotName = readPreference( this, "LastScreenshotInfo", "" );
	}

	@Override
	public void onStop()
	{
		super.onStop();
		//save screenshot name
		writePreference( this, "LastScreenshotInfo", ConfigManager.getInstance().screenshotName );
		ConfigManager.getInstance().log( "MainActivity.onStop()" );
		//cache configuration stuff
		ConfigManager.getInstance().saveConfig();
	}
}
