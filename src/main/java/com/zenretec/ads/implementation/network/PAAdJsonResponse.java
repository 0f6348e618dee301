/*
 * A success response carrying the object parsed by PAAdResponse.createCustomResponse. getJsonValue
 * returns that same object, not a copy.
 */
package com.zenretec.ads.implementation.network;

import org.json.JSONObject;

/**
 * A successful response with a JSON object as its body: the init data, a banner, or a landing
 * page template.
 */
public class PAAdJsonResponse extends PAAdResponse {
	private JSONObject jsonValue;

	public PAAdJsonResponse(JSONObject jsonValue) {
		this.jsonValue = jsonValue;
	}

	public JSONObject getJsonValue() {
		return jsonValue;
	}
}
