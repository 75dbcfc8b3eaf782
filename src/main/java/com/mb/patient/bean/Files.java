/*
 * Bmob-stored file record holding name, guid, size, url and the owning User.
 */
package com.mb.patient.bean;

import cn.bmob.v3.BmobObject;

/**
 * 文件资料.
 * @ClassName Files
 * 
 */
public class Files extends BmobObject {
		private static final long serialVersionUID = 1L;
		public String name;
		public String guid;
		public Integer size;
		public User user;
		public String url;
}
