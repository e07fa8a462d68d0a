/*
 * Wraps another stream and forwards every call to it, keeping a running total of bytes read and
 * reporting that total to an optional listener after each read that returns data.
 */
package com.mob.tools.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * a inputStream warpper，used to callback the read process
 */
public class CountingInputStream extends InputStream {

	private InputStream in;
	private long bytesRead;
	private ReadListener readListener;

	public CountingInputStream(InputStream in) {
		this.in = in;
	}

	@Override
	public int available() throws IOException {
		return in.available();
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	@Override
	public void mark(int readlimit) {
		in.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		return in.markSupported();
	}

	@Override
	public int read() throws IOException {
		int i = in.read();
		if (i >= 0) {
			bytesRead++;
			if (readListener != null) {
				readListener.onBytesRead(bytesRead);
			}
		}
		return i;
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		int readed = in.read(buffer, byteOffset, byteCount);
		// A read of 0 bytes or end of stream leaves the total unchanged and sends no callback;
		// otherwise the listener gets the cumulative count, e.g. reads of 100 then 50 report 100
		// then 150.
		if (readed > 0) {
			bytesRead += readed;
			if (readListener != null) {
				readListener.onBytesRead(bytesRead);
			}
		}
		return readed;
	}

	@Override
	public synchronized void reset() throws IOException {
		in.reset();
		bytesRead = 0;
	}

	@Override
	public long skip(long byteCount) throws IOException {
		// Skipped bytes are not added to the total, so the offset skip in RequestBody is left out
		// of reported progress.
		return in.skip(byteCount);
	}

	public void setOnInputStreamReadListener(ReadListener l) {
		readListener = l;
	}
}
