/*
 * Public, non-final static holders for live-stream description URLs, so any code may reassign them
 * at runtime.
 */
package cntv.mbdd.util;

/**
 * 直播地址描述（JSON）的地址，由配置文件设置；""表示还没有直播地址
 */
public class Constants {
	public static String CCTV1_LIVE_JSON = "";
	public static String CCTV4_LIVE_JSON = "";
	public static String CCTV13_LIVEJSON = "";
}
