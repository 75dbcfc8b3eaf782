/*
 * Plain news item, not a Bmob object, with id, title, description, uri, author, publish time and
 * cover path.
 */
package com.mb.patient.bean;

/**
 * 新闻资讯.
 * @ClassName News
 * 
 */
public class News {
	public Integer Id;
	public String Title;
	public String Description;
	public String Uri;
	public String Author;
	public String PublishTime;
	public String CoverPath;
}
