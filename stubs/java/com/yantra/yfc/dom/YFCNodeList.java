// Stand-in for the host platform's API, which can't be had here: only the members the adapter calls.
package com.yantra.yfc.dom;

import java.util.Iterator;
import java.util.List;

public class YFCNodeList<T extends YFCNode> implements Iterable<T> {
	private final List<T> nodes;

	YFCNodeList(List<T> nodes) {
		this.nodes = nodes;
	}

	public int getLength() {
		return nodes.size();
	}

	@Override
	public Iterator<T> iterator() {
		return nodes.iterator();
	}
}
