/*
 * Base of the Robolectric tests. AsyncTasks go to a paused executor, so background work runs only
 * when settle runs it. Each helper that starts a screen, clicks or answers a dialog settles
 * afterwards, so assertions see the finished state. Other helpers set and read the default shared
 * preferences, start a local stub server process or copy a sample storage folder, and replay touch
 * events for swipes.
 */
package com.altebex.samwaitersung;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared steps of the app's tests: tasks run on demand, screens started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppBase {
	static final String STUBS = "stubs";
	PausedExecutorService tasks = new PausedExecutorService();
	/**
	 * Set only by startServer; stopServer destroys it after each test.
	 */
	Process server;
	String host;

	@Before
	public void runTasksOnDemand() {
		// Has to happen before any activity starts a task, hence @Before.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	@After
	public void stopServer() {
		if (server != null) server.destroy();
	}

	/** Runs the background tasks and the main looper until both are idle. */
	void settle() {
		// A finished task posts onPostExecute to the main looper, which can start new tasks, so
		// idling and running alternate until runAll finds nothing; the last idle runs what the
		// final batch posted.
		do {
			shadowOf(getMainLooper()).idle();
		} while (tasks.runAll() > 0);
		shadowOf(getMainLooper()).idle();
	}

	static void prefs(String... keyValues) {
		android.content.SharedPreferences.Editor e = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Keys and values alternate, e.g. prefs("sdkarta", "1") sets one key, so the count has to
		// be even.
		for (int i = 0; i < keyValues.length; i += 2) e.putString(keyValues[i], keyValues[i + 1]);
		// commit writes at once, so the next read sees the values.
		e.commit();
	}

	static String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString(key, null);
	}

	<T extends Activity> T start(Class<T> c, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		// Extras alternate key and value as in prefs, all as strings.
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		return start(i);
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T start(Intent i) {
		try {
			// The class comes from the intent's component, so follow can start whatever screen the
			// app asked for.
			Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
			T a = Robolectric.buildActivity(c, i).setup().get();
			settle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen the app started last, or null. */
	static Intent started() {
		// Each call takes the next started intent from the queue, so a second call returns the
		// following one, or null once all are read.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the screen the app asked for last, as Android would. */
	<T extends Activity> T follow() {
		return start(started());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	void answer(int button) {
		dialog().getButton(button).performClick();
		settle();
	}

	static String title(AlertDialog d) {
		return shadowOf(d).getTitle().toString();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Starts stubs/PinklServer.java on a free port and points the app at it. */
	void startServer() throws Exception {
		int port;
		// Port 0 asks the system for a free port; this socket closes before the server binds it.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Runs the stub source file with the port and the data folder; its output goes to
		// target/server.log.
		server = new ProcessBuilder("java", STUBS + "/PinklServer.java", "" + port,
				STUBS + "/altebex").redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
		host = "127.0.0.1:" + port;
		// Waits up to 300 tries of 100 ms, about 30 s, until a connection succeeds; it carries on
		// without error if none does.
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
		// sdkarta 0 selects the server screens, as MainScreenTest shows, and servername points
		// them at the stub.
		prefs("sdkarta", "0", "servername", host);
	}

	/** Calls the server directly, to prepare its data. */
	String call(String script, String query) throws Exception {
		try (InputStream in = new URL("http://" + host + "/androidpinkl/" + script + ".php?" + query)
				.openStream()) {
			// The \A delimiter makes next return the whole body as one token.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** Copies the sample card stubs/altebex to external storage, as on a phone. */
	static File card() throws Exception {
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), "altebex");
		Path from = Path.of(STUBS, "altebex");
		try (java.util.stream.Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				// The relative part goes through toString so it resolves under the storage
				// folder's own path type.
				Path to = dir.toPath().resolve(from.relativize(p).toString());
				// Files.walk yields a folder before its contents, so each folder exists before its
				// files are copied.
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to);
			}
		}
		prefs("sdkarta", "1");
		return dir;
	}

	void swipe(Activity a, float dx, float dy) {
		long t = android.os.SystemClock.uptimeMillis();
		// Down at 300,300, a move halfway and up at the target 40 ms later; e.g. dx -200 covers
		// 200 px in 40 ms, beyond SimpleGestureFilter's 100 px and 100 px/s minimums, and reads as
		// a left swipe.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
		settle();
	}

	/** The picture an ImageView shows. */
	static android.graphics.Bitmap picture(Activity a, int id) {
		return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) a
				.findViewById(id)).getDrawable()).getBitmap();
	}

	/** Long-presses row pos of a list and picks item of its context menu. */
	void contextMenu(android.widget.ListView list, int pos, int item) {
		// getChildAt counts the rows currently laid out, so pos is a position among the rows on
		// screen.
		list.getChildAt(pos).performLongClick();
		// The context menu is read as the latest alert dialog and its item is clicked.
		shadowOf(dialog()).clickOnItem(item);
		settle();
	}

	static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}
}
