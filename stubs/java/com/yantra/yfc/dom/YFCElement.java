// Stand-in for the host platform's API, which can't be had here: only the members the adapter calls.
package com.yantra.yfc.dom;

import com.yantra.yfc.util.YFCDate;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** Wraps a DOM element. A null attribute value leaves the attribute unset; dates are ISO-8601 text. */
public class YFCElement extends YFCNode {
	private final Element element;

	YFCElement(Element element) {
		super(element);
		this.element = element;
	}

	public YFCElement createChild(String name) {
		return (YFCElement) appendChild(new YFCElement(element.getOwnerDocument().createElement(name)));
	}

	public YFCNode appendChild(YFCNode child) {
		element.appendChild(child.node);
		return child;
	}

	public YFCElement importNode(YFCElement other) {
		return (YFCElement) appendChild(new YFCElement((Element) element.getOwnerDocument().importNode(other.element, true)));
	}

	public void setAttribute(String name, String value) {
		if (value == null) {
			element.removeAttribute(name);
		} else {
			element.setAttribute(name, value);
		}
	}

	public void setAttribute(String name, int value) {
		setAttribute(name, String.valueOf(value));
	}

	public void setAttribute(String name, YFCDate value) {
		setAttribute(name, value == null ? null : value.toInstant().toString());
	}

	public void setDoubleAttribute(String name, double value) {
		setAttribute(name, String.valueOf(value));
	}

	public void setAttributes(Map<String, String> attributes) {
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			setAttribute(attribute.getKey(), attribute.getValue());
		}
	}

	public void removeAttribute(String name) {
		element.removeAttribute(name);
	}

	public String getAttribute(String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public String getAttribute(String name, String defaultValue) {
		String value = getAttribute(name);
		return value == null ? defaultValue : value;
	}

	public int getIntAttribute(String name) {
		String value = getAttribute(name);
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	public YFCDate getDateTimeAttribute(String name) {
		String value = getAttribute(name);
		return value == null ? null : new YFCDate(Date.from(OffsetDateTime.parse(value.trim()).toInstant()));
	}

	public Map<String, String> getAttributes() {
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		NamedNodeMap nodes = element.getAttributes();
		for (int i = 0; i < nodes.getLength(); i++) {
			attributes.put(nodes.item(i).getNodeName(), nodes.item(i).getNodeValue());
		}
		return attributes;
	}

	public YFCElement getChildElement(String name) {
		List<YFCElement> children = getChildren(name);
		return children.isEmpty() ? null : children.get(0);
	}

	public List<YFCElement> getChildren() {
		return getChildren(null);
	}

	/** The child elements, only those of the given name unless it is null. */
	public List<YFCElement> getChildren(String name) {
		List<YFCElement> children = new ArrayList<YFCElement>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && (name == null || name.equals(child.getNodeName()))) {
				children.add(new YFCElement((Element) child));
			}
		}
		return children;
	}
}
