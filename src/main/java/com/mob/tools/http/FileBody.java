/*
 * Supplies a request body streamed from a file on disk, with the file's size as its length.
 */
package com.mob.tools.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * request body read from a file
 */
public class FileBody extends RequestBody {

	/**
	 * Null until setPath is called, which must happen before opening, measuring or printing this
	 * body.
	 */
	private File file;

	@Override
	protected InputStream openStream() throws Throwable {
		return new FileInputStream(file);
	}

	public void setPath(String path) {
		file = new File(path);
	}

	@Override
	protected long getLength() throws Throwable {
		return file.length();
	}

	@Override
	public String toString() {
		return file.toString();
	}

}
