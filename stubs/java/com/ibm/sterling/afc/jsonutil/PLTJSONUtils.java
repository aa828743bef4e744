// Stand-in for the host platform's API, which can't be had here: only the members the adapter calls; org.json does the JSON work.
package com.ibm.sterling.afc.jsonutil;

import com.yantra.yfc.dom.YFCDocument;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class PLTJSONUtils {

	/**
	 * The element's attributes as string members, and its child elements grouped by name into
	 * arrays of such objects. The adapter passes null, null and false for the options; this
	 * stand-in has no other behaviour for them.
	 */
	public static JSONObject getJSONObjectFromXML(Element element, Object options, Object arrayNames, boolean flag) throws JSONException {
		JSONObject object = new JSONObject();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			object.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				if (!groups.containsKey(child.getNodeName())) {
					groups.put(child.getNodeName(), new JSONArray());
				}
				groups.get(child.getNodeName()).add(getJSONObjectFromXML((Element) child, options, arrayNames, flag));
			}
		}
		for (Map.Entry<String, JSONArray> group : groups.entrySet()) {
			object.put(group.getKey(), group.getValue());
		}
		return object;
	}

	/**
	 * A document whose root is named rootName: primitive members become attributes, object members
	 * child elements, and array members one child element per item, named by the member.
	 */
	public static Document getXmlFromJSON(String json, String rootName) throws JSONException {
		try {
			Document document = YFCDocument.createDocument(rootName).getDocument();
			fill(document.getDocumentElement(), new org.json.JSONObject(json));
			return document;
		} catch (org.json.JSONException ex) {
			throw new JSONException(ex);
		}
	}

	private static void fill(Element element, org.json.JSONObject object) {
		for (String key : object.keySet()) {
			Object value = object.get(key);
			if (value instanceof org.json.JSONArray) {
				for (Object item : (org.json.JSONArray) value) {
					addChild(element, key, item);
				}
			} else if (value instanceof org.json.JSONObject) {
				addChild(element, key, value);
			} else if (value != org.json.JSONObject.NULL) {
				element.setAttribute(key, String.valueOf(value));
			}
		}
	}

	private static void addChild(Element parent, String name, Object value) {
		Element child = parent.getOwnerDocument().createElement(name);
		parent.appendChild(child);
		if (value instanceof org.json.JSONObject) {
			fill(child, (org.json.JSONObject) value);
		} else if (value != org.json.JSONObject.NULL) {
			child.setTextContent(String.valueOf(value));
		}
	}
}
