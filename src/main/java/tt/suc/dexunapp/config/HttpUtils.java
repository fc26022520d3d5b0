/*
 * Sends one form-encoded HTTP request and returns the response stream only for status 200. Each
 * parameter becomes key=value joined by &, with both parts URL-encoded in the given charset. For
 * GET the pairs go into the query string; for POST they are written as the body with a matching
 * Content-Type.
 */
package tt.suc.dexunapp.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** HTTP 请求工具 */
public class HttpUtils {

	/**
	 * 以 method（GET 或 POST）请求 url；params 按 encode 编码，GET 放在查询串，POST 放在请求体
	 *
	 * @return HTTP 200 时的响应体，否则 null
	 */
	public static InputStream submitPostOrGetData(String url, Map<String, String> params, String encode,
			String method) throws IOException {
		String body = "";
		if (params != null) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The length check gives every pair but the first a leading &, so {a=1, b=2}
				// becomes a=1&b=2 in map iteration order.
				sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), encode)).append('=')
						.append(URLEncoder.encode(entry.getValue(), encode));
			}
			body = sb.toString();
		}
		boolean post = "POST".equalsIgnoreCase(method);
		// A URL that already has a query gets & instead of ?, so a?x=1 with body b=2 becomes
		// a?x=1&b=2.
		if (!post && !body.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + body;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(Const.SOCKET_TIMOUT);
		conn.setReadTimeout(Const.SOCKET_READ_TIMOUT);
		conn.setRequestMethod(method);
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes(encode));
			os.close();
		}
		// Any other status yields null, so callers must check before reading.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return conn.getInputStream();
		}
		return null;
	}
}
