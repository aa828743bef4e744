// Stand-in for the host platform's API, which can't be had here: only the members the adapter calls.
package com.yantra.yfc.dom;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** Wraps a DOM document; wrappers share the DOM, so changes show through all of them. */
public class YFCDocument extends YFCNode {
	private final Document document;

	private YFCDocument(Document document) {
		super(document);
		this.document = document;
	}

	public static YFCDocument getDocumentFor(Document document) {
		return new YFCDocument(document);
	}

	public static YFCDocument createDocument(String rootName) {
		Document document = newBuilder().newDocument();
		document.appendChild(document.createElement(rootName));
		return new YFCDocument(document);
	}

	public static YFCDocument parse(String xml) throws SAXException, IOException {
		return new YFCDocument(newBuilder().parse(new InputSource(new StringReader(xml))));
	}

	public Document getDocument() {
		return document;
	}

	public YFCElement getDocumentElement() {
		return new YFCElement(document.getDocumentElement());
	}

	public YFCNode createTextNode(String text) {
		return new YFCNode(document.createTextNode(text));
	}

	public YFCNodeList<YFCElement> getElementsByTagName(String name) {
		NodeList found = document.getElementsByTagName(name);
		List<YFCElement> elements = new ArrayList<YFCElement>();
		for (int i = 0; i < found.getLength(); i++) {
			elements.add(new YFCElement((Element) found.item(i)));
		}
		return new YFCNodeList<YFCElement>(elements);
	}

	@Override
	public String toString() {
		try {
			StringWriter writer = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static DocumentBuilder newBuilder() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
