/*
 * Static helpers. Two give the screen size in pixels from the context's display metrics. One does
 * a blocking multipart upload, built with MultipartEntityBuilder and sent with DefaultHttpClient.
 */
package com.seltatro.xiancaoyuan.util;

import android.content.Context;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CommandUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Posts the text fields and the files (named img-0, img-1, ...; null for none) as one
	 * multipart/form-data request and returns the response body.
	 */
	public static String uploadSubmit(String url, Map<String, String> params,
			List<File> files) throws Exception {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setCharset(Charset.forName("UTF-8"));
		ContentType text = ContentType.create("text/plain", "UTF-8");
		// Every field goes as UTF-8 text/plain, so non-ASCII values arrive intact. params must not
		// be null.
		for (Map.Entry<String, String> e : params.entrySet()) {
			builder.addTextBody(e.getKey(), e.getValue(), text);
		}
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				// Parts are named by index: a list of two files sends img-0 and img-1.
				builder.addBinaryBody("img-" + i, files.get(i));
			}
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		HttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(post);
		// The body is read whatever the status code is, so an HTTP error page comes back as an
		// ordinary string. Network failures propagate as exceptions.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
