/*
 * Hosts the remote-control screen. It binds to NBClientService, loads saved computers from a
 * private text file, and shows one content fragment at a time in fragment_container. Menu items
 * and dialog callbacks become loader requests whose ids are NBDataLoader commands. onCreateLoader
 * gives each loader the bound service, and onLoadFinished reacts by id and destroys the loader so
 * the same id can run again. A successful connect is passed to every registered connectListener
 * and, in portrait, fetches the group tree that fills the navigation drawer.
 */
package com.quabedor.nbremote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.quabedor.nbremote.Quabedor.Remote.Library.GogTree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public class Main extends FragmentActivity implements AddComputerDialog.addComputerDialogListener, ConnectDialog.connectDialogListener,
												Dashboard.dashboardCommunicator, ExpandableListView.OnChildClickListener,
												Status.statusListener, Downloads.downloadsListener,
												WishList.wishListListener, connectListener, QuabedorFiles.filesListListener,
												LoaderManager.LoaderCallbacks<Object> {
	private ServiceConnection nbConnection;
	/**
	 * Guards disconnect, reconnect, testConnection and onDestroy, because clientService stays null
	 * until the asynchronous bind completes.
	 */
	private boolean nbBound = false;
	protected NBClientService clientService;
	private DrawerLayout drawerLayout;
	private ExpandableListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Fragments told of a successful connect. Entries may be null, and onConnect skips them.
	 */
	private ArrayList<connectListener> listeners = new ArrayList<connectListener>();
	/**
	 * Saved computers, one per line of storageFileName, offered to ConnectDialog when connecting.
	 */
	private ArrayList<Computer> computers = new ArrayList<Computer>();
	private DashAdapter adapter;
	/**
	 * Last group tree loaded for the drawer, read by GroupList pages when a group-1 child is
	 * clicked. It stays null until the first portrait connect finishes loading.
	 */
	private GogTree gogTree;
	/**
	 * The fragment shown in fragment_container. onBackPressed and the status toggles cast it to a
	 * concrete type.
	 */
	private Fragment currentFragment;
	private boolean isLandscape;

	private final String storageFileName = "Computers.txt"; 

	public Main() {
		// The binder is cast to NBClientService.nbBinder, so this connection works only with that
		// service's local binder.
		nbConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				NBClientService.nbBinder binder = (NBClientService.nbBinder) service;
				clientService = binder.getService();
				Log.d("Main", "Service Bound");
				nbBound = true;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				nbBound = false;				
			}
		};		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The orientation at creation fixes the layout and which
		// listeners get registered.
		isLandscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		// Binding runs on a separate thread. Until onServiceConnected fires, clientService is null
		// and nbBound is false, so callers check nbBound first.
		final Intent intent = new Intent(this, NBClientService.class);
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					getApplicationContext().bindService(intent, nbConnection, Context.BIND_AUTO_CREATE);
				}
				catch (NullPointerException npe) {
					Log.d("Main", "Application Context is null, service not created");
				}
			}
		};
		t.start();

		if (isLandscape) setContentView(R.layout.activity_main);
		else setContentView(R.layout.activity_main_port);
		
		if (findViewById(R.id.fragment_container) != null) {
			// On recreation the fragment manager restores the existing fragments, so Status
			// replaces them rather than stacking on them.
			if (isLandscape) {
				Status statusFragment = new Status();
				statusFragment.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, statusFragment).commit();

				// findFragmentById returns null when no dashboardFragment is present, and
				// onConnect skips null listeners.
				listeners.add((Dashboard) getSupportFragmentManager().findFragmentById(R.id.dashboardFragment));
				listeners.add(statusFragment);
				currentFragment = statusFragment;					
			}
			else {
				Status statusFragment = new Status();
				statusFragment.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, statusFragment).commit();

				listeners.add(statusFragment);
				currentFragment = statusFragment;	
				
				drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
				// While the drawer is open the toggle shows the drawer_open title, and on close it
				// restores the title saved when it opened.
				drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, /* drawer_image_res_id */
						R.drawable.ic_drawer, /* open_drawer_description for accessibility */
						R.string.drawer_open, /* close_drawer_description for accessibility */
						R.string.drawer_closed) {
					private CharSequence prevTitle = "NBRemote";

					@Override
					public void onDrawerClosed(View drawerView) {
						getActionBar().setTitle(prevTitle);
					}

					@Override
					public void onDrawerOpened(View drawerView) {
						prevTitle = getActionBar().getTitle();
						getActionBar().setTitle(R.string.drawer_open);
					}					
				};
				drawerLayout.setDrawerListener(drawerToggle);

				drawerList = (ExpandableListView) findViewById(R.id.dashboard_drawer_items);

				// The drawer starts from a fresh DashboardData. onGogsLoad swaps in a new adapter
				// once the group tree arrives.
				adapter = new DashAdapter (
						new DashboardData(), this);
				drawerList.setAdapter(adapter);			
				drawerList.setOnChildClickListener(new DrawerChildClickListener());

				// Home-as-up and the home button are enabled only on API levels above 8.
				if (Build.VERSION.SDK_INT > 8) {
					getActionBar().setDisplayHomeAsUpEnabled(true);
					getActionBar().setHomeButtonEnabled(true);
				}
			}
		}

		// Each line of the file goes to the Computer(String) constructor, matching the store()
		// lines written in onAddComputerDialogPositiveClick. A missing file leaves the list empty.
		try {
			FileInputStream fis = openFileInput(storageFileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			while (reader.ready()) {
				computers.add(new Computer(reader.readLine()));
			}
			reader.close();
			fis.close();
		} catch (FileNotFoundException e) {

		} catch (IOException e) {
			Log.d("Main", "IOException during file reading: " + e.toString());
		}

		// Locking to the sensor variant of the creation orientation keeps the layout and listener
		// setup chosen above valid.
		if (isLandscape) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// drawerToggle exists only in portrait, which is why this method and the next two check
		// for null.
		if (drawerToggle != null)
			drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (drawerToggle != null)
			drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// Disconnect is queued as loader 23 before the service is torn down directly and unbound.
		if (nbBound) {
			disconnect();
			// The service is still used here, so this must come before unbinding.
			clientService.onDestroy();
			getApplicationContext().unbindService(nbConnection);
			nbBound = false;
		}
		Log.d("Main", "Successfully stopped");
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle handles the item first, so the home icon opens or closes the drawer.
		if (drawerToggle != null) {
			if (drawerToggle.onOptionsItemSelected(item))
				return true;
		}

		switch (item.getItemId()) {
		case R.id.menu_filters:
			dcSwapFragment(new Filters(), new Bundle());
			break;
		case R.id.menu_about:
			openAboutDialog();
			break;
		case R.id.menu_connect:
			openConnectDialog();
			break;
		case R.id.menu_add_computer:
			openAddComputerDialog();
			break;
		case R.id.menu_disconnect:
			disconnect();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Each detail fragment type is tried in turn by casting. A failed cast falls through to
		// the next type, and default back handling runs only when none match. With no current
		// fragment, the press does nothing.
		if (currentFragment != null) {
			try {
				((DownloadDetails) currentFragment).onBackPressed();
			}
			catch (ClassCastException ce) {
				try {
					((FileSetDetails) currentFragment).onBackPressed();
				}
				catch (ClassCastException ce2) {
					try {
						((WishListDetails) currentFragment).onBackPressed();
					}
					catch (ClassCastException ce3) {
						try {
							((SearchDetails) currentFragment).onBackPressed();
						}
						catch (ClassCastException ce4) {
							try {
								((GroupSetDetails) currentFragment).onBackPressed();
							}
							catch (ClassCastException ce5) {
								super.onBackPressed();
							}
						}
					}	
				}
			}
		}
	}

	public void openAddComputerDialog() {
		DialogFragment dialog = new AddComputerDialog();
		dialog.show(getSupportFragmentManager(), "addComputerDialog");
	}

	public void openConnectDialog() {
		// The dialog is given the saved computers list to choose from.
		DialogFragment dialog = new ConnectDialog(computers);
		dialog.show(getSupportFragmentManager(), "connectDialog");
	}

	public void openAboutDialog() {
		DialogFragment dialog = new AboutDialog();
		dialog.show(getSupportFragmentManager(), "aboutDialog");
	}

	public void testConnection() {
		if (nbBound) {
			Toast.makeText(this, clientService.nbTestConnection() ? "Connected" : "Disconnected", Toast.LENGTH_SHORT).show();
		}
	}

	public void disconnect() {
		if (nbBound) {
			// initLoader reuses an existing loader with the same id. For that reason
			// onLoadFinished destroys each command loader, so the next request runs again.
			getSupportLoaderManager().initLoader(NBDataLoader.DISCONNECT, new Bundle(), this);
		}
	}

	public void reconnect() {
		if (nbBound) {
			getSupportLoaderManager().initLoader(NBDataLoader.RECONNECT, new Bundle(), this);
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// The loader id doubles as the command, and args carry its parameters, such as the
		// computer bundle for CONNECT.
		NBDataLoader loader = new NBDataLoader(this);
		loader.setCommand(id);
		loader.setService(clientService);
		loader.setArgs(args);
		Log.d("Main", "Loader created, id: " + id);

		return loader;	
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		Log.d("Main", "Load Finished, id: " + loader.getId());
		switch (loader.getId()) {
		case NBDataLoader.LIST_GOGS_WITH_CHILDREN: // group tree for the drawer
			onGogsLoad((GogTree) data);
			getSupportLoaderManager().destroyLoader(loader.getId());
			break;
		case NBDataLoader.CONNECT:
			// nbTestConnection is queried once for the message and again to decide whether to
			// notify listeners.
			Toast.makeText(this, clientService.nbTestConnection() ? "Connected" : "Connection failed", Toast.LENGTH_SHORT).show();
			if (clientService.nbTestConnection()) {
				onConnect();
			}
			getSupportLoaderManager().destroyLoader(loader.getId());
			break;
		case NBDataLoader.RECONNECT:
			if (clientService.nbTestConnection())
				onConnect();
			getSupportLoaderManager().destroyLoader(loader.getId());
			break;
		case NBDataLoader.DISCONNECT:
			getSupportLoaderManager().destroyLoader(loader.getId());
			break;
		default:
			Log.d("Main", "Bad Loader ID");
			getSupportLoaderManager().destroyLoader(loader.getId());
		}
	}

	@Override
	public void onAddComputerDialogPositiveClick(String alias, String ip, String pass, int port) {
		// Requires the service to be bound, because clientService is used here without the nbBound
		// check.
		clientService.setListener(this);
		computers.add(new Computer(alias, ip, port, pass));
		try {
			// The file is deleted and rewritten from the whole list, one store() line per
			// computer, so a later onCreate reads back every saved entry.
			File file = new File(this.getFilesDir(), storageFileName);
			file.delete();
			FileOutputStream fOS = this.openFileOutput(storageFileName, MODE_PRIVATE);
			Iterator<Computer> i = computers.iterator();
			while (i.hasNext()) {
				Computer c = i.next();
				String s = c.store() + "\n";
				fOS.write(s.getBytes());
			}
			fOS.close();
		} catch (FileNotFoundException e) {
			Log.d("Main", "Computer file not found... was it deleted during runtime?");
		} catch (IOException e) {
			Log.d("Main", "IOException during file writing: " + e.toString());
		}
	}

	@Override
	public void onConnectDialogPositiveClick(Computer c) {
		// The computer's bundle becomes the loader args, and the result arrives in onLoadFinished
		// under CONNECT.
		getSupportLoaderManager().initLoader(NBDataLoader.CONNECT, c.getBundle(), this);
	}

	@Override
	public boolean onChildClick(ExpandableListView eView, View view, int groupPosition,
			int childPosition, long id) {
		// Only reports the raw positions; drawer navigation goes through DrawerChildClickListener
		// instead.
		Toast.makeText(this, groupPosition + ", " + childPosition + ", " + id + " clicked", Toast.LENGTH_LONG).show();
		return true;
	}

	@Override
	public void dcSwapFragment(Fragment newFragment, Bundle args) {
		Log.d("Main", "Swapping fragment");
		newFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, newFragment).commit();
		// The replaced fragment is detached, so it no longer hears of connects.
		listeners.remove(currentFragment);
		currentFragment = newFragment;
		// Fragments that do not implement connectListener are simply not registered.
		try {
			listeners.add((connectListener) newFragment);
		} catch (ClassCastException e) {
			Log.d("Main", "newFragment not a connect listener.");
		}
	}

	@Override
	public boolean dcIsConnected() {
		// A null clientService means the bind has not completed, which counts as disconnected.
		if (clientService == null) return false;
		else if (clientService.nbTestConnection()) return true;
		else return false;
	}

	@Override
	public void onConnect() {
		// Null entries, such as a missing dashboard fragment, are skipped.
		Iterator<connectListener> i = listeners.iterator();
		while (i.hasNext()) {
			connectListener l = i.next();
			if (l != null) l.onConnect();
		}
		// Only portrait has a drawer, so the group tree is fetched there alone.
		if (!isLandscape)
			getSupportLoaderManager().initLoader(NBDataLoader.LIST_GOGS_WITH_CHILDREN, new Bundle(), this);
	}

	/**
	 * Replaces the drawer adapter with one built from the loaded tree and keeps the tree for later
	 * GroupList pages.
	 */
	private void onGogsLoad(GogTree tree) {
		DashboardData dd = new DashboardData();
		dd.setGogGroupItems(tree);
		adapter = new DashAdapter(dd, this);
		drawerList.setAdapter(adapter);
		gogTree = tree;
	}
	
	/**
	 * Valid only while a Status fragment is current; any other fragment makes the cast throw
	 * ClassCastException.
	 */
	@Override
	public void statusBwlToggle(View view) {
		((Status) currentFragment).bwlToggle();
	}

	/**
	 * Carries the same Status-only precondition as statusBwlToggle.
	 */
	@Override
	public void statusPauseToggle(View view) {
		((Status) currentFragment).pauseToggle();
	}

	/**
	 * Handles child clicks in the navigation drawer.
	 */
	private class DrawerChildClickListener implements ExpandableListView.OnChildClickListener {

		/**
		 * Positions follow the fixed drawer layout. In group 0, children 0, 1 and 2 are Status,
		 * Downloads and WishList. Each child of group 1 indexes into the group tree. Group 2 holds
		 * search, and group 3 holds Quabedor and local files.
		 */
		@Override
		public boolean onChildClick(ExpandableListView elv, View v, int groupPosition,
				int childPosition, long id) {	
			Log.d("Main", "Group " + groupPosition + ", Child " + childPosition + " clicked");
			if (groupPosition == 0 && childPosition == 0) {
				dcSwapFragment(new Status(), new Bundle());
			}
			if (groupPosition == 0 && childPosition == 1) {
				dcSwapFragment(new Downloads(), new Bundle());
			}
			if (groupPosition == 0 && childPosition == 2) {
				dcSwapFragment(new WishList(), new Bundle());
			}
			// Any child of group 1 opens a GroupList for that index, using gogTree, which is still
			// null before the first load.
			if (groupPosition == 1) {
				GroupList gList = new GroupList();
				gList.setId(childPosition);
				gList.setGogTree(gogTree);
				dcSwapFragment(gList, new Bundle());
			}
			if (groupPosition == 2 && childPosition == 0) {
				dcSwapFragment(new NBInternetSearch(), new Bundle());
			}
			if (groupPosition == 3 && childPosition == 0) {
				dcSwapFragment(new QuabedorFiles(), new Bundle());
			}
			if (groupPosition == 3 && childPosition == 1) {
				dcSwapFragment(new LocalFiles(), new Bundle());
			}
			// The drawer closes after every click, including positions that match no case.
			drawerLayout.closeDrawer(drawerList);
			return true;
		}

	}

	/**
	 * Pager adapter that supplies dashboard pages.
	 */
	private class SlideScreenPagerAdapter extends FragmentStatePagerAdapter {

		public SlideScreenPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Each page position maps straight to Dashboard.create, and getCount fixes the pager at
		 * two pages.
		 */
		@Override
		public Fragment getItem(int position) {
			return Dashboard.create(position);
		}

		@Override
		public int getCount() {
			return 2;
		}		
	}
}
