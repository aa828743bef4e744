package com.ibm.iv.adapter.properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The adapter-wide settings, read once from the settings file iv-adapter.properties at the root
 * of the class path. Periods and timeouts are in seconds.
 */
public final class GlobalAdapterProperties {
	
	public static final String SETTINGS_FILE = "iv-adapter.properties";
	
	private static final Properties SETTINGS = load();
	
	private GlobalAdapterProperties() {}
	
	/** Whether connections accept any TLS certificate and host name. */
	public static boolean implicitlyTrustConnection() {
		return Boolean.parseBoolean(get("implicitlyTrustConnection"));
	}
	
	public static int maxConnectionsPerPool() {
		return getInt("maxConnectionsPerPool");
	}
	
	public static int maxConnectionsPerRoute() {
		return getInt("maxConnectionsPerRoute");
	}
	
	/** Seconds of inactivity after which a pooled connection is validated before reuse. */
	public static int unusedConnectionValidationPeriod() {
		return getInt("unusedConnectionValidationPeriod");
	}
	
	/** Seconds to wait for a connection from the pool. */
	public static int connectionRetrievalTimeout() {
		return getInt("connectionRetrievalTimeout");
	}
	
	/** Seconds to wait for a connection to be established. */
	public static int connectionEstablishmentTimeout() {
		return getInt("connectionEstablishmentTimeout");
	}
	
	/** Seconds to wait for data on an open connection. */
	public static int connectionSocketTimeout() {
		return getInt("connectionSocketTimout");
	}
	
	/** Seconds a pooled connection may stay idle before it is purged. */
	public static int unusedConnectionTimeoutPeriod() {
		return getInt("unusedConnectionTimeoutPeriod");
	}
	
	/** Seconds between two purges of expired and idle connections. */
	public static int unusedConnectionPurgePeriod() {
		return getInt("unusedConnectionPurgePeriod");
	}
	
	private static int getInt(final String key) {
		return Integer.parseInt(get(key).trim());
	}
	
	private static String get(final String key) {
		final String value = SETTINGS.getProperty(key);
		if (value == null) {
			throw new IllegalStateException("Setting " + key + " Unset In " + SETTINGS_FILE);
		}
		return value;
	}
	
	private static Properties load() {
		final Properties settings = new Properties();
		try (InputStream stream = GlobalAdapterProperties.class.getClassLoader().getResourceAsStream(SETTINGS_FILE)) {
			if (stream == null) {
				throw new IllegalStateException("Settings File " + SETTINGS_FILE + " Not On The Class Path");
			}
			settings.load(stream);
		} catch (final IOException ex) {
			throw new IllegalStateException("Settings File " + SETTINGS_FILE + " Unreadable", ex);
		}
		return settings;
	}
}
