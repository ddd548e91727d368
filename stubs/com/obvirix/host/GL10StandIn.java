// Stand-in for the device's OpenGL ES 1.x renderer, which is not rebuilt. It takes every GL10
// call, records its name and arguments (buffers copied as they are at the call), and hands out
// texture names for glGenTextures. It draws nothing.
package com.obvirix.host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class GL10StandIn implements InvocationHandler {

	public static class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}
	}

	public final ArrayList<Call> calls = new ArrayList<Call>();
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	private int m_nNextTexture = 1;

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		if (method.getDeclaringClass() == Object.class)
			return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "GL10StandIn";
		Object[] copy = args == null ? new Object[0] : args.clone();
		for (int i = 0; i < copy.length; i++) {
			if (copy[i] instanceof FloatBuffer) {
				FloatBuffer buffer = ((FloatBuffer) copy[i]).duplicate();
				float[] values = new float[buffer.remaining()];
				buffer.get(values);
				copy[i] = values;
			} else if (copy[i] instanceof ShortBuffer) {
				ShortBuffer buffer = ((ShortBuffer) copy[i]).duplicate();
				short[] values = new short[buffer.remaining()];
				buffer.get(values);
				copy[i] = values;
			}
		}
		if (method.getName().equals("glGenTextures")) {
			int[] ids = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++)
				ids[(Integer) args[2] + i] = m_nNextTexture++;
		}
		calls.add(new Call(method.getName(), copy));
		Class<?> type = method.getReturnType();
		return type == int.class ? Integer.valueOf(0) : type == boolean.class ? Boolean.FALSE : null;
	}
}
