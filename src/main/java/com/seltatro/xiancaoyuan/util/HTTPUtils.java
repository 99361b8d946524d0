/*
 * Network helper for HTTP requests, Wi-Fi and reachability checks. Its static methods post forms
 * or fetch URLs and return the response body as text, and others read the Wi-Fi SSID, resolve host
 * names or ping a host. The single shared instance from getInstance holds an HttpUtils client with
 * caching off and a 10-second timeout. Its exeGet returns an open response stream with its length
 * and reports non-200 codes to a listener set with setOnNetListenear.
 */
package com.seltatro.xiancaoyuan.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HTTPUtils {
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Length found by the last exeGet call; the shared instance overwrites it on every successful
	 * request.
	 */
	public int fialeLenth = 0;
	public HttpUtils hu;
	public static HTTPUtils http;
	private OnNetListenear onNetListenear;
	public static HTTPUtils getInstance(Context cxt) {
		if (http == null) {
			http = new HTTPUtils(cxt);
		}
		return http;
	}

	public HTTPUtils(Context cxt) {
		hu = new HttpUtils();
		// Expiry 0 keeps both current and default requests from being answered out of the cache.
		hu.configCurrentHttpCacheExpiry(0);
		hu.configDefaultHttpCacheExpiry(0);
		hu.configTimeout(10 * 1000);
	}

	public HttpUtils getHttp() {
		return hu;
	}

	/**
	 * Sends a POST with no body. The body is read and decoded as UTF-8 only for status 200; any
	 * other status returns null. The stream is closed in finally even if reading throws.
	 */
	public static String sendPostResquest(String path) throws Exception {
		String resContent = null;
		InputStream is = null;
		HttpPost httpPost = new HttpPost(path);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				is = httpResponse.getEntity().getContent();
				resContent = InputStreamTOString(is);
			}
		} finally {
			if (is != null) {
				is.close();
			}
		}

		return resContent;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then decodes all bytes as UTF-8
	 * in one step, so a multibyte character split across two chunks still decodes correctly. The
	 * stream is not closed here.
	 */
	public static String InputStreamTOString(InputStream in) throws Exception {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int count = -1;
		while ((count = in.read(data, 0, BUFFER_SIZE)) != -1) {
			outStream.write(data, 0, count);
		}
		return new String(outStream.toByteArray(), "utf-8");
	}


	/**
	 * Any exception is printed and null is returned. readLine drops line terminators and lines are
	 * joined with nothing between them, so "a\nb" comes back as "ab". The reader uses the platform
	 * default charset.
	 */
	public static String executeHttpGet(String url) {
		String result = null;
		URL API;
		HttpURLConnection con = null;
		InputStreamReader in = null;
		try {
			API = new URL(url);
			con = (HttpURLConnection) API.openConnection();
			in = new InputStreamReader(con.getInputStream());

			BufferedReader bufferedReader = new BufferedReader(in);
			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				strBuffer.append(line);
			}
			result = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (con != null) {
				con.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Turns each map entry into a form pair, in the map's key iteration order, and delegates to
	 * the list overload.
	 */
	public static String executePost(String url, Map<String, String> map)
			throws Exception {
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		Set<String> keySet = map.keySet();
		for (String key : keySet) {
			postParameters.add(new BasicNameValuePair(key, map.get(key)));
		}

		return executePost(url, postParameters);

	}

	/**
	 * Form-encodes the pairs as UTF-8, posts them, reads the whole body and decodes it with the
	 * platform default charset. It then strips leading BOM characters and removes this exact XML
	 * declaration. Any failure is rethrown as a new Exception with no message or cause.
	 */
	public static String executePost(String url, List<NameValuePair> postParameters) throws Exception {
		InputStream is = null;
		boolean isInput = false;
		String result ="";
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost();
			request.setURI(new URI(url));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
			request.setEntity(formEntity);
			HttpResponse response = client.execute(request);
			byte[] readInput = readInput(response.getEntity().getContent());
			result = new String(readInput);
			StringBuffer strBuffer = new StringBuffer();
			char[] charArray = result.toCharArray();
			for (int i = 0; i < charArray.length; i++) {
				if (charArray[i] != '\ufeff') {
					strBuffer.append(new String(charArray, i, charArray.length - i));
					break;
				}
			}
			result = strBuffer.toString();// 替换掉特殊字符
			result = result.replace("<?xml version='1.0' encoding='utf-8'?>", "");
		} catch (Exception e) {
			throw new Exception();

		} finally {
			if (isInput) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Reads until read returns 0 or -1. It closes the input stream itself, so callers must not
	 * reuse it.
	 */
	public static byte[] readInput(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int len;
		for (;;) {
			len = in.read(buffer);
			if (len <= 0) {
				break;
			}
			out.write(buffer, 0, len);
		}
		out.close();
		in.close();
		return out.toByteArray();
	}

	/**
	 * The SSID is usually reported wrapped in double quotes, so "\"Home\"" becomes "Home". Null is
	 * passed through unchanged.
	 */
	public static String getWifiName(Context mContext) {
		WifiManager mWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifi = mWifi.getConnectionInfo();
		String name = wifi.getSSID();
		if (name != null) {
			name = name.replace("\"", "");
		}
		return name;
	}

	/**
	 * Returns the first resolved address, or null when the host is unknown or none is returned.
	 */
	public static InetAddress getIpForName(String host) {
		try {
			InetAddress[] server = InetAddress.getAllByName(host);
			if (server.length != 0) {
				return server[0];
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs the system ping for one packet and echoes its output to stdout. Draining that output
	 * before waitFor keeps the child process from blocking on a full pipe. Returns true only for
	 * exit code 0; an empty ip or any exception gives false.
	 */
	public static boolean ping(String ip) {
		if (TextUtils.isEmpty(ip)) {
			Log.e("ping", "ip not null");
		} else

			try {
				Process pro = Runtime.getRuntime().exec(new String[] { "ping", "-c", "1", ip });
				BufferedReader buf = new BufferedReader(new InputStreamReader(
						pro.getInputStream()));
				String content = null;
				while ((content = buf.readLine()) != null) {
					System.out.println(content);
				}
				return pro.waitFor() == 0;
			} catch (Exception e) {
				Log.e("ping", e.getMessage());
			}
		return false;
	}

	/**
	 * True whenever name resolution succeeds; no packet is sent to the host itself.
	 */
	public static boolean testNet(String ip) {
		try {
			InetAddress address = InetAddress.getByName(ip);
			String hostAddress = address.getHostAddress();
			if (hostAddress != null) {
				Log.i("testNet", ip);
				return true;
			} else {
				Log.i("testNet", "true");
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Uses 5-second connect and read timeouts. On 200 it returns a map with the open stream under
	 * "inputstream" and the length under "length", and the caller must read and close that stream.
	 * On any other code it notifies the listener and returns null, as it also does on IOException.
	 */
	public Map<String, Object> exeGet(String url) {
		HttpClient http = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		http.getParams().setParameter("http.connection.timeout", 5000);
		http.getParams().setParameter("http.socket.timeout", 5000);
		try {
			HttpResponse response = http.execute(get);
			int code = response.getStatusLine().getStatusCode();
			Map<String, Object> map = null;
			if (code == 200) {
				// getContentLength gives -1 when the length is unknown, so the Content-Length
				// header is tried next. If the header is missing, the value stays negative.
				fialeLenth = (int) response.getEntity().getContentLength();
				if (fialeLenth < 0) {
					Header[] headers = response.getHeaders("Content-Length");
					if (headers.length > 0) {
						String string = headers[0].getValue();
						fialeLenth = Integer.parseInt(string);
					}
				}
				try {
					map = new HashMap<String,Object>();
					map.put("inputstream", response.getEntity().getContent());// 流
					map.put("length", fialeLenth);// 文件长度
				} catch (Exception e) {
					e.printStackTrace();
				}
				return map;
			} else {
				if (onNetListenear != null) {
					onNetListenear.onlistenear(code);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Only expired connections are closed, so the stream handed back in the map stays
			// readable after return.
			if (http != null) {
				http.getConnectionManager().closeExpiredConnections();
			}
		}
		return null;
	}

	/**
	 * Callback that exeGet uses to pass along a non-200 status code.
	 */
	public static interface OnNetListenear {
		public void onlistenear(int code);
	}

	public void setOnNetListenear(OnNetListenear onNetListenear) {
		this.onNetListenear = onNetListenear;
	}
}
