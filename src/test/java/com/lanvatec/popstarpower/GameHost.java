package com.lanvatec.popstarpower;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lanvatec.popstarpower.host.Display;
import com.zalnevex.PopStarDeluxe.Start;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the game as its users do: the launcher activity, the PopStarActivity it starts, and the
 * stand-in display drawing frames; taps and keys go to the game's view.
 */
public class GameHost {
	public final ActivityController<PopStarActivity> controller;
	public final PopStarActivity activity;
	public final Display display;
	public final View view;

	private GameHost(Intent intent) {
		Display.prepareMedia();
		controller = Robolectric.buildActivity(PopStarActivity.class, intent).setup();
		activity = controller.get();
		// Taps and keys go to the libGDX view, not to the activity.
		view = ((com.badlogic.gdx.backends.android.AndroidGraphics) activity.getGraphics()).getView();
		display = new Display(activity);
		display.start();
	}

	/** Starts the launcher activity and follows the intent it sends. */
	public static GameHost launch() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		// Follows the intent that Start sent, so whatever that intent carries reaches the game.
		return new GameHost(shadowOf(start).getNextStartedActivity());
	}

	/** Launches the game and waits until the menu is Active. */
	public static GameHost atMenu() throws Exception {
		GameHost host = launch();
		host.waitFor("the menu", () -> host.is("StateMenu", "Active"));
		return host;
	}

	public PopStarPower game() {
		return (PopStarPower) activity.getApplicationListener();
	}

	/** The game's state of that name, as PopStarPower holds it. */
	public State named(String name) {
		return (State) GameHost.<Map<?, ?>>get(game(), "_states").get(name);
	}

	public State state() throws Exception {
		// Read through display.call, as is and frames also do.
		return display.call(() -> (State) get(game(), "_currentState"));
	}

	/** True when the current state has this class name and its own _state has this name. */
	public boolean is(String stateClass, String phase) {
		try {
			return display.call(() -> {
				State s = (State) get(game(), "_currentState");
				return s != null && s.getClass().getSimpleName().equals(stateClass)
						&& get(s, "_state").toString().equals(phase);
			});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String name) {
		try {
			Field f = field(o.getClass(), name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Walks up the superclasses so that fields declared in State or other bases are found. Throws
	 * once it passes the top class.
	 */
	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		try {
			return c.getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			if (c.getSuperclass() == null)
				throw e;
			return field(c.getSuperclass(), name);
		}
	}

	/** A file under the external storage that Gdx.files.external reads, before or after launch. */
	public static File external(String path) {
		// The parent folders are made, so a test can write the file before the game starts.
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), path);
		file.getParentFile().mkdirs();
		return file;
	}

	public static void write(String path, String text) throws IOException {
		Files.write(external(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static String read(String path) throws IOException {
		return new String(Files.readAllBytes(external(path).toPath()), StandardCharsets.UTF_8);
	}

	/** How many sound effects the game has played so far. */
	public int soundsPlayed() {
		// Reads a field of the soundPool's shadow by name, so renaming it there breaks this count.
		List<?> played = get(Shadow.extract(get(activity.getAudio(), "soundPool")), "playedSounds");
		return played.size();
	}

	public void frames(int n) throws Exception {
		for (int i = 0; i < n; i++)
			display.call(() -> null);
		// Then drains the main looper, so work posted to the UI thread, such as a banner's
		// visibility, has run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up events share one timestamp and carry no meta state.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	public void tap(float x, float y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Frames run between down and up, so the game handles each event on its own.
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	public void key(int keyCode) throws Exception {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frames(2);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames(2);
	}

	public void waitFor(String what, BooleanSupplier condition) throws Exception {
		// Gives up after 30 seconds and names what it was waiting for.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle after the condition holds, so the UI effects of the change are applied.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pauses and destroys the activity while the display still draws, then stops the display. */
	public void close() throws Exception {
		// Skips the lifecycle calls when the activity is already destroyed, but the display is
		// always finished.
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
		display.finish();
	}
}
