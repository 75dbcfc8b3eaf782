/* Stand-in for the Bmob SDK and its cloud: objects to add to a relation field; saving adds their ids to the stored relation. */
package cn.bmob.v3.datatype;

import cn.bmob.v3.BmobObject;

import java.util.ArrayList;
import java.util.List;

public class BmobRelation {
	private final List<BmobObject> objects = new ArrayList<BmobObject>();

	public void add(BmobObject o) {
		objects.add(o);
	}

	public List<BmobObject> getObjects() {
		return objects;
	}
}
