/* Stand-in for the Bmob SDK's bundled JSON library: the converter (wraps Gson). */
package com.b.a;

import com.google.gson.Gson;

public class I {
	private final Gson gson = new Gson();

	/** The JSON tree of an object, as gson's toJsonTree. */
	public V S(Object src) {
		return new V(gson.toJsonTree(src));
	}
}
