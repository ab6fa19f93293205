/*
 * Stand-in for the missing de.belrovo.polish framework: the Activity hosting the one
 * MIDlet of the process. The MIDlet class is named by the activity's manifest entry
 * <meta-data android:name="midlet" android:value="..."/>; it is made once per
 * application and kept. onResume calls startApp, onPause pauseApp, onDestroy
 * destroyApp(true), all on the main thread. The options menu lists the current
 * screen's commands.
 */
package de.belrovo.polish.android.midlet;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.jaltalor.soda.client.android.AndroidActivityListener;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Display;
import de.belrovo.polish.ui.Displayable;

import java.util.Vector;

public class MidletBridge extends Activity {
	/** The activity last created. */
	public static MidletBridge instance;
	private static MIDlet midlet;
	private static Application midletApplication;

	private FrameLayout customLayout;
	private final Vector activityListeners = new Vector();
	private boolean showOptionsMenu = true;
	private Displayable menuScreen;
	private Command[] menuCommands;

	public static MidletBridge getInstance() {
		return instance;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		customLayout = new FrameLayout(this);
		setContentView(customLayout);
		if (midlet == null || midletApplication != getApplication()) {
			try {
				ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
				midlet = (MIDlet) Class.forName(info.metaData.getString("midlet")).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new RuntimeException("Cannot create the MIDlet named by the meta-data \"midlet\"", e);
			}
			midletApplication = getApplication();
		}
		midlet.bridge = this;
	}

	protected void onResume() {
		super.onResume();
		instance = this;
		midlet.bridge = this;
		try {
			midlet.startApp();
		} catch (MIDletStateChangeException e) {
			finish();
		}
	}

	protected void onPause() {
		super.onPause();
		midlet.pauseApp();
	}

	protected void onDestroy() {
		super.onDestroy();
		try {
			midlet.destroyApp(true);
		} catch (MIDletStateChangeException e) {
		}
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/** The layer that native views are added to, above the screen. */
	public FrameLayout getCustomLayout() {
		return customLayout;
	}

	public void addActivityListener(AndroidActivityListener listener) {
		if (!activityListeners.contains(listener)) {
			activityListeners.addElement(listener);
		}
	}

	public void removeActivityListner(AndroidActivityListener listener) {
		activityListeners.removeElement(listener);
	}

	/** Hands the result to every listener (over a copy: they may unregister meanwhile). */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Object[] listeners = activityListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((AndroidActivityListener) listeners[i]).onActivityResult(requestCode, resultCode, data);
		}
	}

	public void showSoftKeyboard() {
		runOnUiThread(new Runnable() {
			public void run() {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
	}

	/** Battery charge in percent, -1 when unknown. */
	public int getBatteryLevel() {
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return -1;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
	}

	/** Shows or hides the menu; it is remade from the current screen's commands. */
	public void setShowOptionsMenu(boolean show) {
		showOptionsMenu = show;
		runOnUiThread(new Runnable() {
			public void run() {
				invalidateOptionsMenu();
			}
		});
	}

	/** Lists the current screen's commands, less those marked DoNotShowOnMenu. */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		menuScreen = Display.getInstance().getCurrent();
		menuCommands = menuScreen == null ? null : menuScreen.getCommands();
		for (int i = 0; menuCommands != null && i < menuCommands.length; i++) {
			if (!menuCommands[i].DoNotShowOnMenu) {
				menu.add(Menu.NONE, i, i, menuCommands[i].getLabel());
			}
		}
		return showOptionsMenu && menu.size() > 0;
	}

	/** Delivers the picked command to the listener of the screen the menu was made for. */
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (menuCommands == null || i < 0 || i >= menuCommands.length) {
			return false;
		}
		CommandListener listener = menuScreen.getCommandListener();
		if (listener != null) {
			listener.commandAction(menuCommands[i], menuScreen);
		}
		return true;
	}
}
