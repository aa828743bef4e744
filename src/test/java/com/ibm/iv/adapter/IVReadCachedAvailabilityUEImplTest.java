/*
 * Runs the user exit end to end. Before all tests, an InventoryVisibilityServiceStub is started on
 * a free port with data from a temporary CSV, and a HostExample that points at it is registered,
 * so the user exit's flow calls reach that service. All tests share this service and registration.
 * The last test swaps in a LoopbackServer-backed host and puts the shared one back in finally.
 */
package com.ibm.iv.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.yantra.interop.japi.YIFApi;
import com.yantra.interop.japi.YIFClientFactory;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSUserExitException;

import example.HostExample;
import ivstub.InventoryVisibilityServiceStub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/** The user exit, run as the example host joins it, against the service stand-in. */
public class IVReadCachedAvailabilityUEImplTest {
	private static HttpServer service;
	private static final YFSEnvironment ENV = (api, template) -> { };

	@BeforeClass
	public static void startServiceAndHost() throws Exception {
		Path data = Files.createTempFile("supply", ".csv");
		// The tests below expect this data to yield SHIRT 7 on hand at N1, SHIRT 3 at N2 on a
		// future date, HAT 5 at N2, and group DG1 made of N1 and N2.
		Files.write(data, Arrays.asList("supply,N1,SHIRT,EACH,GOOD,7,", "supply,N2,SHIRT,EACH,GOOD,3,2099-05-01T00:00:00Z",
				"supply,N2,HAT,EACH,GOOD,5,", "group,DG1,N1", "group,DG1,N2"), StandardCharsets.UTF_8);
		// Port 0 lets the system choose a free port, which is read back for the URL; the
		// credentials must match those given to HostExample.
		service = new InventoryVisibilityServiceStub("ue-client", "ue-secret", data).start(0);
		YIFClientFactory.getInstance().setApi(new HostExample("http://127.0.0.1:" + service.getAddress().getPort() + "/v1/availability",
				"ue-client", "ue-secret", Arrays.asList("N1", "N2")));
	}

	@AfterClass
	public static void stopService() {
		service.stop(0);
	}

	private static Document userExit(String rootAttributes) throws Exception {
		// Two items, SHIRT without a DeliveryMethod and HAT with PICK; extra root attributes such
		// as DistributionRuleId are spliced into the root tag.
		Document input = Xml.parse("<InventoryAlerts InventoryOrganizationCode=\"ORG\" OrganizationCode=\"ORG\"" + rootAttributes + ">"
				+ "<InventoryItemList><InventoryItem InventoryItemKey=\"K-SHIRT\" ItemID=\"SHIRT\" ProductClass=\"GOOD\" UnitOfMeasure=\"EACH\"/>"
				+ "<InventoryItem InventoryItemKey=\"K-HAT\" ItemID=\"HAT\" ProductClass=\"GOOD\" UnitOfMeasure=\"EACH\" DeliveryMethod=\"PICK\"/>"
				+ "</InventoryItemList></InventoryAlerts>");
		return new IVReadCachedAvailabilityUEImpl().getInventoryFromCache(ENV, input);
	}

	/** The alerts of each item, by InventoryItemKey. */
	private static Map<String, List<YFCElement>> alerts(Document output) {
		Map<String, List<YFCElement>> alerts = new HashMap<>();
		for (YFCElement item : Xml.root(output).getChildren("InventoryItem")) {
			// Every item returned must lack LineId.
			assertNull(item.getAttribute("LineId"));
			// Keyed by InventoryItemKey, so a repeated key would keep only the last item's alerts.
			alerts.put(item.getAttribute("InventoryItemKey"), item.getChildElement("InventoryAlertsList").getChildren("InventoryAlerts"));
		}
		return alerts;
	}

	private static void assertAlert(YFCElement alert, String type, String node, String quantityAttribute, double quantity, String itemKey) {
		assertEquals(type, alert.getAttribute("AlertType"));
		assertEquals(node, alert.getAttribute("Node"));
		// Compared as parsed numbers with zero tolerance, so "7" and "7.0" both pass.
		assertEquals(quantity, Double.parseDouble(alert.getAttribute(quantityAttribute)), 0.0);
		assertEquals(itemKey, alert.getAttribute("InventoryItemKey"));
		assertEquals("ORG", alert.getAttribute("OrganizationCode"));
		assertEquals("1", alert.getAttribute("AlertLevel"));
	}

