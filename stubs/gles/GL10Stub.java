// Stand-in for the GPU: a GL10 whose calls draw nothing. glGenTextures hands out fresh names;
// every other call does nothing and returns zero.
package gles;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GL10Stub
{
	/**
	 * One static counter serves every proxy, so names never repeat and never start at 0.
	 */
	static int s_NextName = 1;

	public static GL10 Create()
	{
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) ->
		{
			if( method.getName().equals("glGenTextures") )
			{
				int n = (Integer) args[0];
				for( int i = 0; i < n; i++ )
				{
					if( args[1] instanceof int[] )
						((int[]) args[1])[(Integer) args[2] + i] = s_NextName++;
					else
						((IntBuffer) args[1]).put(s_NextName++);
				}
			}
			// Every call with a return value gets zero, false or null, so glGetString returns null
			// here where a real GL returns a string.
			Class<?> r = method.getReturnType();
			if( r == int.class ) return 0;
			if( r == boolean.class ) return false;
			if( r == float.class ) return 0.0f;
			return null;
		});
	}
}
