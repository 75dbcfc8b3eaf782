/* Stand-in for the Bmob IM SDK: its list helper used by BmobDB. */
package cn.bmob.im.util;

import cn.bmob.im.bean.BmobChatUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BmobUtils {

	/** Users keyed by objectId. */
	public static Map<String, BmobChatUser> list2map(List<BmobChatUser> users) {
		Map<String, BmobChatUser> map = new HashMap<String, BmobChatUser>();
		for (BmobChatUser user : users) {
			map.put(user.getObjectId(), user);
		}
		return map;
	}
}
