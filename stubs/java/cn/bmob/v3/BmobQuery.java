/* Stand-in for the Bmob SDK and its cloud: queries over the store's tables. The class queried comes from
 * the listener's type argument (new FindListener<Doctor>() {...}). */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.crypto.BmobJson;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BmobQuery<T> {
	/** Conditions by "op key": a later condition of the same kind on the same key replaces the earlier one. */
	private final Map<String, JsonElement> where = new LinkedHashMap<String, JsonElement>();
	private String relatedKey;
	private BmobPointer relatedTo;
	private String include;
	private String keys;
	private String order;
	/**
	 * With no setLimit every matching row comes back here, while the Bmob cloud returns only 10
	 * rows when no limit is set.
	 */
	private int limit = Integer.MAX_VALUE;
	private int skip;

	public void addWhereEqualTo(String key, Object value) {
		where.put("= " + key, json(value));
	}

	public void addWhereGreaterThanOrEqualTo(String key, Object value) {
		where.put(">= " + key, json(value));
	}

	public void addWhereLessThanOrEqualTo(String key, Object value) {
		where.put("<= " + key, json(value));
	}

	/** Only the objects held in the relation field key of the pointed-to object. */
	public void addWhereRelatedTo(String key, BmobPointer pointer) {
		relatedKey = key;
		relatedTo = pointer;
	}

	public void include(String include) {
		this.include = include;
	}

	public void addQueryKeys(String keys) {
		this.keys = keys;
	}

	public void order(String order) {
		this.order = order;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	@SuppressWarnings("unchecked")
	public void findObjects(Context c, final FindListener<T> l) {
		Class<T> cls = (Class<T>) typeOf(l);
		final List<T> list = new ArrayList<T>();
		// The rows are read from the local JSON store inside this call, under the Bmob lock,
		// whereas the real SDK sends the query to the Bmob cloud over the network.
		synchronized (Bmob.class) {
			List<JsonObject> rows = rows(c, cls);
			for (int i = skip; i < rows.size() && i - skip < limit; i++) {
				list.add(output(c, rows.get(i), cls));
			}
		}
		Bmob.post(new Runnable() {
			public void run() {
				l.onSuccess(list);
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void getObject(Context c, final String id, final GetListener<T> l) {
		Class<T> cls = (Class<T>) typeOf(l);
		final T o;
		synchronized (Bmob.class) {
			JsonObject row = id == null ? null : Bmob.table(c, BmobObject.tableOf(cls)).getAsJsonObject(id);
			o = row == null ? null : output(c, row, cls);
		}
		Bmob.post(new Runnable() {
			public void run() {
				if (o != null) l.onSuccess(o);
				else l.onFailure(101, "object not found for " + id);
			}
		});
	}

	public void count(Context c, Class<T> cls, final CountListener l) {
		final int n;
		synchronized (Bmob.class) {
			n = rows(c, cls).size();
		}
		Bmob.post(new Runnable() {
			public void run() {
				l.onSuccess(n);
			}
		});
	}

	/** The matching rows of the class's table, in the asked order. */
	private List<JsonObject> rows(Context c, Class<?> cls) {
		Set<String> related = null;
		if (relatedTo != null) {
			related = new HashSet<String>();
			JsonObject owner = Bmob.table(c, relatedTo.getClassName()).getAsJsonObject(relatedTo.getObjectId());
			if (owner != null && owner.has(relatedKey)) {
				for (JsonElement id : owner.getAsJsonArray(relatedKey)) related.add(id.getAsString());
			}
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Map.Entry<String, JsonElement> e : Bmob.table(c, BmobObject.tableOf(cls)).entrySet()) {
			if ((related == null || related.contains(e.getKey())) && matches(e.getValue().getAsJsonObject())) {
				rows.add(e.getValue().getAsJsonObject());
			}
		}
		if (order != null) {
			final String[] by = order.split(",");
			// rows are in insertion order: reversed first, ties under a descending first key come newest first
			if (by[0].trim().startsWith("-")) Collections.reverse(rows);
			Collections.sort(rows, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					for (String k : by) {
						k = k.trim();
						boolean desc = k.startsWith("-");
						if (desc) k = k.substring(1);
						int r = cmp(a.get(k), b.get(k));
						if (r != 0) return desc ? -r : r;
					}
					return 0;
				}
			});
		}
		return rows;
	}

	private boolean matches(JsonObject row) {
		for (Map.Entry<String, JsonElement> w : where.entrySet()) {
			String[] opKey = w.getKey().split(" ", 2);
			JsonElement v = row.get(opKey[1]);
			if (v == null || v.isJsonNull()) return false;
			if (opKey[0].equals("=") ? !v.equals(w.getValue())
					: opKey[0].equals(">=") ? cmp(v, w.getValue()) < 0 : cmp(v, w.getValue()) > 0) return false;
		}
		return true;
	}

	/** A copy of the row cut to the asked keys, with pointers filled along each include path. */
	private T output(Context c, JsonObject row, Class<T> cls) {
		JsonObject out = row.deepCopy();
		if (keys != null) {
			Set<String> keep = new HashSet<String>();
			for (String k : keys.split(",")) keep.add(k.trim());
			keep.add("objectId");
			keep.add("createdAt");
			keep.add("updatedAt");
			for (String k : new ArrayList<String>(out.keySet())) {
				if (!keep.contains(k)) out.remove(k);
			}
		}
		if (include != null) {
			for (String path : include.split(",")) fill(c, out, cls, path.trim().split("\\."), 0);
		}
		return BmobObject.fromRow(out, cls);
	}

	private static void fill(Context c, JsonObject row, Class<?> cls, String[] path, int i) {
		Field f = i < path.length ? BmobObject.field(cls, path[i]) : null;
		JsonElement v = f == null ? null : row.get(path[i]);
		if (v == null || !BmobObject.class.isAssignableFrom(f.getType())) return;
		if (v.isJsonPrimitive()) {
			JsonObject target = Bmob.table(c, BmobObject.tableOf(f.getType())).getAsJsonObject(v.getAsString());
			if (target == null) return;
			row.add(path[i], v = target.deepCopy());
		}
		fill(c, v.getAsJsonObject(), f.getType(), path, i + 1);
	}

	/** Dates by their text, numbers by value, the rest by text; a missing value comes first. */
	private static int cmp(JsonElement a, JsonElement b) {
		Object x = key(a), y = key(b);
		if (x == null || y == null) return x == y ? 0 : x == null ? -1 : 1;
		if (x instanceof Double && y instanceof Double) return ((Double) x).compareTo((Double) y);
		return x.toString().compareTo(y.toString());
	}

	private static Object key(JsonElement e) {
		if (e == null || e.isJsonNull()) return null;
		if (e.isJsonObject()) return e.getAsJsonObject().has("iso") ? e.getAsJsonObject().get("iso").getAsString() : e.toString();
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return e.getAsDouble();
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** A query value as stored: an object by its objectId, the rest as the store writes it. */
	private static JsonElement json(Object value) {
		return value instanceof BmobObject ? new JsonPrimitive(((BmobObject) value).getObjectId()) : BmobJson.GSON.toJsonTree(value);
	}

	private static Class<?> typeOf(Object listener) {
		return (Class<?>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}
}
