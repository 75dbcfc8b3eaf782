/*
 * Global mutable settings for the push client: server address, version string and timeout in
 * seconds.
 */
package cn.bmob.push.config;

public final class Config {

	/**
	 * 服务地址
	 */
	public static String serverUrl = "http://push.bmob.cn";
	
	/**
	 * 版本号
	 */
	public static String VERSION = "0.6";
	
	/**
	 * 超时
	 */
	public static int timeoutSeconds = 120;
}
