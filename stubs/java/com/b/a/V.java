/* Stand-in for the Bmob SDK's bundled JSON library: a JSON value (wraps gson's JsonElement). */
package com.b.a;

import com.google.gson.JsonElement;

public class V {
	private final JsonElement element;

	public V(JsonElement element) {
		this.element = element;
	}

	public JsonElement getElement() {
		return element;
	}
}
