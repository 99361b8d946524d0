package com.seltatro.xiancaoyuan.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the camera cloud for an access token. Its address is the system property ezviz.host.
 */
public class TokenControllerTest {

	/**
	 * Posts the account's appKey and phone; returns the response body, or "" when the cloud
	 * cannot be reached.
	 */
	public String getAccessToken(String appKey, String phone) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", appKey);
		map.put("phone", phone);
		try {
			return HTTPUtils.executePost(
					System.getProperty("ezviz.host", "https://open.ys7.com/api/") + "token", map);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
