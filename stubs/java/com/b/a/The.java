/* Stand-in for the Bmob SDK's bundled JSON library: the serialization context (wraps gson's JsonSerializationContext). */
package com.b.a;

import com.google.gson.JsonSerializationContext;

public class The {
	private final JsonSerializationContext context;

	public The(JsonSerializationContext context) {
		this.context = context;
	}
}
