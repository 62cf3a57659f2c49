package es.av.quizPlatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Plays the host's part for the start command and the tests: starts activities, drives the main
 * looper while the app's background tasks run, follows each activity the app starts, clicks what a
 * user would click, and prints and saves each screen.
 */
public class AppDriver {
	public Activity current;
	public final List<ActivityController<? extends Activity>> started = new ArrayList<>();
	private final File shots;
	private int shotCount;
	public boolean print = true;
	private android.widget.Toast lastToast;
	/** Screens covered by another one, so paused and stopped. */
	private final java.util.Set<Activity> covered = new java.util.HashSet<>();

	public AppDriver(File shots) {
		this.shots = shots;
		if (shots != null)
			shots.mkdirs();
	}

	/** Edits the shipped settings in the build output, as a deployer would. */
	public static void applySettings(String settings) throws Exception {
		File file = new File(System.getProperty("assets.dir", "target/assets"), "configuration.properties");
		Properties props = new Properties();
		try (java.io.InputStream in = new java.io.FileInputStream(file)) {
			props.load(in);
		}
		for (String pair : settings.split(",")) {
			if (pair.contains("="))
				props.setProperty(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
		}
		try (Writer out = new FileWriter(file)) {
			props.store(out, null);
		}
		// Robolectric reads the assets packed in the resource package once per run: a package
		// holding the edited file, added on top, makes it the one the app opens.
		File apk = File.createTempFile("settings", ".zip");
		apk.deleteOnExit();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new java.util.zip.ZipEntry("assets/configuration.properties"));
			props.store(zip, null);
		}
		android.content.res.AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		assets.getClass().getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
	}

	public Activity start(Class<? extends Activity> cls, Intent intent) {
		// the new screen covers the current one, which the device pauses and stops
		for (ActivityController<? extends Activity> c : started)
			if (c.get() == current && !current.isFinishing() && covered.add(current))
				c.pause().stop();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
		if (print)
			watch(controller.get().getWindow().getDecorView());
		controller.start().postCreate(null).resume().visible().topActivityResumed(true);
		started.add(controller);
		current = controller.get();
		idle(300);
		return current;
	}

	/** Prints each text the screen shows while it starts, such as a load screen's progress. */
	private void watch(View v) {
		if (v instanceof TextView && !(v instanceof EditText))
			((TextView) v).addTextChangedListener(new android.text.TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(android.text.Editable s) {
					if (current == null || v.getRootView() != current.getWindow().getDecorView())
						log("   \"" + s + "\"");
				}
			});
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			watch(((ViewGroup) v).getChildAt(i));
	}

	/** Runs the main looper for about the given time, letting background tasks post their results. */
	public void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		String shown = print && current != null ? texts() : null;
		do {
			while (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
				if (shown != null && !shown.equals(texts()))
					log("   " + (shown = texts()));
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			// the device's clock moves on too, so delayed posts come due
			org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(20));
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stops and destroys the started screens, as leaving the app would, so no timer of theirs outlives the test. */
	public void close() {
		for (ActivityController<? extends Activity> c : started)
			(covered.contains(c.get()) ? c : c.pause().stop()).destroy();
		idle(0);
	}

	/** Starts the next activity the app asked for, if any, and makes it the current one. */
	public Intent follow() throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null)
			return null;
		if (next.getComponent() == null) {
			log("(the device shows " + next + ")");
			answer(next);
			return next;
		}
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		log("==> " + cls.getSimpleName());
		start(cls, next);
		return next;
	}

	/** Hands the app what the Play Games screens it opened would answer: the user picks the other player and starts. */
	private void answer(Intent request) {
		String action = String.valueOf(request.getAction());
		if (!action.startsWith("com.google.android.gms.games."))
			return;
		Intent data = new Intent();
		if (action.endsWith("SELECT_OPPONENTS"))
			data.putStringArrayListExtra("players", new ArrayList<>(java.util.Arrays.asList("g_2")));
		else if (action.endsWith("SHOW_INVITATIONS"))
			data.putExtra("invitation", new com.google.android.gms.games.multiplayer.Invitation("inv_1",
					new com.google.android.gms.games.multiplayer.Participant("p_2", new com.google.android.gms.games.Player("g_2", "Rival"), 2)));
		shadowOf(current).receiveResult(request, action.endsWith("SHOW_LEADERBOARD") ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
	}

	/** Follows every activity the app starts until none is left, showing each screen. */
	public void followAll(long millis) throws Exception {
		idle(millis);
		show();
		while (follow() != null || back()) {
			idle(millis);
			show();
		}
	}

	/** When the current screen has finished, the device closes it and shows the one below again. */
	private boolean back() {
		if (!current.isFinishing())
			return false;
		for (int i = started.size() - 1; i >= 0; i--) {
			if (started.get(i).get() == current) {
				started.remove(i).pause().stop().destroy();
				log("<== " + current.getClass().getSimpleName() + " closed");
			} else if (!started.get(i).get().isFinishing()) {
				// the screen below shows again: restarted and resumed, and drawn anew if it asks to be
				if (covered.remove(started.get(i).get()))
					started.get(i).restart().resume().topActivityResumed(true);
				shadowOf(Looper.getMainLooper()).idle();
				current = started.get(i).get();
				return true;
			}
		}
		return false;
	}

	/** Presses the back key: each half goes to the window on top at that moment, so a dialog that the key-down opened gets the key-up. */
	public void pressBack() {
		for (int action : new int[] { android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP }) {
			android.view.KeyEvent event = new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK);
			Dialog d = dialog();
			if (d != null)
				d.dispatchKeyEvent(event);
			else
				current.dispatchKeyEvent(event);
		}
	}

	/** The dialog shown on top of the current screen, if any. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			Context c = d.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity))
				c = ((ContextWrapper) c).getBaseContext();
			if (d.isShowing() && c == current)
				return d;
		}
		return null;
	}

	/** Forgets the app's singletons, as a new process would. */
	public static void reset() throws Exception {
		for (Class<?> cls : new Class<?>[] { es.av.quizPlatform.util.Configuration.class, es.av.quizPlatform.util.Game.class,
				es.av.quizPlatform.ctrl.QuestionsCtrl.class, es.av.quizPlatform.ctrl.LevelsCtrl.class,
				es.av.quizPlatform.ctrl.AleatoryImageInFolderCtrl.class, es.av.quizPlatform.ctrl.LicenseCtrl.class,
				es.av.quizPlatform.util.realtime.RealTimeCtrl.class }) {
			java.lang.reflect.Field f = cls.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		java.lang.reflect.Field sim = es.av.quizPlatform.util.Configuration.class.getDeclaredField("simCountryCode");
		sim.setAccessible(true);
		sim.set(null, null);
	}

	/** Starts the launcher as a new process would, waits for the load and returns the screen it opens. */
	public Intent launch() throws Exception {
		reset();
		start(es.av.quizPlatform.guessPlayer19.activity.LoadActivity.class, null);
		idle(1500);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private View root() {
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : current.getWindow().getDecorView();
	}

	/** Clicks the shown view whose text is the given one (the dialog on top first). */
	public void click(String text) {
		View v = find(root(), text, true); // a control before a plain text that shows the same words
		if (v == null)
			v = find(root(), text, false);
		if (v == null && dialog() != null)
			v = find(current.getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("No \"" + text + "\" on " + current.getClass().getSimpleName() + ": " + texts());
		log("click \"" + text + "\"");
		while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView))
			v = (View) v.getParent(); // a list row's text: click the row
		if (!v.performClick() && v.getParent() instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
			list.performItemClick(v, list.getPositionForView(v), 0);
		}
		idle(300);
	}

	public void type(int id, String text) {
		((EditText) root().findViewById(id)).setText(text);
	}

	public View find(View v, String text) {
		return find(v, text, false);
	}

	/** The first shown view with the text (or its clickable parent); with controlsOnly, the first one that takes a click. */
	private View find(View v, String text, boolean controlsOnly) {
		if (!v.isShown())
			return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			View hit = v.isClickable() || !(v.getParent() instanceof View) || !((View) v.getParent()).isClickable()
					|| v.getParent() instanceof android.widget.AbsListView ? v : (View) v.getParent();
			if (!controlsOnly || hit.isClickable())
				return hit;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text, controlsOnly);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The visible texts and controls of the screen (and of the dialog on top). */
	public String texts() {
		StringBuilder sb = new StringBuilder();
		collect(current.getWindow().getDecorView(), sb);
		Dialog d = dialog();
		if (d != null) {
			sb.append(" || dialog:");
			collect(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private void collect(View v, StringBuilder sb) {
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			String kind = v instanceof EditText ? "edit" : v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "x" : " ")
					: v instanceof android.widget.Button ? "button" : null;
			if (kind != null)
				sb.append(" [").append(kind).append(": ").append(t).append("]");
			else if (t.length() > 0)
				sb.append(" \"").append(t).append("\"");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Prints the screen's texts and saves it as a PNG. */
	public void show() throws Exception {
		String name = current.getClass().getSimpleName();
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (toast != null && toast != lastToast)
			log("(toast) " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		lastToast = toast;
		log("-- " + name + ":" + texts());
		if (shots == null)
			return;
		Dialog d = dialog();
		View view = d != null ? d.getWindow().getDecorView() : current.getWindow().getDecorView();
		int w = Math.max(1, current.getWindow().getDecorView().getWidth()), h = Math.max(1, current.getWindow().getDecorView().getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		current.getWindow().getDecorView().draw(canvas);
		if (d != null) {
			canvas.translate((w - view.getWidth()) / 2f, (h - view.getHeight()) / 2f);
			view.draw(canvas);
		}
		File out = new File(shots, String.format("%02d-%s%s.png", ++shotCount, name, d != null ? "-dialog" : ""));
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
	}

	public void log(String line) {
		if (print)
			System.out.println(line);
	}
}
