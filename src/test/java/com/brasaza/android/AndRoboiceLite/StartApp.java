/*
 * Launches whichever activity the manifest marks as the launcher, under Robolectric, and returns
 * its controller after setup; AppTest.start gets Main this way. Its own test prints the window's
 * view tree, one line per view indented by depth, with any TextView's text in quotes. It then
 * draws the decor view into a PNG.
 */
package com.brasaza.android.AndRoboiceLite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a user does, under Robolectric: the activity of the manifest's launcher
 * intent. Prints what its screen shows and draws it to target/main-screen.png.
 * Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// The intent comes from the package manager for this package, so no activity class is
		// named here.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start, postCreate, resume and visible, so the activity returned is on
		// screen.
		return Robolectric.buildActivity(main, intent).setup();
	}

	@Test
	public void start() throws Exception {
		View screen = launch().get().getWindow().getDecorView();
		print(screen, "");
		// The bitmap takes the size of the laid-out decor view. PNG ignores the quality argument
		// of 100.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream fails if target does
		// not exist.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view, String indent) {
		// Views that are not TextViews get no quoted part.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		// The walk is depth-first, with two more spaces of indent per level.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
