/* Stand-in for the Bmob SDK's bundled JSON library: a serializer (gson's JsonSerializer). */
package com.b.a;

import java.lang.reflect.Type;

public interface there {
	V Code(Object src, Type type, The context);
}
