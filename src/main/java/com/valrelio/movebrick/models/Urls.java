package com.valrelio.movebrick.models;

public class Urls {
	/**
	 * apiurl is built from baseurl when the class loads. Reassigning baseurl later does not change
	 * apiurl.
	 */
	public static String baseurl = "http://api.brickapp.example/";
	public static String apiurl = baseurl + "AppService/";
	public static String defaulturl = "http://www.brickapp.example/";
	/**
	 * The outside servers: the video cloud upload, the Qiniu head-image upload host and port, and
	 * WeChat's API base. Tests and the start point them at the stub server.
	 */
	public static String videouploadurl = "http://video-uploader.speedycloud.cn/upload";
	public static String headuploadhost = "upload.qiniu.com";
	public static int headuploadport = 80;
	public static String wxapiurl = "https://api.weixin.qq.com/";
}
