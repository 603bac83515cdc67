package com.netease.pris.hd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.pris.hd.activity.WelcomeActivity;
import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;
import com.netease.util.MessageQueue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The start command: runs the app from its manifest on a tablet-sized screen with the stand-in
 * servers up, follows each screen the app starts, prints the text it shows and saves a
 * screenshot of each under target/screens. Run it with: mvn -q test -Dtest=AppTour
 * (or as a plain program: see main).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(AppTour.class).wasSuccessful() ? 0 : 1);
	}

	static HttpStandIn server;

	/** The servers are up, and the proxy setting points at them, before the app starts. */
	@BeforeClass
	public static void startServers() throws Exception {
		server = ContentStandIn.start();
	}

	@Test
	public void tour() throws Exception {
		// a tablet's storage, internal and card: 16 GB of 4 KB blocks, 8 GB free (the cache checks it)
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 22, 1 << 21, 1 << 21);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 22, 1 << 21, 1 << 21);
		try {
			Activity screen = show(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			for (int i = 0; i < 5 && screen != null; i++) {
				Intent next = shadowOf(screen).getNextStartedActivity();
				if (next == null) {
					View slide = screen.findViewById(R.id.imageView_cover_slide);
					if (slide != null) {
						slide.performClick();
						next = shadowOf(screen).getNextStartedActivity();
					}
				}
				if (next == null) {
					screen.onBackPressed();
					shadowOf(Looper.getMainLooper()).idle();
					next = shadowOf(screen).getNextStartedActivity();
				}
				if (next == null) {
					break;
				}
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class);
				screen = show(Robolectric.buildActivity(type, next).setup().get());
				ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			}
			// the desk's requests end, and their replies are handled, before the servers close
			for (int i = 0; i < 200 && !(requestsEnded() && shadowOf(Looper.getMainLooper()).isIdle()); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
		} finally {
			server.close();
		}
	}

	/**
	 * No thread that the app started runs its code or has a task in hand: its request workers wait
	 * on their queues, its task pools wait for a task. The stand-ins' threads and this one don't count.
	 */
	static boolean requestsEnded() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			Thread.State state = thread.getKey().getState();
			boolean waits = state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING;
			boolean ours = thread.getKey().getThreadGroup() == Thread.currentThread().getThreadGroup()
					&& thread.getKey() != Thread.currentThread();
			for (StackTraceElement frame : thread.getValue()) {
				String name = frame.getClassName();
				if (name.startsWith(HttpStandIn.class.getPackage().getName())) {
					ours = false;
					break;
				}
				if (name.startsWith("com.netease.")) {
					waits &= name.equals(MessageQueue.class.getName()) && frame.getMethodName().equals("take");
					break;
				}
			}
			if (ours && !waits) {
				return false;
			}
		}
		return true;
	}

	static Activity show(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   screenshot: " + file.getPath());
		return activity;
	}

	static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
