/*
 * Names four HTTP methods, POST, PUT, DELETE and GET, as constants.
 */
package com.ibm.iv.adapter.common.endpoint.impl.rest.type;

public enum REST_ACTION {
	POST,
	PUT,
	DELETE,
	GET;
}
