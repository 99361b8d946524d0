/* Stand-in for xUtils 2's RequestParams (no registry serves xUtils): named text and file parameters,
 * encoded by HttpUtils as a query string (GET), a form-urlencoded body, or a multipart body (built by
 * Apache httpmime) when a file is present. */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class RequestParams {
	private final List<String> names = new ArrayList<String>();
	/** A String or a File, in the same order as names. */
	private final List<Object> values = new ArrayList<Object>();

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value == null ? "" : value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
	}

	/** Used by HttpUtils: the text parameters as name=value&... in UTF-8 (files are left out). */
	public String toQueryString() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			if (values.get(i) instanceof String) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode((String) values.get(i), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/** Used by HttpUtils: sets the Content-Type of conn and writes the body to it. */
	public void writeBody(HttpURLConnection conn) throws IOException {
		HttpEntity entity = new StringEntity(toQueryString(),
				ContentType.create("application/x-www-form-urlencoded", "UTF-8"));
		if (values.stream().anyMatch(value -> value instanceof File)) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setCharset(Charset.forName("UTF-8"));
			for (int i = 0; i < names.size(); i++) {
				Object value = values.get(i);
				if (value instanceof File) {
					File file = (File) value;
					String type = URLConnection.guessContentTypeFromName(file.getName());
					builder.addBinaryBody(names.get(i), file,
							type == null ? ContentType.DEFAULT_BINARY : ContentType.create(type), file.getName());
				} else {
					builder.addTextBody(names.get(i), (String) value, ContentType.create("text/plain", "UTF-8"));
				}
			}
			entity = builder.build();
		}
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
		OutputStream out = conn.getOutputStream();
		try {
			entity.writeTo(out);
		} finally {
			out.close();
		}
	}
}
