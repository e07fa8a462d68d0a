/*
 * Builds a request body from appended text and sends it encoded as UTF-8.
 */
package com.mob.tools.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * StringBody
 */
public class StringBody extends RequestBody {

	private StringBuilder content;

	public StringBody() {
		content = new StringBuilder();
	}

	public StringBody append(String str) {
		content.append(str);
		return this;
	}

	@Override
	protected InputStream openStream() throws Throwable {
		byte[] data = content.toString().getBytes("utf-8");
		return new ByteArrayInputStream(data);
	}

	@Override
	protected long getLength() throws Throwable {
		byte[] data = content.toString().getBytes("utf-8");
		// Counts encoded bytes, not characters, so a single é gives 2. The content is encoded
		// again on each call, so this matches openStream only if nothing is appended in between.
		return data.length;
	}

	@Override
	public String toString() {
		return content.toString();
	}

}
