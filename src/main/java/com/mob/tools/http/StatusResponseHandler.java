/*
 * Stores a response's status code and text in a shared result map and does not throw on error
 * statuses.
 */
package com.mob.tools.http;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import com.mob.tools.utils.JsonUtils;

/**
 * 状态实体
 */
class StatusResponseHandler implements ResponseHandler {

	final Requester owner;
	final HashMap result;

	StatusResponseHandler(Requester owner, HashMap result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void handleResponse(HttpResponse resp) throws Throwable {
		int status = resp.getStatusLine().getStatusCode();
		result.put("status", status);
		// Only 200 and 201 keep the raw body under resp; any other status wraps the body text and
		// code as JSON, e.g. a 404 becomes an object with error and status keys.
		if (status == 200 || status == 201) {
			result.put("resp", EntityUtils.toString(resp.getEntity(), "utf-8"));
		} else {
			String error = EntityUtils.toString(resp.getEntity(), "utf-8");
			HashMap<String, Object> errors = new HashMap<String, Object>();
			errors.put("error", error);
			errors.put("status", status);
			result.put("resp", new JsonUtils().toJson(errors));
		}
	}

}
