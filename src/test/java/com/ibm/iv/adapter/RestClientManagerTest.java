/*
 * Tests the pooled HTTP clients of RestClientManager against a loopback HTTPS server with a
 * self-signed certificate. TRUSTING must accept that certificate and DEFAULT must refuse it.
 * RemoteAPI and RemoteApplicationOAuth follow a constructor flag or, when built with no arguments,
 * the trust setting that GlobalAdapterProperties reads from the settings file. Further tests check
 * that closed clients leave the manager's registry once garbage-collected, and that
 * ConcurrentPeriodicProcess runs its task on a named daemon thread again and again until stopped.
 * The server is made once and shared by every test.
 */
package com.ibm.iv.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.iv.adapter.conn.man.RestClientManager;
import com.ibm.iv.adapter.exception.CustomRemoteInvocationException;
import com.ibm.iv.adapter.process.ConcurrentPeriodicProcess;
import com.ibm.iv.adapter.process.DelayedPeriodicProcess;
import com.ibm.iv.adapter.properties.GlobalAdapterProperties;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collection;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/** Pooled HTTP clients, their TLS trust, their settings and their upkeep thread. */
public class RestClientManagerTest {
	private static LoopbackServer tls;

	/** An HTTPS server on loopback whose certificate is self-signed, made with the JDK's keytool. */
	@BeforeClass
	public static void startSelfSignedServer() throws Exception {
		// keytool is run from the running JVM's java.home, so the test does not depend on PATH. A
		// nonzero exit code fails setup before the keystore is read.
		File keyStore = new File(Files.createTempDirectory("tls").toFile(), "server.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", keyStore.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			store.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		// Only key managers are given, so the server presents its certificate and does not ask
		// clients for one.
		context.init(keys.getKeyManagers(), null, null);
		// Port 0 lets the system choose a free port. tls.url then builds addresses on that port.
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		tls = new LoopbackServer(server);
		tls.responder = request -> "secure";
	}

	@AfterClass
	public static void stopServer() {
		tls.close();
	}

	private static Document get(String path) {
		return Xml.parse("<InventoryVisibilityAPI URL=\"" + tls.url(path) + "\" HTTPMethod=\"GET\"/>");
	}

	@Test
	public void trustingClientAcceptsSelfSignedServerAndDefaultRefusesIt() throws Exception {
		CloseableHttpClient trusting = RestClientManager.TRUSTING.getClient();
		try (CloseableHttpResponse response = trusting.execute(new HttpGet(tls.url("/trusting")))) {
			assertEquals(200, response.getStatusLine().getStatusCode());
		}
		// DEFAULT should fail the handshake, because the certificate is not in the JVM's trust
		// store. close is reached only if the certificate was accepted.
		try {
			RestClientManager.DEFAULT.getClient().execute(new HttpGet(tls.url("/default"))).close();
			fail("DEFAULT accepted a self-signed certificate");
		} catch (SSLException expected) {
			// the certificate is not in the JVM's trust store
		}

		// true takes the trusting client. RemoteAPI puts the response body, here "secure", in an
		// Output element.
		Document answer = new RemoteAPI(true).invoke(null, get("/remote-trusting"));
		assertEquals("secure", Xml.root(answer).getChildElement("Output").getNodeValue());
		assertRefusedForTls(() -> new RemoteAPI(false).invoke(null, get("/remote-default")));
	}

	@Test
	public void noArgAdaptersTakeTheirTrustFromTheSettingsFile() throws Exception {
		Properties file = new Properties();
		// The path is relative to the working directory, so the test must run from the project
		// root.
		try (InputStream in = new FileInputStream("src/main/resources/" + GlobalAdapterProperties.SETTINGS_FILE)) {
			file.load(in);
		}
		assertEquals(Boolean.parseBoolean(file.getProperty("implicitlyTrustConnection")), GlobalAdapterProperties.implicitlyTrustConnection());
		assertEquals(Integer.parseInt(file.getProperty("maxConnectionsPerPool")), GlobalAdapterProperties.maxConnectionsPerPool());
		assertEquals(Integer.parseInt(file.getProperty("unusedConnectionPurgePeriod")), GlobalAdapterProperties.unusedConnectionPurgePeriod());

		Properties credentials = new Properties();
		credentials.setProperty("IV_CLIENT_ID", "id");
		credentials.setProperty("IV_SECRET", "secret");
		RemoteApplicationOAuth oauth = new RemoteApplicationOAuth();
		oauth.setProperties(credentials);
		// The branch follows whatever the file sets, so the test passes with either value. In the
		// trusting branch, the calls merely must not throw.
		if (GlobalAdapterProperties.implicitlyTrustConnection()) {
			new RemoteAPI().invoke(null, get("/no-arg"));
			oauth.invoke(null, get("/no-arg/oauth"));
		} else {
			assertRefusedForTls(() -> new RemoteAPI().invoke(null, get("/no-arg")));
			assertRefusedForTls(() -> oauth.invoke(null, get("/no-arg/oauth")));
		}
	}

	/**
	 * Starts the search at the wrapper itself and walks down getCause until it finds an
	 * SSLException. If it reaches null, no TLS failure was found.
	 */
	private static void assertRefusedForTls(Runnable call) {
		try {
			call.run();
			fail("a self-signed certificate was accepted");
		} catch (CustomRemoteInvocationException ex) {
			Throwable cause = ex;
			while (cause != null && !(cause instanceof SSLException)) {
				cause = cause.getCause();
			}
			assertTrue("no TLS failure under " + ex.getCause(), cause != null);
		}
	}

	@Test
	public void clientsDroppedByTheirCallersLeaveTheRegistry() throws Exception {
		// getActiveClients is private, so it is called by reflection. The same collection is read
		// again later, which only works if it reflects later removals.
		Method registry = RestClientManager.class.getDeclaredMethod("getActiveClients");
		registry.setAccessible(true);
		Collection<?> clients = (Collection<?>) registry.invoke(RestClientManager.DEFAULT);
		int before = clients.size();
		for (int i = 0; i < 100; i++) {
			RestClientManager.DEFAULT.getClient().close();
		}
		// Keeps calling for garbage collection for up to ten seconds. It stops as soon as fewer
		// than before + 100 clients remain: with before = 3, a size of 102 ends the loop and
		// passes.
		for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10); clients.size() >= before + 100 && System.nanoTime() < end;) {
			System.gc();
			Thread.sleep(20);
		}
		assertTrue(clients.size() + " clients kept", clients.size() < before + 100);
	}

	@Test
	public void upkeepRunsAfterEachPeriodOnItsDaemonThreadUntilStopped() throws Exception {
		// Asking for a client makes sure the purge thread exists. It may already exist from an
		// earlier test.
		RestClientManager.DEFAULT.getClient();
		assertTrue(Thread.getAllStackTraces().keySet().stream()
				.anyMatch(thread -> thread.getName().equals("Purging Stale Connections") && thread.isDaemon()));

		AtomicInteger runs = new AtomicInteger();
		// A StringBuffer because the upkeep thread appends while the test thread reads.
		StringBuffer threads = new StringBuffer();
		ConcurrentPeriodicProcess upkeep = new ConcurrentPeriodicProcess(new DelayedPeriodicProcess(() -> {
			Thread thread = Thread.currentThread();
			threads.append(thread.getName()).append(thread.isDaemon() ? ":daemon;" : ":user;");
			runs.incrementAndGet();
		}, false, 20, TimeUnit.MILLISECONDS), "Upkeep Under Test", true);
		upkeep.start();
		for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20); runs.get() < 3 && System.nanoTime() < end;) {
			Thread.sleep(10);
		}
		upkeep.stop();
		assertTrue("ran " + runs.get() + " times", runs.get() >= 3);
		// Deleting every expected entry must leave an empty string, which proves each run was on
		// the named daemon thread. For example, "Upkeep Under Test:daemon;" repeated three times
		// becomes "".
		assertTrue(threads.toString(), threads.toString().replace("Upkeep Under Test:daemon;", "").isEmpty());

		// The first pause lets a run that was already under way finish. The count must then hold
		// for 500 ms, about 25 periods of 20 ms.
		Thread.sleep(300);
		int afterStop = runs.get();
		Thread.sleep(500);
		assertEquals(afterStop, runs.get());
	}
}
