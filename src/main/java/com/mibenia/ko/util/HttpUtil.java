/*
 * Holds the API and image base URLs and one shared AsyncHttpClient, through which callers send GET
 * and POST requests; results arrive at the response handler they pass.
 */
package com.mibenia.ko.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {
	public static String URL = "https://www.app.example/api/apitest/";
	public static String IMG_URL = "https://www.app.example";
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	static {
        // Runs once when the class loads, so the 5-second timeout is set before any request.
        client.setTimeout(5000);//超时时间5s
    }
	
	public static void sendHttpByGet(String urlString,RequestParams params, AsyncHttpResponseHandler res){
		client.get(urlString, params, res);
	}
	
	public static void sendHttpByPost(String urlString,RequestParams params, AsyncHttpResponseHandler res){
		client.post(urlString, params, res);
	}

}
