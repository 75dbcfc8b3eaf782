/* Stand-in for the Bmob SDK and its cloud: a pointer to a stored object (its table and objectId). */
package cn.bmob.v3.datatype;

import cn.bmob.v3.BmobObject;

public class BmobPointer {
	private final String className;
	private final String objectId;

	public BmobPointer(BmobObject o) {
		className = o.getTableName();
		objectId = o.getObjectId();
	}

	public String getClassName() {
		return className;
	}

	public String getObjectId() {
		return objectId;
	}
}
