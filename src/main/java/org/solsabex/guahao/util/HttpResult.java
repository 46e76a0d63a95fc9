/*
 * Holds one reply from HttpUtil.toPost: its set-cookie headers and its body text. After an
 * exception the headers are null and the body is an error JSON string.
 */
package org.solsabex.guahao.util;

import org.apache.http.Header;

public class HttpResult {

	private Header[] headers;
	
	private String result;

	public HttpResult(Header[] headers, String result) {
		super();
		this.headers = headers;
		this.result = result;
	}

	public Header[] getHeaders() {
		return headers;
	}

	public String getResult() {
		return result;
	}

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}

	public void setResult(String result) {
		this.result = result;
	}
	
	
}
