/*
 * Gson serializer for BmobRelation that serializes the relation with a fresh default Gson only
 * when it holds objects.
 */
package cn.bmob.v3.crypto;

import cn.bmob.v3.datatype.BmobRelation;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/** BmobRelation序列化，空关系返回null */
final class BmobRelationConverter implements JsonSerializer<BmobRelation> {
	@Override
	public JsonElement serialize(BmobRelation rel, Type type, JsonSerializationContext context) {
		JsonElement json = null;
		// An empty relation leaves json as null, so Gson receives no tree for it.
		if (rel.getObjects().size() != 0) {
			json = new Gson().toJsonTree(rel);
		}
		return json;
	}
}