	@Test
	public void shipNodeAvailabilityBecomesOnHandAndFutureAlerts() throws Exception {
		Map<String, List<YFCElement>> alerts = alerts(userExit(""));

		List<YFCElement> shirt = alerts.get("K-SHIRT");
		assertEquals(2, shirt.size());
		// The on-hand quantity at N1 becomes REALTIME_ONHAND, and the dated quantity at N2 becomes
		// REALTIME_FUTURE_MAX carrying that date.
		assertAlert(shirt.get(0), "REALTIME_ONHAND", "N1", "OnhandAvailableQuantity", 7, "K-SHIRT");
		assertAlert(shirt.get(1), "REALTIME_FUTURE_MAX", "N2", "FutureAvailableQuantity", 3, "K-SHIRT");
		assertEquals("2099-05-01T00:00:00Z", shirt.get(1).getAttribute("FutureAvailableDate"));
		// SHIRT gave no DeliveryMethod, yet its alert carries SHP.
		assertEquals("SHP", shirt.get(0).getAttribute("DeliveryMethod"));

		List<YFCElement> hat = alerts.get("K-HAT");
		// HAT's N2 on-hand alert is expected second, and it carries the item's own PICK.
		assertAlert(hat.get(1), "REALTIME_ONHAND", "N2", "OnhandAvailableQuantity", 5, "K-HAT");
		assertEquals("PICK", hat.get(1).getAttribute("DeliveryMethod"));
	}

	@Test
	public void distributionRuleAsksForTheGroupAndMarksTheAlerts() throws Exception {
		Map<String, List<YFCElement>> alerts = alerts(userExit(" DistributionRuleId=\"DG1\""));

		List<YFCElement> shirt = alerts.get("K-SHIRT");
		assertEquals(1, shirt.size());
		// With a group, SHIRT gets one alert with no Node whose quantity 10 is 7 from N1 plus 3
		// from N2.
		assertAlert(shirt.get(0), "REALTIME_ONHAND", null, "OnhandAvailableQuantity", 10, "K-SHIRT");
		assertEquals("DG1", shirt.get(0).getAttribute("DistributionRuleId"));
		assertEquals("DG1", alerts.get("K-HAT").get(0).getAttribute("DistributionRuleId"));
	}

	@Test
	public void failedFlowRaisesAUserExitError() throws Exception {
		try {
			// An unknown group must come back as a YFSUserExitException whose message contains the
			// 404.
			userExit(" DistributionRuleId=\"NO-SUCH-GROUP\"");
			fail("no exception");
		} catch (YFSUserExitException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("404"));
		}
	}

	@Test
	public void lineMissingFromTheAnswerGetsNoAlerts() throws Exception {
		// The shared host is saved and put back in finally, so later tests reach the shared
		// service whatever the order.
		YIFApi host = YIFClientFactory.getInstance().getApi();
		try (LoopbackServer partial = new LoopbackServer()) {
			partial.responder = request -> request.path.endsWith("oauth2/token")
					? "{\"access_token\": \"t\", \"expires_in\": 3600}"
					: "{\"lines\": [{\"lineId\": \"1\", \"shipNodeAvailability\": [{\"shipNode\": \"N1\", "
							+ "\"totalAvailableQuantity\": 4, \"earliestShipTs\": \"2000-01-01T00:00:00Z\"}]}]}";
			YIFClientFactory.getInstance().setApi(new HostExample(partial.url("/partial/availability"), "id", "secret", Arrays.asList("N1")));
			Document output = userExit("");
			List<YFCElement> items = Xml.root(output).getChildren("InventoryItem");
			assertEquals(2, items.size());
			assertAlert(items.get(0).getChildElement("InventoryAlertsList").getChildElement("InventoryAlerts"),
					"REALTIME_ONHAND", "N1", "OnhandAvailableQuantity", 4, "K-SHIRT");
			assertEquals("K-HAT", items.get(1).getAttribute("InventoryItemKey"));
			assertNull(items.get(1).getChildElement("InventoryAlertsList"));
		} finally {
			YIFClientFactory.getInstance().setApi(host);
		}
	}
}
