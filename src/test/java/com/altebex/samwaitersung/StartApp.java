package com.altebex.samwaitersung;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: starts the app as a phone would (README). -Dmode=web with -Dserver=host:port, or
 * -Dmode=sd with the sample card stubs/altebex; -Dsettings=druhid=99 sets settings first.
 * -Dtaps=btnVyberTov,row1,btnSave,back,yes taps views by id name, list rows (hold1 long-presses
 * one, item0 picks from its menu), the back key and dialog buttons; menu:vyhry picks a menu item
 * and inputConNick=jano types into a field. Each screen's title and texts are printed and drawn
 * to target/screen-N.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppBase {

	@Test
	public void run() throws Exception {
		if ("sd".equals(System.getProperty("mode"))) {
			card();
		} else {
			prefs("sdkarta", "0", "servername", System.getProperty("server", "127.0.0.1:8080"));
		}
		for (String kv : System.getProperty("settings", "").split(",")) {
			if (kv.contains("=")) {
				prefs(kv.split("=", 2)[0], kv.split("=", 2)[1]);
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		java.util.List<Activity> stack = new java.util.ArrayList<Activity>();
		Activity a = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		stack.add(a);
		show(a, 0);
		String[] taps = System.getProperty("taps", "").split(",");
		for (int n = 1; n <= taps.length && !taps[0].isEmpty(); n++) {
			String tap = taps[n - 1];
			if (tap.startsWith("row") || tap.startsWith("hold")) {
				android.widget.ListView list = a.findViewById(android.R.id.list);
				int pos = Integer.parseInt(tap.substring(tap.startsWith("row") ? 3 : 4));
				if (tap.startsWith("row")) {
					list.performItemClick(list.getChildAt(pos), pos, pos);
				} else {
					list.getChildAt(pos).performLongClick();
				}
			} else if (tap.startsWith("item")) {
				org.robolectric.Shadows.shadowOf(dialog()).clickOnItem(Integer.parseInt(tap.substring(4)));
			} else if (tap.contains("=")) {
				((TextView) a.findViewById(id(tap.split("=")[0]))).setText(tap.split("=")[1]);
			} else if (tap.startsWith("menu:")) {
				a.onOptionsItemSelected(new RoboMenuItem(id(tap.substring(5))));
			} else if (tap.equals("back")) {
				a.onBackPressed();
			} else if (tap.equals("yes") || tap.equals("ok")) {
				dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			} else {
				a.findViewById(id(tap)).performClick();
			}
			settle();
			// started screens go on top; finished ones give way to the screen below
			Intent next;
			while ((next = started()) != null) {
				stack.add(start(next));
			}
			while (stack.size() > 1 && stack.get(stack.size() - 1).isFinishing()) {
				stack.remove(stack.size() - 1);
			}
			a = stack.get(stack.size() - 1);
			show(a, n);
		}
	}

	static int id(String name) {
		Application app = RuntimeEnvironment.getApplication();
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	static void show(Activity a, int n) throws Exception {
		System.out.println("== screen " + n + ": " + a.getTitle());
		View root = a.getWindow().getDecorView();
		print(root);
		if (dialog() != null && dialog().isShowing()) {
			System.out.println("dialog: " + title(dialog()));
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/screen-" + n + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void print(View v) {
		if (!shown(v)) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
