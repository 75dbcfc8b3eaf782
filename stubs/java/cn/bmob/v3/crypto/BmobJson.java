/* Stand-in for the Bmob SDK and its cloud: the JSON form of stored values. A BmobRelation goes through
 * BmobRelationConverter, so an empty relation is left out and a filled one carries its objects. */
package cn.bmob.v3.crypto;

import cn.bmob.v3.datatype.BmobRelation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class BmobJson {
	public static final Gson GSON = new GsonBuilder().registerTypeAdapter(BmobRelation.class, new BmobRelationConverter()).create();
}
