/*
 * Supplies the now date from the local system clock, building a fresh Date on each getNow call;
 * the resolver holds no state, so one instance can be shared.
 */
package com.ibm.iv.adapter.common.time.impl;

import com.ibm.iv.adapter.common.time.DateResolver;

import java.util.Date;

public class SystemDateResolver implements DateResolver {
	/* ***************************************************************
	 *                         Constructor
	 **************************************************************** */
	public SystemDateResolver() {}
	
	/* (non-Javadoc)
	 * @see com.ibm.iv.adapter.common.time.DateResolver#getNow()
	 */
	@Override
	public Date getNow() {
		// A new object each call, so a caller changing it never affects later results.
		return new Date();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "System Date Resolver";
	}
}
