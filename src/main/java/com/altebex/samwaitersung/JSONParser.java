package com.altebex.samwaitersung;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends the params to a server script by GET or POST and parses the JSON reply. On any failure it
 * logs and returns an empty JSONObject, so getInt("success") throws the JSONException the
 * callers catch.
 */
public class JSONParser {

	public JSONObject makeHttpRequest(String url, String method,
			List<NameValuePair> params) {
		try {
			// UTF-8 form encoding of the params
			StringBuilder query = new StringBuilder();
			for (NameValuePair p : params) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
			boolean post = method.equals("POST");
			HttpURLConnection conn = (HttpURLConnection) new URL(post ? url
					: url + "?" + query).openConnection();
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(query.toString().getBytes("UTF-8"));
				os.close();
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
			reader.close();
			conn.disconnect();
			return new JSONObject(sb.toString());
		} catch (Exception e) {
			Log.e("JSON Parser", "Error requesting " + url + " : " + e);
			return new JSONObject();
		}
	}
}
