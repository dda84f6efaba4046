/*
 * Tests the main screen in both storage modes: its title and connection text, which screens its
 * buttons and options menu start, and whether it sets the repeating alarm. The menu depends on the
 * druhid preference and is checked twice with different values. The alarm test runs against the
 * stub server: it saves and orders three baskets through call, fires the alarm's PendingIntent,
 * follows the screens it starts and checks the vyhra preference and the notifications for two
 * users.
 */
package com.altebex.samwaitersung;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.EditTextPreference;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

public class MainScreenTest extends AppBase {

	static Object service(String name) {
		return RuntimeEnvironment.getApplication().getSystemService(name);
	}

	static ShadowAlarmManager.ScheduledAlarm alarm() {
		return shadowOf((AlarmManager) service(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	/** Clicks button id and tells which screen it started. */
	String opens(MainScreenActivity a, int id) {
		click(a, id);
		return started().getComponent().getShortClassName();
	}

	/** Checks that the options menu holds the items of these screens, in this order. */
	void menu(MainScreenActivity a, Class<?>... screens) {
		Menu menu = new RoboMenu(a);
		// Fills a RoboMenu by calling the menu methods directly instead of showing the menu.
		a.onCreateOptionsMenu(menu);
		assertEquals(screens.length, menu.size());
		for (int i = 0; i < screens.length; i++) {
			a.onOptionsItemSelected(menu.getItem(i));
			// The item at each index must start the screen at the same index.
			assertEquals(screens[i].getName(), started().getComponent().getClassName());
		}
	}

	@Test
	public void webModeShowsTheServerStartsItsScreensAndSetsTheAlarm() throws Exception {
		// druhid 1 gives three menu items, while 99 below gives five.
		prefs("sdkarta", "0", "servername", "pinkl.local:8080", "druhid", "1");
		MainScreenActivity a = start(MainScreenActivity.class);
		assertEquals(str(R.string.app_name), a.getTitle());
		assertEquals("Pripojenie k pinkl.local:8080", text(a, R.id.inputOrder));
		assertEquals(".VyberKatActivity", opens(a, R.id.btnVyberTov));
		assertEquals(".MojKosikActivity", opens(a, R.id.btnVybranyTov));
		assertEquals(".NewObjActivity", opens(a, R.id.btnNewObj));
		assertEquals(".VladciActivity", opens(a, R.id.btnmojeObj));
		ShadowAlarmManager.ScheduledAlarm alarm = alarm();
		// 600000 ms is ten minutes.
		assertEquals(600000, alarm.interval);
		menu(a, SettingsActivity.class, Pripojv2Activity.class, VyhryActivity.class);
		// The menu is built again on each call, so the new druhid shows without restarting the
		// screen.
		prefs("druhid", "99");
		menu(a, SettingsActivity.class, Pripojv2Activity.class, AllProductsActivity.class,
				NewProductv2Activity.class, VyhryActivity.class);
		// the settings changed: still one win check per alarm
		alarm.operation.send();
		settle();
		assertEquals(".AkaVyhraActivity", started().getComponent().getShortClassName());
		// Exactly one screen was started by the alarm.
		assertNull(started());
	}

	@Test
	public void offlineOrGuestSetsNoAlarm() {
		prefs("sdkarta", "0", "druhid", "0");
		start(MainScreenActivity.class);
		assertNull(alarm());
		prefs("druhid", "1");
		// With no active network the screen shows the niejeinternet dialog.
		shadowOf((ConnectivityManager) service(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start(MainScreenActivity.class);
		assertEquals(str(R.string.niejeinternet), title(dialog()));
		assertNull(alarm());
	}

	@Test
	public void sdModeShowsLocalDataAndStartsTheSdScreens() {
		prefs("sdkarta", "1", "druhid", "99");
		MainScreenActivity a = start(MainScreenActivity.class);
		assertEquals(str(R.string.app_namesd), a.getTitle());
		assertEquals(str(R.string.lokaldata), text(a, R.id.inputOrder));
		assertEquals(".VyberKatSDActivity", opens(a, R.id.btnVyberTov));
		assertEquals(".MojKosikSDActivity", opens(a, R.id.btnVybranyTov));
		assertEquals(".NewObjSDActivity", opens(a, R.id.btnNewObj));
		menu(a, SettingsActivity.class);
		assertNull(alarm());
	}

	@Test
	public void serverNameChangedInTheSettingsShowsOnTheMainScreen() {
		prefs("sdkarta", "0", "servername", "pinkl.local:8080");
		MainScreenActivity a = start(MainScreenActivity.class);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.preferences));
		SettingsActivity s = follow();
		((EditTextPreference) s.findPreference("servername")).setText("pinkl.local:9090");
		// Lets the change reach the main screen, which is still alive and must show the new name.
		settle();
		assertEquals("Pripojenie k pinkl.local:9090", text(a, R.id.inputOrder));
	}

	@Test
	public void alarmAsksForWinsAndNotifiesOnlyAWinner() throws Exception {
		startServer();
		// Three rounds of saving pid 1 for user 1 and ordering it at table 2.
		for (int i = 0; i < 3; i++) {
			call("uloz_tov", "pid=1&mnozstvo=1&userx=ID/1");
			call("objednaj_kosik", "stol=2&userx=Nick/jano/ID/1");
		}
		NotificationManager nm = (NotificationManager) service(Context.NOTIFICATION_SERVICE);
		// User 2 placed none of those orders, so no win is expected.
		prefs("druhid", "1", "userid", "2");
		start(MainScreenActivity.class);
		alarm().operation.send();
		settle();
		// Follows the screen the alarm started, then the screen that one starts.
		follow();
		assertEquals("0", pref("vyhra"));
		follow();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// User 1 placed the orders, so one notification and vyhra 1 are expected.
		prefs("userid", "1");
		start(AkaVyhraActivity.class);
		follow();
		assertEquals("1", pref("vyhra"));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}
}
