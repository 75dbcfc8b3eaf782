/* Stand-in for the Bmob SDK and its cloud: the JSON form of stored values. A BmobRelation goes through
 * BmobRelationConverter, so an empty relation is left out and a filled one carries its objects. */
package cn.bmob.v3.crypto;

import cn.bmob.v3.datatype.BmobRelation;

import com.b.a.The;
import com.b.a.V;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class BmobJson {
	public static final Gson GSON = new GsonBuilder().registerTypeAdapter(BmobRelation.class, new JsonSerializer<BmobRelation>() {
		public JsonElement serialize(BmobRelation src, Type type, JsonSerializationContext context) {
			V v = new BmobRelationConverter().Code(src, type, new The(context));
			return v == null ? null : v.getElement();
		}
	}).create();
}
