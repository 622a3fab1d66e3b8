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
		params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
		params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? 1 : 0);
	}

	@Implementation
	protected static synchronized void glGenTextures(int n, int[] textures, int offset) {
		for (int i = 0; i < n; i++)
			textures[offset + i] = ++names;
	}

	@Implementation
	protected static synchronized void glGenTextures(int n, IntBuffer textures) {
		for (int i = 0; i < n; i++)
			textures.put(textures.position() + i, ++names);
	}

	@Implementation
	protected static synchronized void glGenBuffers(int n, int[] buffers, int offset) {
		for (int i = 0; i < n; i++)
			buffers[offset + i] = ++names;
	}

	@Implementation
	protected static synchronized void glGenBuffers(int n, IntBuffer buffers) {
		for (int i = 0; i < n; i++)
			buffers.put(buffers.position() + i, ++names);
	}

	@Implementation
	protected static String glGetString(int name) {
		return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
	}
}
