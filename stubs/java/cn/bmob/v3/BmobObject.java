/* Stand-in for the Bmob SDK and its cloud: a stored object. Its fields become a row of the table named by
 * its class; a field typed as a BmobObject is kept as a pointer (the objectId), a BmobRelation as a list of ids. */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.crypto.BmobJson;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BmobObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String objectId;
	private String createdAt;
	private String updatedAt;
	private transient Map<String, Integer> increments;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public String getTableName() {
		return tableOf(getClass());
	}

	/** Adds 1 to the stored number on the next update. */
	public void increment(String key) {
		if (increments == null) increments = new HashMap<String, Integer>();
		Integer n = increments.get(key);
		increments.put(key, n == null ? 1 : n + 1);
	}

	public void save(Context c, final SaveListener l) {
		saveRow(c);
		Bmob.post(new Runnable() {
			public void run() {
				l.onSuccess();
			}
		});
	}

	public void insertBatch(Context c, List<BmobObject> objects, final SaveListener l) {
		for (BmobObject o : objects) o.saveRow(c);
		Bmob.post(new Runnable() {
			public void run() {
				l.onSuccess();
			}
		});
	}

	/** Writes only the fields set on this object, then the increments. */
	public void update(Context c, final UpdateListener l) {
		synchronized (Bmob.class) {
			final JsonObject row = objectId == null ? null : Bmob.table(c, getTableName()).getAsJsonObject(objectId);
			if (row != null) {
				putFields(row);
				if (increments != null) {
					for (Map.Entry<String, Integer> e : increments.entrySet()) {
						JsonElement v = row.get(e.getKey());
						row.addProperty(e.getKey(), (v == null || v.isJsonNull() ? 0 : v.getAsLong()) + e.getValue());
					}
					increments = null;
				}
				row.addProperty("updatedAt", updatedAt = Bmob.now());
				Bmob.write();
			}
			Bmob.post(new Runnable() {
				public void run() {
					if (row != null) l.onSuccess();
					else l.onFailure(101, "object not found for " + objectId);
				}
			});
		}
	}

	void saveRow(Context c) {
		synchronized (Bmob.class) {
			JsonObject row = new JsonObject();
			objectId = Bmob.newId();
			createdAt = updatedAt = Bmob.now();
			row.addProperty("objectId", objectId);
			row.addProperty("createdAt", createdAt);
			row.addProperty("updatedAt", updatedAt);
			putFields(row);
			Bmob.table(c, getTableName()).add(objectId, row);
			Bmob.write();
		}
	}

	/** Copies the non-null fields into the row: pointers as ids, relations added to the stored ids. */
	void putFields(JsonObject row) {
		for (Field f : fields(getClass())) {
			try {
				Object v = f.get(this);
				if (v == null || f.getDeclaringClass() == BmobObject.class) continue;
				if (v instanceof BmobObject) {
					if (((BmobObject) v).objectId != null) row.addProperty(f.getName(), ((BmobObject) v).objectId);
					continue;
				}
				JsonElement e = BmobJson.GSON.toJsonTree(v);
				if (e.isJsonObject() && e.getAsJsonObject().has("objects")) {
					JsonArray ids = row.has(f.getName()) ? row.getAsJsonArray(f.getName()) : new JsonArray();
					for (JsonElement o : e.getAsJsonObject().getAsJsonArray("objects")) {
						JsonPrimitive id = o.getAsJsonObject().getAsJsonPrimitive("objectId");
						if (!ids.contains(id)) ids.add(id);
					}
					e = ids;
				}
				if (!e.isJsonNull()) row.add(f.getName(), e);
			} catch (IllegalAccessException ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	/** Makes an object of class c from a row; a pointer held as an id comes back holding only its objectId. */
	static <T> T fromRow(JsonObject row, Class<T> c) {
		try {
			T o = c.newInstance();
			for (Field f : fields(c)) {
				JsonElement e = row.get(f.getName());
				if (e == null || e.isJsonNull() || f.getName().equals("password") || f.getType() == BmobRelation.class) continue;
				if (BmobObject.class.isAssignableFrom(f.getType())) {
					if (e.isJsonObject()) {
						f.set(o, fromRow(e.getAsJsonObject(), f.getType()));
					} else {
						BmobObject p = (BmobObject) f.getType().newInstance();
						p.objectId = e.getAsString();
						f.set(o, p);
					}
				} else {
					f.set(o, BmobJson.GSON.fromJson(e, f.getGenericType()));
				}
			}
			return o;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	static List<Field> fields(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		for (; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	static Field field(Class<?> c, String name) {
		for (Field f : fields(c)) {
			if (f.getName().equals(name)) return f;
		}
		return null;
	}

	/** Users of every class share the table "_User"; other objects have a table per class. */
	static String tableOf(Class<?> c) {
		return BmobUser.class.isAssignableFrom(c) ? "_User" : c.getSimpleName();
	}
}
