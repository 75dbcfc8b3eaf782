package cn.bmob.v3.crypto;

import cn.bmob.v3.datatype.BmobRelation;

import com.b.a.I;
import com.b.a.The;
import com.b.a.V;
import com.b.a.there;

import java.lang.reflect.Type;

/** BmobRelation序列化，空关系返回null */
final class BmobRelationConverter implements there {
	@Override
	public V Code(Object src, Type type, The context) {
		BmobRelation rel = (BmobRelation) src;
		V v = null;
		if (rel.getObjects().size() != 0) {
			v = new I().S(rel);
		}
		return v;
	}
}
