// The host's part, played by a short example: it creates the user exit, serves the host APIs and the
// <InventoryOrganizationCode>_IVReadCachedAvailability flow it calls, and prints what the user exit returns.
package example;

import com.ibm.iv.adapter.IVReadCachedAvailabilityUEImpl;
import com.ibm.iv.adapter.IVValidator;
import com.ibm.iv.adapter.RemoteAPI;
import com.ibm.iv.adapter.RemoteApplicationOAuth;
import com.yantra.interop.japi.YIFApi;
import com.yantra.interop.japi.YIFClientFactory;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 * Receives the user exit's calls in this example once main (or a test) registers an instance with
 * YIFClientFactory: flow calls arrive at executeFlow and API calls at invoke.
 */
public class HostExample implements YIFApi {
	/**
	 * Written into every flow input as its URL, while shipNodes is the list that getShipNodeList
	 * answers with, in the order given.
	 */
	private final String availabilityUrl;
	private final List<String> shipNodes;
	/**
	 * The three flow steps are made once per instance and reused by every executeFlow call.
	 */
	private final IVValidator validator = new IVValidator();
	private final RemoteApplicationOAuth oauth = new RemoteApplicationOAuth();
	private final RemoteAPI remoteApi = new RemoteAPI();

	public HostExample(String availabilityUrl, String clientId, String clientSecret, List<String> shipNodes) throws Exception {
		this.availabilityUrl = availabilityUrl;
		this.shipNodes = shipNodes;
		// The client id and secret reach the OAuth step only through these two properties, set
		// once here.
		Properties properties = new Properties();
		properties.setProperty("IV_CLIENT_ID", clientId);
		properties.setProperty("IV_SECRET", clientSecret);
		oauth.setProperties(properties);
	}

	/** The flow as a service definition runs it: set the target, then validate, stamp the token, call. */
	@Override
	public Document executeFlow(YFSEnvironment env, String flowName, Document input) {
		// Only the suffix is checked, so any organization code before it is accepted; any other
		// name raises YFSException.
		if (!flowName.endsWith("_IVReadCachedAvailability")) {
			throw new YFSException("No such flow: " + flowName);
		}
		// URL and HTTPMethod are set on the input's root before validation, so every later step
		// sees the target.
		YFCElement root = YFCDocument.getDocumentFor(input).getDocumentElement();
		root.setAttribute("URL", availabilityUrl);
		root.setAttribute("HTTPMethod", "POST");
		// Inner calls run first: the validator, then OAuth, then RemoteAPI on OAuth's result; an
		// exception from any step reaches the caller.
		return remoteApi.invoke(env, oauth.invoke(env, validator.invoke(env, input)));
	}

	@Override
	public Document invoke(YFSEnvironment env, String apiName, Document input) {
		if (!apiName.equals("getShipNodeList")) {
			throw new YFSException("No such API: " + apiName);
		}
		// The input is ignored; with nodes N1,N2 the answer is a ShipNodeList holding two ShipNode
		// elements keyed N1 and N2.
		YFCDocument output = YFCDocument.createDocument("ShipNodeList");
		for (String node : shipNodes) {
			output.getDocumentElement().createChild("ShipNode").setAttribute("ShipnodeKey", node);
		}
		return output.getDocument();
	}

	public static void main(String[] args) throws Exception {
		// Argument order: URL, input file, client id, client secret, comma-separated ship nodes;
		// any other count exits with status 2.
		if (args.length != 5) {
			System.err.println("usage: HostExample <availabilityUrl> <userExitInputFile> <clientId> <clientSecret> <shipNode,...>");
			System.exit(2);
		}
		// Split on commas only, so "N1,N2" gives [N1, N2] but "N1, N2" keeps the space in " N2".
		YIFClientFactory.getInstance().setApi(new HostExample(args[0], args[2], args[3], Arrays.asList(args[4].split(","))));
		// The host hands the user exit its input without whitespace-only text between elements.
		String xml = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8).replaceAll(">\\s+<", "><").trim();
		// An environment whose one method does nothing is enough for this run.
		YFSEnvironment env = (apiName, template) -> { };
		Document output = new IVReadCachedAvailabilityUEImpl().getInventoryFromCache(env, YFCDocument.parse(xml).getDocument());
		System.out.println(YFCDocument.getDocumentFor(output));
	}
}
