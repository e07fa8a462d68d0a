/*
 * Combines several request bodies into one that is streamed back to back in the order they were
 * added. Its length is the sum of the parts' lengths, and its text form joins theirs.
 */
package com.mob.tools.http;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * CompositeBody
 */
public class CompositeBody extends RequestBody {

	private ArrayList<RequestBody> list;

	public CompositeBody() {
		list = new ArrayList<RequestBody>();
	}

	public CompositeBody addPart(RequestBody body) throws Throwable {
		list.add(body);
		return this;
	}

	@Override
	protected InputStream openStream() throws Throwable {
		ConcatenatedInputStream in = new ConcatenatedInputStream();
		// Tracks every part opened so far, so that a failure on a later part can close the earlier
		// ones before the error is rethrown.
		ArrayList<InputStream> opened = new ArrayList<InputStream>();
		try {
			for (RequestBody body : list) {
				InputStream part = body.openStream();
				opened.add(part);
				in.add(part);
			}
		} catch (Throwable t) {
			for (InputStream part : opened) {
				try {
					part.close();
				} catch (Throwable ignored) {
				}
			}
			throw t;
		}
		return in;
	}

	@Override
	protected long getLength() throws Throwable {
		long len = 0;
		for (RequestBody body : list) {
			len += body.getLength();
		}
		return len;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (RequestBody body : list) {
			sb.append(body.toString());
		}
		return sb.toString();
	}

}
