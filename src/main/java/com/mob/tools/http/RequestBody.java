/*
 * Base for request bodies: subclasses supply a stream and its total length, and toHttpEntity turns
 * them into an HttpClient entity that reports read progress and can start part way in.
 */
package com.mob.tools.http;

import java.io.InputStream;

import org.apache.http.entity.InputStreamEntity;

/**
 * request body
 */
public abstract class RequestBody {

	private long offset;
	private ReadListener readListener;

	protected abstract InputStream openStream() throws Throwable;

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public InputStreamEntity toHttpEntity() throws Throwable {
		CountingInputStream in = new CountingInputStream(openStream());
		in.setOnInputStreamReadListener(readListener);

		if (offset > 0) {
			in.skip(offset);
		}
		// The length leaves out the skipped prefix: a 1000-byte body with offset 400 yields a
		// 600-byte entity.
		long length = getLength() - offset;

		return new InputStreamEntity(in, length);
	}

	protected abstract long getLength() throws Throwable;

	public void setOnReadListener(ReadListener listener) {
		readListener = listener;
	}

}
