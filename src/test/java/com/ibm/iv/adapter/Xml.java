package com.ibm.iv.adapter;

import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Document;

/** Document helpers shared by the tests. */
final class Xml {
	static Document parse(String xml) {
		try {
			return YFCDocument.parse(xml).getDocument();
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	static YFCElement root(Document document) {
		return YFCDocument.getDocumentFor(document).getDocumentElement();
	}

	/** The value of the named Header under the root's given list, or null. */
	static String header(Document document, String list, String name) {
		for (YFCElement header : root(document).getChildElement(list).getChildren("Header")) {
			if (name.equalsIgnoreCase(header.getAttribute("Name"))) {
				return header.getAttribute("Value");
			}
		}
		return null;
	}
}
