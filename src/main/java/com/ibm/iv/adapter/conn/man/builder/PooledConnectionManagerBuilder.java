package com.ibm.iv.adapter.conn.man.builder;

import com.ibm.iv.adapter.common.creation.Builder;

import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;

/**
 * Builds a pooling connection manager over a registry of socket factories, bounded in all and per
 * route, that validates a pooled connection before reuse once it has been inactive for the given
 * period.
 */
public class PooledConnectionManagerBuilder implements Builder<PoolingHttpClientConnectionManager, RuntimeException> {
	
	private final Registry<ConnectionSocketFactory> registry;
	private final int maxConnections;
	private final int maxConnectionsPerRoute;
	private final long validationPeriod;
	private final TimeUnit validationPeriodUnit;
	
	public PooledConnectionManagerBuilder(final Registry<ConnectionSocketFactory> registry,
			final int maxConnections, final int maxConnectionsPerRoute,
			final long validationPeriod, final TimeUnit validationPeriodUnit) {
		this.registry = registry;
		this.maxConnections = maxConnections;
		this.maxConnectionsPerRoute = maxConnectionsPerRoute;
		this.validationPeriod = validationPeriod;
		this.validationPeriodUnit = validationPeriodUnit;
	}
	
	@Override
	public PoolingHttpClientConnectionManager build() {
		final PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(registry);
		manager.setMaxTotal(maxConnections);
		manager.setDefaultMaxPerRoute(maxConnectionsPerRoute);
		final long validationMillis = validationPeriodUnit.toMillis(validationPeriod);
		manager.setValidateAfterInactivity(validationMillis < Integer.MAX_VALUE ? (int) validationMillis : Integer.MAX_VALUE);
		return manager;
	}
	
	/**
	 * Plain http, and https that verifies certificates against the JVM's trust store and the host
	 * name against the certificate.
	 */
	public static Registry<ConnectionSocketFactory> getDefaultRegistry() {
		return RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", SSLConnectionSocketFactory.getSocketFactory())
				.build();
	}
	
	/**
	 * Plain http, and https that accepts any certificate and any host name.
	 */
	public static Registry<ConnectionSocketFactory> getTrustingRegistry() {
		try {
			return RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory())
					.register("https", new SSLConnectionSocketFactory(
							SSLContexts.custom().loadTrustMaterial(TrustAllStrategy.INSTANCE).build(),
							NoopHostnameVerifier.INSTANCE))
					.build();
		} catch (final GeneralSecurityException ex) {
			throw new IllegalStateException("Trusting TLS Context Unavailable", ex);
		}
	}
}
