// Stand-in for the host platform's API, which can't be had here: only the members the adapter calls.
package com.yantra.yfc.dom;

import org.w3c.dom.Node;

/** A DOM node; its value is its text content. */
public class YFCNode {
	protected final Node node;

	protected YFCNode(Node node) {
		this.node = node;
	}

	public String getNodeName() {
		return node.getNodeName();
	}

	public String getNodeValue() {
		return node.getTextContent();
	}

	public void setNodeValue(String value) {
		node.setTextContent(value);
	}

	public YFCDocument getOwnerDocument() {
		return YFCDocument.getDocumentFor(node.getOwnerDocument());
	}
}
