/*
 * Turns a DOM document into its XML text by passing it through a default JAXP transformer into a
 * string writer.
 */
package com.ibm.iv.adapter.common.function.impl;

import com.ibm.iv.adapter.common.function.Function;

import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Gives the XML text of a document; a failed transformation gives its message instead.
 */
public class DocumentToStringConverter implements Function<Document, String, RuntimeException> {
	
	/**
	 * A new factory and transformer are made on each call, so calls share no transformer; on
	 * TransformerException the message is returned in place of the XML.
	 */
	@Override
	public String execute(final Document input) {
		try {
			final StringWriter writer = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(
					new DOMSource(input), new StreamResult(writer));
			return writer.toString();
		} catch (final TransformerException ex) {
			return ex.getMessage();
		}
	}
	
	@Override
	public String toString() {
		return "Document To String Converter";
	}
}
