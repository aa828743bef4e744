/*
 * Supplies the now date to DateResolver callers from the YFCDBContext given at construction,
 * through its getDBDate method, instead of from the local clock; the context is kept for the
 * resolver's whole life.
 */
package com.ibm.iv.adapter.common.time.impl;

import com.ibm.iv.adapter.common.time.DateResolver;
import com.yantra.yfc.dblayer.YFCDBContext;

import java.util.Date;

public class DBDateResolver implements DateResolver {
	/* ***************************************************************
	 *                         Instance Fields
	 **************************************************************** */
	private final YFCDBContext context;
	
	/* ***************************************************************
	 *                         Constructor
	 **************************************************************** */
	public DBDateResolver(final YFCDBContext context) {
		// The context is not checked here, so a null value only shows up when getNow calls through
		// it.
		this.context = context;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.iv.adapter.common.time.DateResolver#getNow()
	 */
	@Override
	public Date getNow() {
		// Each call asks the context again and returns its result as is, so successive calls may
		// differ.
		return getContext().getDBDate();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Database Date Resolver";
	}
	
	/* ***************************************************************
	 *                         Protected Methods
	 **************************************************************** */
	protected YFCDBContext getContext() {
		return context;
	}
}
