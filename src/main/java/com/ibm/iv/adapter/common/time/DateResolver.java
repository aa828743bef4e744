package com.ibm.iv.adapter.common.time;

import java.util.Date;

/**
 * Retrieval of the <b>now</b> date.
 * <p>
 * Implementations decide where the current date comes from, for example the
 * database or the local system clock.
 * </p>
 * 
 */
public interface DateResolver {
	
	/**
	 * Gets the <b>now</b> date.
	 * <p>
	 * This <b>must</b> return a non-<i>null</i> value.
	 * </p>
	 * 
	 * @return <b>now</b> date.
	 */
	public Date getNow();
}
