/*
 * Runs the main screen: it lists stored apps from the local SQLite database, filtered either by a
 * group chosen from a sliding group menu or by a search typed in the navigation drawer, and shows
 * the list in batches as the user scrolls. Fields carry the state. currentGroupID and
 * SEARCH_SQL_QUERY decide which query loadData runs, appsListData holds every row of that query
 * while appsList holds the part shown so far, and DBHelper.SQL_QUERY is overwritten by each query
 * method just before it runs. Child screens are started with request codes, and onActivityResult
 * reloads the count, the apps and then the groups when they return RESULT_OK. Ads are set up only
 * when C.ISPRO is false, and the daily alarm only when it is true.
 */
package com.torvodor.slm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvodor.slm.lists.AppsList;
import com.torvodor.slm.lists.GroupList;
import com.torvodor.slm.lists.NavList;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity
{

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
	 * what to reload when each child screen returns.
	 */
	final int ACTIVITY_RESULTS_GROUP = 1;
	final int ACTIVITY_RESULTS_NEW_APP = 2;
	final int ACTIVITY_RESULTS_VIEW_APP = 3;
	final int ACTIVITY_RESULTS_ALERTS = 4;
	final int ACTIVITY_RESULTS_SETTINGS = 5;
	final int ACTIVITY_RESULTS_BACKUP = 6;
	final int ACTIVITY_RESULTS_GO_PREMIUM = 7;
	private final String adID = "ca-app-pub-0000000000000000/0000000000";
	private final String adID2 = "ca-app-pub-3940256099942544/1033173712";
	ActionBar actionBar;
	/**
	 * Stays null unless setupAd reaches its banner branch, which is why the lifecycle methods
	 * check it before use.
	 */
	AdView adView = null;
	/**
	 * Assigned only by setupInterstitialAd, which setupAd calls only when C.ISPRO is false;
	 * onActivityResult checks the same condition before showing it.
	 */
	InterstitialAd mInterstitialAd;
	SQLiteDatabase db;
	DBHelper dbhelper;

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Kept in step by the toggle's open and close callbacks; back, the menu key and the group menu
	 * action read it to decide whether to close the drawer first.
	 */
	boolean drawerOpen = false;

	ListView appsListView, groupListView, navListView;
	View navView;
	AutoCompleteTextView searchBox;
	ImageView searchButton;
	AppsListAdapter appsListAdapter;

	List<GroupList> groupList = new ArrayList<>();
	/**
	 * appsList is the part of appsListData shown so far; the adapter is built on appsList itself,
	 * so appending to it and calling notifyDataSetChanged shows more rows.
	 */
	List<AppsList> appsList = new ArrayList<>();
	List<AppsList> appsListData = new ArrayList<>();
	List<NavList> navList = new ArrayList<>();
	ArrayList<String> searchHistoryData = new ArrayList<>();
	/**
	 * Index in appsListData of the next row to show, or -1 once a batch ran past the end; loadData
	 * resets it to 0.
	 */
	int listScrollCurrentIndex = 0;

	boolean appsFound, groupsFound;

	int totalGroups = 0;
	/**
	 * Filled by countTotalApps and shown as the count of the all-apps entry that loadGroups puts
	 * first.
	 */
	int totalApps = 0;

	/**
	 * An empty group ID means no group filter. A non-empty SEARCH_SQL_QUERY replaces the group
	 * query in loadData; a group click clears it and a search clears currentGroupID, so only one
	 * of the two is in effect.
	 */
	String currentGroupID = "";
	String SEARCH_SQL_QUERY = "";


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		dbhelper = new DBHelper(this);
		// One writable database is opened here and kept for the activity's life; onDestroy and the
		// premium result pass it to C.cleanUpDB.
		db = dbhelper.getWritableDatabase();

		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close)
		{
			public void onDrawerClosed(View view)
			{
				super.onDrawerClosed(view);
				drawerOpen = false;
			}

			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
				drawerOpen = true;
			}
		};

		// Registering the toggle as listener lets it animate the home icon and fire the callbacks
		// that keep drawerOpen current.
		mDrawerLayout.addDrawerListener(mDrawerToggle);

		actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setElevation(0);
		}

		appsListView = findViewById(R.id.appsListView);
		groupListView = findViewById(R.id.groupListView);
		navView = findViewById(R.id.navView);
		navListView = navView.findViewById(R.id.navListView);
		searchBox = navView.findViewById(R.id.searchBox);
		searchButton = navView.findViewById(R.id.searchButton);

		/* The load order matters: groups use the app count */
		countTotalApps();
		// loadData must run before autoLoadMoreItems, since the scroll listener calls
		// notifyDataSetChanged on the adapter that loadData creates.
		loadData();
		autoLoadMoreItems();
		setupItemClick();

		loadGroups();
		setupGroupClick();

		setupNav();

		loadSearchHistory();

		// Schedules or cancels the daily alarm according to the saved preference; it does nothing
		// unless C.ISPRO is set.
		setDailyAlert();

		setupAd();

		RateAppDialog.init(this, R.id.AppRateDialog);

		findViewById(R.id.groupMenuLayout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				C.slideDownUp(MainActivity.this, findViewById(R.id.groupMenuLayout));
			}
		});

		findViewById(R.id.floatingActionButtonLayout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The current group ID goes to the new-app screen; it is empty when all apps or a
				// search result are shown.
				startActivityForResult(new Intent(MainActivity.this, AddEditAppActivity.class).putExtra("groupID", currentGroupID), ACTIVITY_RESULTS_NEW_APP);
			}
		});


		searchBox.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
			{
				// Only the key-up of Search or Enter is consumed; every other event returns false
				// so the box still gets typing, including the key-down of Enter.
				boolean ret = true;
				if ((keyEvent.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER))
				{
					startSearch();
				}
				else
				{
					ret = false;
				}
				return ret;
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startSearch();
			}
		});

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();

	}


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = true;
		// When the toggle consumes the home button it opens or closes the drawer, and a visible
		// group menu is then passed to C.slideDownUp, as onBackPressed does.
		if (mDrawerToggle.onOptionsItemSelected(item))
		{
			if (findViewById(R.id.groupMenuLayout).getVisibility() == View.VISIBLE)
			{
				C.slideDownUp(this, findViewById(R.id.groupMenuLayout));
			}
		}
		else
		{
			int id = item.getItemId();
			switch (id)
			{
				case R.id.menu_main_view_group:
					// Closing an open drawer first follows the same order as onBackPressed, which
					// handles the drawer before the group menu.
					if (drawerOpen)
					{
						mDrawerLayout.closeDrawers();
					}
					C.slideDownUp(this, findViewById(R.id.groupMenuLayout));
					break;

				default:
					ret = super.onOptionsItemSelected(item);
			}
		}
		return ret;
	}


	@Override
	public void onBackPressed()
	{
		// Back first closes the drawer, then a visible group menu, and only then leaves the
		// activity.
		if (drawerOpen)
		{
			mDrawerLayout.closeDrawers();
		}
		else if (findViewById(R.id.groupMenuLayout).getVisibility() == View.VISIBLE)
		{
			C.slideDownUp(this, findViewById(R.id.groupMenuLayout));
		}
		else
		{
			super.onBackPressed();
		}
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean ret;
		// The menu key toggles the drawer
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (drawerOpen)
			{
				mDrawerLayout.closeDrawers();
			}
			else
			{
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
			// The result is false even after the drawer was toggled, so the event is reported as
			// unhandled.
			ret = false;
		}
		else
		{
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK triggers reloads. Each data-changing case runs countTotalApps before
		// loadGroups because the all-apps entry uses totalApps, and loadData restarts the batches
		// from the first row.
		switch (requestCode)
		{
			case ACTIVITY_RESULTS_GROUP:
				if (resultCode == RESULT_OK)
				{
					countTotalApps();
					loadData();
					loadGroups();
				}
				break;
			case ACTIVITY_RESULTS_NEW_APP:
				if (resultCode == RESULT_OK)
				{
					countTotalApps();
					loadData();
					loadGroups();
					// mInterstitialAd exists only when setupAd ran with C.ISPRO false, the same
					// condition checked here.
					if (!C.ISPRO)
					{
						showInterstitialAd();
					}
				}
				break;
			case ACTIVITY_RESULTS_VIEW_APP:
				if (resultCode == RESULT_OK)
				{
					countTotalApps();
					loadData();
					loadGroups();
				}
				break;
			case ACTIVITY_RESULTS_ALERTS:
				if (resultCode == RESULT_OK)
				{
					countTotalApps();
					loadData();
					loadGroups();
				}
				break;
			case ACTIVITY_RESULTS_SETTINGS:
				if (resultCode == RESULT_OK)
				{
					// Settings can change the search-history and daily-alert preferences, so both
					// are applied again; the app list is left as it is.
					loadSearchHistory();
					setDailyAlert();
				}
				break;
			case ACTIVITY_RESULTS_BACKUP:
				if (resultCode == RESULT_OK)
				{
					countTotalApps();
					loadData();
					loadGroups();
				}
				break;
			case ACTIVITY_RESULTS_GO_PREMIUM:
				if (resultCode == RESULT_OK)
				{
					// On this result the database is passed to C.cleanUpDB and the activity
					// finishes instead of reloading.
					C.cleanUpDB(db, dbhelper);
					finish();
				}
				break;
		}
	}


	@Override
	protected void onPause()
	{
		// The banner exists only in the ad branch of setupAd, so each lifecycle hook checks for
		// null before pausing, resuming or destroying it.
		if (adView != null)
		{
			adView.pause();
		}
		super.onPause();
	}


	@Override
	protected void onResume()
	{
		if (adView != null)
		{
			adView.resume();
		}
		super.onResume();
	}


	@Override
	protected void onDestroy()
	{
		if (adView != null)
		{
			adView.destroy();
		}
		C.cleanUpDB(db, dbhelper);
		super.onDestroy();
	}


	private void loadData()
	{
		// Resetting the index and clearing both lists means each call starts again from the first
		// batch; the adapter is then rebuilt, so the list returns to the top.
		listScrollCurrentIndex = 0;
		appsList.clear();
		appsListData.clear();
		// Builds the all-apps or single-group query, sorted by name; an empty currentGroupID
		// leaves out the WHERE clause.
		DBHelper.SQL_QUERY = "SELECT * FROM tbl_apps " +
				(currentGroupID.equals("") ? "" : "WHERE app_group_id = '" + DBHelper.sqlSafe(currentGroupID) + "' ") +
				"ORDER BY " + "app_name" + " ASC;";
		// An active search replaces the group query.
		if (!SEARCH_SQL_QUERY.equals(""))
		{
			DBHelper.SQL_QUERY = SEARCH_SQL_QUERY;
		}
		Cursor cursor = db.rawQuery(DBHelper.SQL_QUERY, null);
		cursor.moveToFirst();
		// moveToPosition(0) is false on an empty result, which sets appsFound to false and skips
		// the loop.
		if (appsFound = cursor.moveToPosition(0))
		{
			do
			{
				// An empty expiration date is stored as null, which the adapter shows with the
				// good status; other values go through C.getDate.
				appsListData.add(new AppsList(cursor.getString(cursor.getColumnIndex("app_id")), cursor.getString(cursor.getColumnIndex("app_name")),
						cursor.getString(cursor.getColumnIndex("app_version")), cursor.getString(cursor.getColumnIndex("app_version_type")),
						cursor.getString(cursor.getColumnIndex("app_vendor")), cursor.getString(cursor.getColumnIndex("app_expiration_date")).equals("") ? null
						: C.getDate(cursor.getString(cursor.getColumnIndex("app_expiration_date")))));

			} while (cursor.moveToNext());
		}
		cursor.close();
		// Only the first batch is copied into appsList; the rest arrive through the scroll
		// listener.
		loadItems();

		appsListAdapter = new AppsListAdapter();
		appsListView.setAdapter(appsListAdapter);

	}

	// Adds the next 20 items to the visible list; -1 marks that all items are loaded
	protected boolean loadItems()
	{
		// Example, if the batch size were 20 and the query returned 45 rows: the first two calls
		// add rows 0-19 and 20-39, moving the index by 20 each time. The third adds 40-44, then
		// get(45) throws, so the index becomes -1 and the next call returns false. With exactly 40
		// rows, the third call adds nothing but still returns true.
		boolean ret = true;
		if (listScrollCurrentIndex != -1)
		{
			int loopCounter = 0;
			for (int i = listScrollCurrentIndex; i < listScrollCurrentIndex + C.maxAppsPerLoad; i++)
			{
				try
				{
					appsList.add(appsListData.get(i));
					loopCounter++;
				}
				catch (Exception e)
				{
					// Running past the end of appsListData is how the end of the data is detected;
					// rows added before the exception stay in appsList.
					listScrollCurrentIndex = -1;
					break;
				}
			}
			// The index only advances when the whole batch fit, so the -1 end marker is kept.
			if (listScrollCurrentIndex != -1)
			{
				listScrollCurrentIndex += loopCounter;
			}
			ret = true;
		}
		else
		{
			ret = false;
		}
		return ret;
	}


	protected void autoLoadMoreItems()
	{
		appsListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}


			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// lastItem equals totalItemCount when the last row is on screen, including when
				// every row fits on screen. Each such scroll event asks for another batch, and a
				// false return from loadItems skips the redraw.
				int lastItem = firstVisibleItem + visibleItemCount;
				if (lastItem == totalItemCount)
				{
					if (loadItems())
					{
						appsListAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}


	private void setupItemClick()
	{
		appsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// Positions index appsList, which is the adapter's own backing list, so a tapped
				// row maps to the same entry.
				AppsList clickedItem = appsList.get(position);
				startActivityForResult(new Intent(MainActivity.this, ViewAppActivity.class).putExtra("appID", clickedItem.getAppID()), ACTIVITY_RESULTS_VIEW_APP);
			}
		});
	}


	private void countTotalApps()
	{
		totalApps = 0;
		// A COUNT query always yields exactly one row, so moveToFirst needs no check; the count
		// covers every group, not just the current one.
		DBHelper.SQL_QUERY = "SELECT COUNT(id) AS totalApps FROM tbl_apps;";
		Cursor cursor = db.rawQuery(DBHelper.SQL_QUERY, null);
		cursor.moveToFirst();
		totalApps = cursor.getInt(cursor.getColumnIndex("totalApps"));
		cursor.close();
	}


	private void loadGroups()
	{
		// The group list is rebuilt from scratch and sorted by group_order; each group's count
		// comes from its no_of_apps column rather than a count query.
		groupList.clear();
		DBHelper.SQL_QUERY = "SELECT * FROM tbl_groups ORDER BY group_order ASC;";
		Cursor cursor = db.rawQuery(DBHelper.SQL_QUERY, null);
		cursor.moveToFirst();
		if (groupsFound = cursor.moveToPosition(0))
		{
			do
			{
				groupList.add(new GroupList(cursor.getString(cursor.getColumnIndex("group_id")), cursor.getString(cursor.getColumnIndex("group_name")),
						cursor.getInt(cursor.getColumnIndex("group_order")), cursor.getInt(cursor.getColumnIndex("no_of_apps"))));
				totalGroups++;
			} while (cursor.moveToNext());
		}
		cursor.close();

		// An entry with an empty group ID is put at position 0. Choosing it clears currentGroupID,
		// which makes loadData list every app, and its count is totalApps, so countTotalApps must
		// run first.
		groupList.add(0, new GroupList("", getString(R.string.all_apps), 0, totalApps));

		groupListView.setAdapter(new GroupListAdapter());
	}


	private void setupGroupClick()
	{
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				GroupList clickedItem = groupList.get(position);
				C.slideDownUp(MainActivity.this, findViewById(R.id.groupMenuLayout));
				// Choosing a group ends any search, so SEARCH_SQL_QUERY is cleared before loadData
				// runs the group query; the empty ID of the all-apps entry brings back the app
				// name as title.
				currentGroupID = clickedItem.getGroupID();
				if (currentGroupID.equals("") && actionBar != null)
				{
					actionBar.setTitle(R.string.app_name);
				}
				else if (actionBar != null)
				{
					actionBar.setTitle(clickedItem.getGroupName());
				}
				SEARCH_SQL_QUERY = "";
				loadData();
			}
		});
	}


	private void setupNav()
	{
		// addItem is reset on each pass, so only the premium entry is skipped, and only when
		// C.ISPRO is set.
		boolean addItem = true;
		for (int i = 0; i < NavData.navName.length; i++)
		{
			if (NavData.navID[i].equals("premium") && C.ISPRO)
			{
				addItem = false;
			}
			if (addItem)
			{
				navList.add(new NavList(NavData.navID[i], NavData.navName[i], NavData.navIcon[i]));
			}
			addItem = true;
		}
		navListView.setAdapter(new NavListAdapter());
		// Click handlers look entries up in navList, so positions refer to the filtered list, not
		// to the NavData arrays.
		navClick();
		if (C.ISPRO)
		{
			TextView searchModeText = navView.findViewById(R.id.searchModeText);
			searchModeText.setText(R.string.advance_search_mode);
		}
	}


	private void navClick()
	{
		navListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				NavList clickedItem = navList.get(position);
				// Screens that can change data are started for a result so that onActivityResult
				// can reload; security and about are started plainly, since nothing is reloaded
				// after them. The drawer is closed in every handled case.
				switch (clickedItem.getNavID())
				{
					case "group":
						startActivityForResult(new Intent(MainActivity.this, ManageGroupsActivity.class), ACTIVITY_RESULTS_GROUP);
						mDrawerLayout.closeDrawers();
						break;
					case "alerts":
						startActivityForResult(new Intent(MainActivity.this, AlertsActivity.class), ACTIVITY_RESULTS_ALERTS);
						mDrawerLayout.closeDrawers();
						break;
					case "backup":
						// Backup opens the backup screen only when C.ISPRO is set; otherwise it
						// opens the premium screen under the premium request code.
						if (C.ISPRO)
						{
							startActivityForResult(new Intent(MainActivity.this, BackupActivity.class), ACTIVITY_RESULTS_BACKUP);
						}
						else
						{
							startActivityForResult(new Intent(MainActivity.this, GoPremiumActivity.class), ACTIVITY_RESULTS_GO_PREMIUM);
						}
						mDrawerLayout.closeDrawers();
						break;
					case "security":
						startActivity(new Intent(MainActivity.this, SecurityActivity.class));
						mDrawerLayout.closeDrawers();
						break;
					case "settings":
						startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class), ACTIVITY_RESULTS_SETTINGS);
						mDrawerLayout.closeDrawers();
						break;
					case "about":
						startActivity(new Intent(MainActivity.this, AboutActivity.class));
						mDrawerLayout.closeDrawers();
						break;
					case "premium":
						startActivityForResult(new Intent(MainActivity.this, GoPremiumActivity.class), ACTIVITY_RESULTS_GO_PREMIUM);
						mDrawerLayout.closeDrawers();
						break;
				}
			}
		});
	}


	private void loadSearchHistory()
	{
		// The preference defaults to true, so history is shown until it is turned off; turning it
		// off removes the suggestion adapter.
		boolean saveSearch = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(PrefData.PREF_SAVE_SEARCH_HISTORY, true);
		if (!saveSearch)
		{
			searchBox.setAdapter(null);
		}
		else
		{
			searchHistoryData.clear();
			// Suggestions are the distinct non-empty keywords in alphabetical order, capped at 50,
			// so a repeated search appears once.
			DBHelper.SQL_QUERY = "SELECT DISTINCT search_keyword FROM tbl_search WHERE search_keyword <> '' ORDER BY search_keyword ASC LIMIT 50;";
			Cursor cursor = db.rawQuery(DBHelper.SQL_QUERY, null);
			cursor.moveToFirst();
			if (cursor.moveToPosition(0))
			{
				do
				{
					searchHistoryData.add(cursor.getString(cursor.getColumnIndex("search_keyword")));
				} while (cursor.moveToNext());
			}
			cursor.close();

			ArrayAdapter<String> searchHistoryAdapter = new ArrayAdapter<>(this, R.layout.layout_autocomplete, searchHistoryData);
			searchBox.setAdapter(searchHistoryAdapter);
			searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (hasFocus)
					{
						try
						{
							// Opening the drop-down on focus lists suggestions before any typing;
							// an exception from it is ignored so the focus change goes on.
							searchBox.showDropDown();
						}
						catch (Exception e)
						{
							//
						}
					}
				}
			});
		}
	}


	private void startSearch()
	{
		String searchKeyword = C.getText(searchBox);
		// A blank keyword does nothing: the list, title and history stay as they are.
		if (!searchKeyword.equals(""))
		{
			boolean saveSearch = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(PrefData.PREF_SAVE_SEARCH_HISTORY, true);
			C.hideKeyboard(MainActivity.this);
			mDrawerLayout.closeDrawers();
			// The group filter is cleared so a search runs over every app, and loadData then picks
			// SEARCH_SQL_QUERY.
			currentGroupID = "";

			if (C.ISPRO)
			{
				// With C.ISPRO set, the keyword is matched as a substring in the name, vendor,
				// order, code, username and comment columns; otherwise only the app name is
				// matched. Each copy of the keyword goes through DBHelper.sqlSafe before it is
				// placed in the SQL.
				SEARCH_SQL_QUERY = "SELECT * FROM tbl_apps " +
						"WHERE app_name LIKE '%" + DBHelper.sqlSafe(searchKeyword) + "%' " +
						"OR app_vendor LIKE '%" + DBHelper.sqlSafe(searchKeyword) + "%' " +
						"OR app_vendor_address LIKE '%" + DBHelper.sqlSafe(searchKeyword) + "%' " +
						"OR app_order_number LIKE '%" + DBHelper.sqlSafe(searchKeyword) + "%' " +
						"OR app_invoice_number LIKE '%" + DBHelper.sqlSafe(searchKeyword) + "%' " +
						"OR app_license_restrictions LIKE '%" + DBHelper.sqlSafe(searchKeyword) + "%' " +
						"OR app_username LIKE '%" + DBHelper.sqlSafe(searchKeyword) + "%' " +
						"OR app_system_id LIKE '%" + DBHelper.sqlSafe(searchKeyword) + "%' " +
						"OR app_registration_code LIKE '%" + DBHelper.sqlSafe(searchKeyword) + "%' " +
						"OR app_activation_code LIKE '%" + DBHelper.sqlSafe(searchKeyword) + "%' " +
						"OR app_request_code LIKE '%" + DBHelper.sqlSafe(searchKeyword) + "%' " +
						"OR app_hash_code LIKE '%" + DBHelper.sqlSafe(searchKeyword) + "%' " +
						"OR app_product_id LIKE '%" + DBHelper.sqlSafe(searchKeyword) + "%' " +
						"OR app_comments LIKE '%" + DBHelper.sqlSafe(searchKeyword) + "%' " +
						"ORDER BY app_name ASC;";
			}
			else
			{
				SEARCH_SQL_QUERY = "SELECT * FROM tbl_apps WHERE app_name LIKE '%" + DBHelper.sqlSafe(searchKeyword) + "%' " +
						"ORDER BY app_name ASC;";
			}

			if (saveSearch)
			{
				// Every search is stored, repeats included; the DISTINCT in loadSearchHistory
				// hides repeats, and reloading it adds the new keyword to the suggestions at once.
				DBHelper.SQL_QUERY = "INSERT INTO tbl_search(search_keyword) VALUES('" + DBHelper.sqlSafe(searchKeyword) + "');";
				db.execSQL(DBHelper.SQL_QUERY);
				loadSearchHistory();
			}

			if (actionBar != null)
			{
				// The title shows the keyword as typed, not the form passed through
				// DBHelper.sqlSafe.
				actionBar.setTitle(getString(R.string.search) + " '" + searchKeyword + "'");
			}

			loadData();
		}
	}


	private void setDailyAlert()
	{
		if (C.ISPRO)
		{
			// The preference defaults to true; when it is off, any existing alarm is cancelled.
			boolean enableAlerts = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(PrefData.PREF_ENABLE_DAILY_ALERTS, true);
			if (!enableAlerts)
			{
				cancelDailyAlerts();
			}
			else
			{
				Intent alertIntent = new Intent(this, AlertReceiver.class);
				// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so alarmUp is
				// true in that case only; an existing alarm is left as it is.
				boolean alarmUp = (PendingIntent.getBroadcast(this, 0, alertIntent, PendingIntent.FLAG_NO_CREATE) == null);
				if (alarmUp)
				{
					AlarmManager alertManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					PendingIntent alertPendingIntent = PendingIntent.getBroadcast(this, 0, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					// The first trigger is 00:00:05 local time on the next day. Called at 14:30 on
					// one day, adding a day and setting hour and minute to zero gives five seconds
					// past midnight the following day. It then repeats every INTERVAL_DAY and
					// wakes the device.
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 1);
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 5);

					alertManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alertPendingIntent);
				}
			}
		}
	}


	private void cancelDailyAlerts()
	{
		Intent alertIntent = new Intent(this, AlertReceiver.class);
		// When FLAG_NO_CREATE finds no matching PendingIntent there is nothing to cancel.
		boolean alarmUp = (PendingIntent.getBroadcast(this, 0, alertIntent, PendingIntent.FLAG_NO_CREATE) != null);
		if (alarmUp)
		{
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// This returns a PendingIntent for the same intent, which AlarmManager.cancel matches
			// against the scheduled alarm.
			PendingIntent alertPendingIntent = PendingIntent.getBroadcast(this, 0, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(alertPendingIntent);
			// Without this the PendingIntent outlives the alarm, and setDailyAlert would take the
			// alarm for set and never schedule it again.
			alertPendingIntent.cancel();
		}
	}


	private void setupAd()
	{
		// With C.ISPRO set, the ad area is hidden and neither ad is created, so adView and
		// mInterstitialAd stay null.
		if (C.ISPRO)
		{
			findViewById(R.id.adLayout).setVisibility(View.GONE);
		}
		else
		{
			// Failures while setting up the banner are ignored so the screen still opens; the
			// interstitial is set up either way.
			try
			{
				MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000" );
				adView = findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
			catch (Exception e)
			{
				//
			}
			setupInterstitialAd();
		}
	}


	private void setupInterstitialAd()
	{
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(adID);
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
		// Closing an interstitial requests the next one so a later showInterstitialAd has one
		// ready; the other callbacks do nothing.
		mInterstitialAd.setAdListener(new AdListener()
		{
			public void onAdLoaded()
			{
				//
			}


			public void onAdFailedToLoad(int errorCode)
			{
				//
			}


			public void onAdOpened()
			{
				//
			}


			public void onAdLeftApplication()
			{
				//
			}


			public void onAdClosed()
			{
				mInterstitialAd.loadAd(new AdRequest.Builder().build());
			}
		});
	}


	private void showInterstitialAd()
	{
		// Shown only once an ad has finished loading; otherwise the call does nothing.
		if (mInterstitialAd.isLoaded())
		{
			mInterstitialAd.show();
		}
	}


	private class AppsListAdapter extends ArrayAdapter<AppsList>
	{
		private AppsListAdapter()
		{
			// Backed by appsList itself, so rows appended by loadItems appear after
			// notifyDataSetChanged.
			super(MainActivity.this, R.layout.layout_app_list, appsList);
		}


		@Override
		public @NonNull
		View getView(int position, View view, @NonNull ViewGroup parent)
		{
			View itemView = view;
			if (itemView == null)
			{
				// Rows are recycled, so every branch below sets the status image color and the
				// status visibility again instead of relying on the inflated defaults.
				itemView = getLayoutInflater().inflate(R.layout.layout_app_list, parent, false);
			}
			// The status text starts as expired, and the date check below then replaces or hides
			// it.
			AppsList currentItem = appsList.get(position);
			((TextView) itemView.findViewById(R.id.appName)).setText(currentItem.getAppName());
			((TextView) itemView.findViewById(R.id.appVersion)).setText(currentItem.getAppVersion() + " " + currentItem.getAppVersionType());
			((TextView) itemView.findViewById(R.id.appVendorName)).setText(currentItem.getAppVendor());
			((TextView) itemView.findViewById(R.id.appStatus)).setText(R.string.status_expired);
			// Dates strictly between C.getDate(0) and C.getDate(C.expiringDatePeriod) show as
			// expiring, and dates before C.getDate(0) as expired. The rest, including one equal to
			// either bound, show as good with the status text hidden.
			if (currentItem.getExpDate() != null && !currentItem.getExpDate().equals(""))
			{
				Date appDate = currentItem.getExpDate();
				// Expiring within the next 60 days
				if (appDate.after(C.getDate(0)) && appDate.before(C.getDate(C.expiringDatePeriod)))
				{
					itemView.findViewById(R.id.appStatusImage).setBackgroundColor(getResources().getColor(R.color.status_expiring));
					((TextView) itemView.findViewById(R.id.appStatus)).setText(R.string.status_expiring);
					((TextView) itemView.findViewById(R.id.appStatus)).setTextColor(getResources().getColor(R.color.status_expiring));
					itemView.findViewById(R.id.appStatus).setVisibility(View.VISIBLE);
				}
				else if (appDate.before(C.getDate(0)))
				{
					itemView.findViewById(R.id.appStatusImage).setBackgroundColor(getResources().getColor(R.color.status_expired));
					((TextView) itemView.findViewById(R.id.appStatus)).setText(R.string.status_expired);
					((TextView) itemView.findViewById(R.id.appStatus)).setTextColor(getResources().getColor(R.color.status_expired));
					itemView.findViewById(R.id.appStatus).setVisibility(View.VISIBLE);
				}
				else
				{
					itemView.findViewById(R.id.appStatusImage).setBackgroundColor(getResources().getColor(R.color.status_good));
					itemView.findViewById(R.id.appStatus).setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				itemView.findViewById(R.id.appStatusImage).setBackgroundColor(getResources().getColor(R.color.status_good));
				itemView.findViewById(R.id.appStatus).setVisibility(View.INVISIBLE);
			}
			return itemView;
		}
	}

	private class GroupListAdapter extends ArrayAdapter<GroupList>
	{
		public GroupListAdapter()
		{
			super(MainActivity.this, R.layout.layout_group_list, groupList);
		}


		public @NonNull
		View getView(int position, View view, @NonNull ViewGroup parent)
		{
			View itemView = view;
			if (itemView == null)
			{
				itemView = getLayoutInflater().inflate(R.layout.layout_group_list, parent, false);
			}
			// The count below is prefixed with an empty string to make it a String; setText with a
			// bare int would look it up as a string resource ID.
			GroupList currentItem = groupList.get(position);
			((TextView) itemView.findViewById(R.id.groupName)).setText(currentItem.getGroupName());
			((TextView) itemView.findViewById(R.id.groupNoOfApps)).setText("" + currentItem.getNoOfApps());
			return itemView;
		}
	}

	private class NavListAdapter extends ArrayAdapter<NavList>
	{
		public NavListAdapter()
		{
			super(MainActivity.this, R.layout.layout_nav_menu_list, navList);
		}


		public @NonNull
		View getView(int position, View view, @NonNull ViewGroup parent)
		{
			View itemView = view;
			if (itemView == null)
			{
				itemView = getLayoutInflater().inflate(R.layout.layout_nav_menu_list, parent, false);
			}
			// NavList holds resource IDs, which are turned here into the label string and the icon
			// drawable.
			NavList currentItem = navList.get(position);
			((TextView) itemView.findViewById(R.id.navText)).setText(getString(currentItem.getNavText()));
			((ImageView) itemView.findViewById(R.id.navImage)).setImageDrawable(getResources().getDrawable(currentItem.getNavImage()));
			return itemView;
		}
	}

}
