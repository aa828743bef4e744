// Stand-in for the host platform's API, which can't be had here: the host hands in its database context.
package com.yantra.yfc.dblayer;

import java.util.Date;

public interface YFCDBContext {
	/** Now, by the host database's clock. */
	Date getDBDate();
}
