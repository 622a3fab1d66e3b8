// Stand-in for the device's display and GL thread, which Robolectric lacks (its GLSurfaceView never
// calls the renderer). This thread plays the GL thread: it creates the surface, sizes it 720x1280
// and then draws frames in real time, about 60 a second, until it is stopped. Once frames have run,
// the activity's onPause waits for a frame, so pause the activity only while this draws.
package com.lanvatec.popstarpower.host;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Display extends Thread {
	public static final int WIDTH = 720, HEIGHT = 1280;

	/** The music files are placeholders; the host's media player is told they play for a second. */
	public static void prepareMedia() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private final AndroidApplication app;
	private volatile boolean drawing = true;
	private volatile Throwable failure;

	public Display(AndroidApplication app) {
		super("GLThread (stand-in)");
		this.app = app;
		setDaemon(true);
	}

	@Override
	public void run() {
		AndroidGraphics graphics = (AndroidGraphics) app.getGraphics();
		// This GL10 does nothing, and unlike a driver it answers every String query with the ES
		// 2.0 version.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> method.getReturnType() == String.class ? "OpenGL ES 2.0" : null);
		try {
			graphics.onSurfaceCreated(gl, new EGLConfig() {
			});
			graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
			while (drawing) {
				graphics.onDrawFrame(gl);
				// A fixed 16 ms sleep stands in for vsync.
				Thread.sleep(16);
			}
		} catch (Throwable t) {
			failure = t;
			t.printStackTrace();
		}
	}

	/** Runs the call on this GL thread before the next frame, and gives its result. */
	public <T> T call(Supplier<T> call) throws Exception {
		check();
		FutureTask<T> task = new FutureTask<>(call::get);
		app.postRunnable(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	/** Throws what ended the GL thread, if anything did. */
	public void check() {
		if (failure != null)
			throw new AssertionError("the GL thread failed", failure);
	}

	public void finish() throws InterruptedException {
		drawing = false;
		join(5000);
		check();
	}
}
