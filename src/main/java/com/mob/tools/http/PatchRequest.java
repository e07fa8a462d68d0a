/*
 * Defines an HttpClient request that carries an entity and sends it with the PATCH method to the
 * given URL.
 */
package com.mob.tools.http;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * PATCH Request
 */
public class PatchRequest extends HttpEntityEnclosingRequestBase {

	public PatchRequest(String url) {
		super.setURI(URI.create(url));
	}

	public String getMethod() {
		return "PATCH";
	}
}
