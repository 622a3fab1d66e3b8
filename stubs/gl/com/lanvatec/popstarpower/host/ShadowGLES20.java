// Stand-in for the GL renderer: a Robolectric shadow of android.opengl.GLES20 (registered in
// robolectric.properties) that answers what libGDX asks of the driver: fresh names for shaders,
// programs, textures and buffers, successful compiles and links with no active attributes or
// uniforms, and an OpenGL ES 2.0 version string. Every other GLES20 call does nothing.
package com.lanvatec.popstarpower.host;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.IntBuffer;

@Implements(GLES20.class)
public class ShadowGLES20 {
	/**
	 * One counter serves all kinds and is never reset, while drivers may reuse deleted names.
	 */
	private static int names = 0;

	@Implementation
	protected static synchronized int glCreateShader(int type) {
		return ++names;
	}

	@Implementation
	protected static synchronized int glCreateProgram() {
		return ++names;
	}

	@Implementation
	protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
		// Any other parameter reads 0, unlike a driver.
		params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
		params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? 1 : 0);
	}

	private static synchronized void generate(int n, IntBuffer into) {
		for (int i = 0; i < n; i++)
			into.put(into.position() + i, ++names);
	}

	@Implementation
	protected static void glGenTextures(int n, int[] textures, int offset) {
		generate(n, IntBuffer.wrap(textures, offset, n));
	}

	@Implementation
	protected static void glGenTextures(int n, IntBuffer textures) {
		generate(n, textures);
	}

	@Implementation
	protected static void glGenBuffers(int n, int[] buffers, int offset) {
		generate(n, IntBuffer.wrap(buffers, offset, n));
	}

	@Implementation
	protected static void glGenBuffers(int n, IntBuffer buffers) {
		generate(n, buffers);
	}

	@Implementation
	protected static String glGetString(int name) {
		return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
	}
}
