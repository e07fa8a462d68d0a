/*
 * Puts the UTF-8 body of a 200 or 201 response into the shared result map under resp, and fails on
 * any other status.
 */
package com.mob.tools.http;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import com.mob.tools.utils.JsonUtils;

class StrictResponseHandler implements ResponseHandler {
    final Requester owner;
    final HashMap result;

    StrictResponseHandler(Requester owner, HashMap result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void handleResponse(HttpResponse resp) throws Throwable {
        int status = resp.getStatusLine().getStatusCode();
        if (status == 200 || status == 201) {
            this.result.put("resp", EntityUtils.toString(resp.getEntity(), "utf-8"));
        } else {
            String error = EntityUtils.toString(resp.getEntity(), "utf-8");
            HashMap<String, Object> errors = new HashMap();
            errors.put("error", error);
            errors.put("status", status);
            // The thrown message is JSON holding the body text and status code, and nothing is
            // written to the result map in this case.
            throw new Throwable(new JsonUtils().toJson(errors));
        }
    }
}
