/*
 * Implements the cached-availability user exit by calling a configured flow in place of a local
 * cache lookup. getInventoryFromCache numbers each input InventoryItem with a LineId, sends the
 * items as a JSON "lines" request with either every ship node key or a distribution group id, and
 * then converts the flow's JSON reply into an InventoryItemList with InventoryAlerts under each
 * item. The instance fields carry state between the steps: addLineId must fill the key-to-LineId
 * map before messageUEInputServiceOutput reads it, and OrganizationCode must be set before
 * createMap copies it onto each alert.
 */
package com.ibm.iv.adapter;

import com.ibm.iv.adapter.exception.CustomRemoteInvocationException;
import com.ibm.sterling.afc.jsonutil.PLTJSONUtils;
import com.yantra.interop.japi.YIFClientCreationException;
import com.yantra.interop.japi.YIFClientFactory;
import com.yantra.yfc.date.YTimestamp;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.dom.YFCNode;
import com.yantra.yfc.dom.YFCNodeList;
import com.yantra.yfc.log.YFCLogCategory;
import com.yantra.yfc.util.YFCCommon;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;
import com.yantra.yfs.japi.YFSUserExitException;
import com.yantra.yfs.japi.ue.OMPGetInventoryFromCacheUE;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class IVReadCachedAvailabilityUEImpl implements OMPGetInventoryFromCacheUE {

	/**
	 * Held from the current call so getShipNodeList can invoke the platform API without being
	 * passed the environment.
	 */
	private YFSEnvironment oEnv;
	/**
	 * Maps InventoryItemKey to the LineId that addLineId assigned, which is how response lines are
	 * matched back to input items.
	 */
	private HashMap<String, String> inventoryItemLineKeyMap = new HashMap<String, String>();
	private String InventoryOrganizationCode;
	private String OrganizationCode;

	public HashMap<String, String> getInventoryItemLineKeyMap() {
		return inventoryItemLineKeyMap;
	}

	public void setInventoryItemLineKeyMap(HashMap<String, String> inventoryItemLineKeyMap) {
		this.inventoryItemLineKeyMap = inventoryItemLineKeyMap;
	}

	private static YFCLogCategory cat = YFCLogCategory.instance(IVReadCachedAvailabilityUEImpl.class);

	@Override
	public Document getInventoryFromCache(YFSEnvironment oEnv, Document ueInput) throws YFSUserExitException {

		this.oEnv = oEnv;

		YFCDocument ueInDoc = YFCDocument.getDocumentFor(ueInput);

		Element InventoryAlerts = ueInput.getDocumentElement();
		// The first child node must be an element, such as a leading InventoryItems wrapper; a
		// text node in that position would make the cast fail.
		Element inventoryItems = (Element) InventoryAlerts.getFirstChild();

		addLineId(inventoryItems);

		YFCDocument flowinput = YFCDocument.createDocument("InventoryVisibilityAPI");

		try {

		    // A non-empty DistributionRuleId selects network mode, which sends distributionGroupId
		    // and no ship node list; otherwise each line is restricted to the ship nodes returned
		    // by getShipNodeList.
		    boolean isNetwork = InventoryAlerts.hasAttribute("DistributionRuleId")
		            && !YFCCommon.isVoid(InventoryAlerts.getAttribute("DistributionRuleId"));

			JSONObject jsonObj = PLTJSONUtils.getJSONObjectFromXML(inventoryItems, null, null, false);

			JSONArray array = jsonObj.getJSONArray("InventoryItem");

			JSONArray shipNodes = new JSONArray();
			if(!isNetwork) {
	            try {
                    shipNodes = getShipNodeList();
                } catch (YFSException | YIFClientCreationException | SAXException | IOException e) {
                    e.printStackTrace();
                    throw new YFSUserExitException(e.toString());
                }
			}

			for (int i = 0; i < array.length(); i++) {
				JSONObject jobj = (JSONObject) array.get(i);
				// The key is left out of the request because replies are matched back to items by
				// lineId through inventoryItemLineKeyMap.
				jobj.remove("InventoryItemKey");
				if(!isNetwork) {
				    jobj.put("shipNodes", shipNodes);
				}
			}

			JSONObject lines = new JSONObject();
			lines.put("lines", array);
			if(isNetwork) {
	            lines.put("distributionGroupId", InventoryAlerts.getAttribute("DistributionRuleId"));
			}
			// Builds the flow input as InventoryVisibilityAPI with Content-Type="application/json"
			// and an Input child whose text is the JSON body.
			flowinput.getDocumentElement().setAttribute("Content-Type", "application/json");
			YFCElement in = flowinput.getDocumentElement().createChild("Input");
			if(isNetwork) {
	            flowinput.getDocumentElement().setAttribute("DistributionRuleId", InventoryAlerts.getAttribute("DistributionRuleId"));
			}
			YFCNode node = flowinput.createTextNode("Input");
			String updatedLines = lines.toString();
			// Each replaceAll rewrites every occurrence in the serialized text, values included,
			// so "LineId":"1" becomes "lineId":"1" and an item id containing ItemID is rewritten
			// as well.
			updatedLines = updatedLines.replaceAll("ItemID", "itemId");
			updatedLines = updatedLines.replaceAll("ProductClass", "productClass");
			updatedLines = updatedLines.replaceAll("UnitOfMeasure", "unitOfMeasure");
			updatedLines = updatedLines.replaceAll("LineId", "lineId");
			updatedLines = updatedLines.replaceAll("DeliveryMethod", "deliveryMethod");
			node.setNodeValue(updatedLines);
			in.appendChild(node);

		} catch (JSONException e) {

			e.printStackTrace();
			throw new YFSUserExitException(e.toString());
		}

		YFCDocument flowoutput = null;

		try {

			// The flow name is built from the input root attribute; for example,
			// InventoryOrganizationCode ORG1 runs ORG1_IVReadCachedAvailability.
			Document out = YIFClientFactory.getInstance().getApi().executeFlow(oEnv,
			        (InventoryAlerts.getAttribute("InventoryOrganizationCode") + "_IVReadCachedAvailability"), flowinput.getDocument());

			flowoutput = YFCDocument.getDocumentFor(out);

		} catch (YFSException | RemoteException | YIFClientCreationException e) {

			e.printStackTrace();
			throw new YFSUserExitException(e.toString());
		} catch (CustomRemoteInvocationException e) {

			e.printStackTrace();
			// The remote exception wraps the underlying failure, so the cause's text is reported.
			throw new YFSUserExitException(e.getCause().toString());
		}

		YFCDocument outDoc = YFCDocument.createDocument("InventoryItemList");
		InventoryOrganizationCode = ueInDoc.getDocumentElement().getAttribute("InventoryOrganizationCode");
		OrganizationCode = ueInDoc.getDocumentElement().getAttribute("OrganizationCode");
		outDoc.getDocumentElement().setAttribute("InventoryOrganizationCode", InventoryOrganizationCode);
		outDoc.getDocumentElement().setAttribute("OrganizationCode", OrganizationCode);

		YFCElement outDocElement = outDoc.getDocumentElement();

		YFCElement outEle = flowoutput.getDocumentElement();
		YFCElement ele = outEle.getChildElement("Output");

		// Only a "200" status fills in items; any other status returns the root with the two
		// organization codes and no InventoryItem children.
		if (ele.getAttribute("Status").equals("200")) {

			String json = ele.getNodeValue();

			try {
				Document conv = PLTJSONUtils.getXmlFromJSON(json, "InventoryAlertList");

				YFCDocument alertList = YFCDocument.getDocumentFor(conv);
				cat.debug("output alertlist from service: " + alertList);
				messageUEInputServiceOutput(outDocElement, ueInDoc, alertList);
			} catch (JSONException e) {
				e.printStackTrace();
				throw new YFSUserExitException(e.toString());
			}

		}

		return outDoc.getDocument();

	}
	
    /**
     * Applies an output template that keeps only ShipnodeKey, then collects each returned key in
     * document order into a JSON array.
     */
    private JSONArray getShipNodeList() throws YFSException, YIFClientCreationException, SAXException, IOException {
        YFCDocument input = YFCDocument.createDocument("ShipNode");
        YFCDocument template = YFCDocument.parse("<ShipNodeList><ShipNode ShipnodeKey=\"\"/></ShipNodeList>");
        oEnv.setApiTemplate("getShipNodeList", template.getDocument());
        Document output = YIFClientFactory.getInstance().getApi().invoke(oEnv, "getShipNodeList", input.getDocument());
        JSONArray array = new JSONArray();
        YFCDocument yfcDoc = YFCDocument.getDocumentFor(output);
        YFCElement docEle = yfcDoc.getDocumentElement();
        for(YFCElement shipNode : docEle.getChildren("ShipNode")){
            String node = shipNode.getAttribute("ShipnodeKey");
            array.add(node);
        }
        return array;
    }

	/**
	 * Numbers items from 1 in document order, so three items get LineId 1, 2 and 3, and defaults
	 * an empty DeliveryMethod to SHP; if two items share an InventoryItemKey, the later LineId
	 * overwrites the earlier one in the map.
	 */
	void addLineId(Element inventoryItems) {

		NodeList invItemList = inventoryItems.getElementsByTagName("InventoryItem");

		if (invItemList.getLength() <= 0) {
			return;
		}

		for (int i = 0; i < invItemList.getLength(); i++) {

			Element inputInvItem = (Element) invItemList.item(i);
			inputInvItem.setAttribute("LineId", String.valueOf(i + 1));
			if (YFCCommon.isVoid(inputInvItem.getAttribute("DeliveryMethod"))) {
				inputInvItem.setAttribute("DeliveryMethod", "SHP");
			}
			inventoryItemLineKeyMap.put(inputInvItem.getAttribute("InventoryItemKey"),
					inputInvItem.getAttribute("LineId"));
		}

	}

	/**
	 * Builds one output InventoryItem for each input item, even when no alerts came back, and
	 * attaches the alert list matched through InventoryItemKey to LineId to lineId.
	 */
	void messageUEInputServiceOutput(YFCElement outDocElement, YFCDocument ueInDoc, YFCDocument alertList) {

		HashMap<String, YFCElement> alertListMap = createMap(alertList);

		YFCNodeList invItemList = ueInDoc.getElementsByTagName("InventoryItem");

		if (invItemList.getLength() <= 0) {
			return;
		}

		Iterator itr = invItemList.iterator();

		while (itr.hasNext()) {

			YFCElement inputInvItem = (YFCElement) itr.next();

			String inventoryItemKey = inputInvItem.getAttribute("InventoryItemKey");

			String lineId = inventoryItemLineKeyMap.get(inventoryItemKey);

			YFCElement alerts = alertListMap.get(lineId);

			YFCElement outInv = outDocElement.createChild("InventoryItem");

			// Removed so the internal line number is not copied onto the output item.
			inputInvItem.removeAttribute("LineId");

			outInv.setAttributes(inputInvItem.getAttributes());

			if (alerts == null) {
				continue;
			}

			for (YFCElement a : alerts.getChildren()) {
				// Each alert is stamped with the input item's key, delivery method and
				// organization, because the service reply carries only lineId-level data.
				a.setAttribute("InventoryItemKey", inventoryItemKey);
				a.setAttribute("DeliveryMethod", inputInvItem.getAttribute("DeliveryMethod"));
				a.setAttribute("OrganizationCode", ueInDoc.getDocumentElement().getAttribute("OrganizationCode"));
				if (YFCCommon.isVoid(a.getAttribute("DeliveryMethod"))) {
					a.setAttribute("DeliveryMethod", "SHP");
				}

			}

			// Copies the whole InventoryAlertsList built by createMap into the output document
			// under this item.
			outInv.importNode(alerts);

		}

	}

	/**
	 * Turns each "lines" element of the converted reply into an InventoryAlertsList keyed by its
	 * lineId, with one InventoryAlerts per child availability record; a repeated lineId replaces
	 * the earlier entry.
	 */
	private HashMap<String, YFCElement> createMap(YFCDocument alertList) {
		HashMap<String, YFCElement> outMap = new HashMap<String, YFCElement>();

		YFCNodeList linesList = alertList.getElementsByTagName("lines");

		if (linesList.getLength() <= 0) {
			return outMap;
		}

		Iterator itr = linesList.iterator();

		while (itr.hasNext()) {
			YFCElement lines = (YFCElement) itr.next();
			String key = lines.getAttribute("lineId");
			YFCDocument invAlertsDoc = YFCDocument.createDocument("InventoryAlertsList");
			YFCElement invAlertsList = invAlertsDoc.getDocumentElement();
			for (YFCElement availability : lines.getChildren()) {
				YFCElement alert = invAlertsList.createChild("InventoryAlerts");
				// AlertLevel defaults to "1" when the record has no alertLevel.
				alert.setAttribute("AlertLevel", availability.getAttribute("alertLevel", "1"));
				alert.setAttribute("OrganizationCode", OrganizationCode);
				alert.setAttribute("AlertQuantity", availability.getAttribute("alertQuantity"));
				alert.setAttribute("DistributionRuleId", availability.getAttribute("distributionGroupId"));
				YFCDate earliestShipdate = availability.getDateTimeAttribute("earliestShipTs");
				// A ship date later than now is reported as future supply: with earliestShipTs
				// tomorrow and totalAvailableQuantity 5, the alert gets FutureAvailableQuantity 5,
				// on-hand 0 dated 2500-01-01, and type REALTIME_FUTURE_MAX; otherwise the 5 is
				// on-hand at that date with type REALTIME_ONHAND.
				if (earliestShipdate.after(YTimestamp.newTimestamp())) {
					alert.setAttribute("FirstFutureAvailableDate", earliestShipdate);
					alert.setAttribute("FutureAvailableDate", earliestShipdate);
					alert.setAttribute("OnhandAvailableDate", "2500-01-01");
					alert.setDoubleAttribute("OnhandAvailableQuantity", 0.0);
					alert.setAttribute("FutureAvailableQuantity", availability.getAttribute("totalAvailableQuantity"));
					alert.setAttribute("AlertType", "REALTIME_FUTURE_MAX");
				} else {
					alert.setAttribute("OnhandAvailableDate", earliestShipdate);
					alert.setAttribute("OnhandAvailableQuantity", availability.getAttribute("totalAvailableQuantity"));
					alert.setAttribute("AlertType", "REALTIME_ONHAND");
				}

				alert.setAttribute("Node", availability.getAttribute("shipNode"));

			}

			outMap.put(key, invAlertsList);

		}

		return outMap;
	}

}
