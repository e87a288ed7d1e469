package com.valrelio.movebrick.models;

public class Urls {
	/**
	 * apiurl is built from baseurl when the class loads. Reassigning baseurl later does not change
	 * apiurl.
	 */
	public static String baseurl = "http://api.brickapp.example/";
	public static String apiurl = baseurl + "AppService/";
	public static String defaulturl = "http://www.brickapp.example/";
}
