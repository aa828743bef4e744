package com.ibm.iv.adapter.conn.man;

import com.ibm.iv.adapter.conn.man.builder.PooledConnectionManagerBuilder;
import com.ibm.iv.adapter.process.ConcurrentPeriodicProcess;
import com.ibm.iv.adapter.process.DelayedPeriodicProcess;
import com.ibm.iv.adapter.properties.GlobalAdapterProperties;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Handles the management of HTTP connections while utilizing HttpClient for rest based messaging.
 * <p>
 * Each enum constant owns a single pooled {@link HttpClientConnectionManager HttpClientConnectionManager},
 * built from its own socket factory registry, which is shared by every client the constant hands out.
 * </p>
 * <p>
 * Utilization of the {@link RestClientManager RestClientManager} is designed to use
 * {@link CloseableHttpClient CloseableHttpClient} clients, and as such no other clients are supported.<br/>
 * The most basic way to get a usable client is the use of the {@link RestClientManager#getClient()} method;
 * this will generate a {@link CloseableHttpClient CloseableHttpClient} and configure it to utilize the shared
 * {@link HttpClientConnectionManager HttpClientConnectionManager}. Closing a single client via
 * {@link CloseableHttpClient#close() CloseableHttpClient.close()} does not shut down the shared
 * connection manager. Expired connections, and connections idle for longer than the period defined by
 * GlobalAdapterProperties, are periodically purged from the pool.
 * </p>
 * <p>
 * <b>Warning</b><br/>
 * On JVM shutdown a shutdown hook stops the upkeep processes, closes every client handed out by
 * either enum constant that its caller still holds, and shuts down the connection managers.
 * </p>
 * 
 *
 */
public enum RestClientManager {
	DEFAULT(PooledConnectionManagerBuilder.getDefaultRegistry()),
	TRUSTING(PooledConnectionManagerBuilder.getTrustingRegistry());
	
	
	
	static {
		//Obtain the runtime instance, and store in a shutdown hook.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				final Collection<Exception> clientClosureExceptions = new ArrayList<Exception>();
				for(RestClientManager manager : RestClientManager.values()) {
					manager.getUpkeepProcess().stop();
					synchronized(manager.getActiveClients()) {
						for(CloseableHttpClient client : manager.getActiveClients()) {
							try { client.close(); }
							catch(IOException ex) { clientClosureExceptions.add(ex); }
						}
					}
					
					//Finally shutdown.
					manager.getUnderlyingManager().shutdown();
				}
				
				if(clientClosureExceptions.size() > 0) {
					throw new RestClientShutdownException(clientClosureExceptions);
				}
			}
		}, "Rest Client Shutdown Handler"));
	}
	
	
	/* ***************************************************************
	 *                         Instance Fields
	 **************************************************************** */
	private final HttpClientConnectionManager sharedClientManager;
	private final RequestConfig commonRequestConfig;
	private final Collection<CloseableHttpClient> activeClients;
	private final ConcurrentPeriodicProcess upkeepProcess;
	
	
	/**
	 * Builds the pooled connection manager for the given registry, the common request
	 * configuration and the connection upkeep process, then starts the upkeep process.
	 * 
	 * @param registry The registry of socket factories used by the connection manager.
	 */
	private RestClientManager(final Registry<ConnectionSocketFactory> registry) {
		
		//Utilize the properties and declarations to generate our exclusive connection manager.
		sharedClientManager = new PooledConnectionManagerBuilder(
			registry,
			GlobalAdapterProperties.maxConnectionsPerPool(),
			GlobalAdapterProperties.maxConnectionsPerRoute(),
			GlobalAdapterProperties.unusedConnectionValidationPeriod(),
			TimeUnit.SECONDS
		).build();
		
		//Generate our common request configuration.
		commonRequestConfig = RequestConfig.custom()
			.setConnectionRequestTimeout(getSecondsToMilliseconds(GlobalAdapterProperties.connectionRetrievalTimeout()))
			.setConnectTimeout(getSecondsToMilliseconds(GlobalAdapterProperties.connectionEstablishmentTimeout()))
			.setSocketTimeout(getSecondsToMilliseconds(GlobalAdapterProperties.connectionSocketTimeout()))
		.build();
		
		//Generate our client registry, held weakly so that a client its caller drops leaves it.
		activeClients = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<CloseableHttpClient, Boolean>()));
		
		//Generate our connection upkeep procedure.
		upkeepProcess = new ConcurrentPeriodicProcess(
			new DelayedPeriodicProcess(
				new PurgeStaleConnections(
					sharedClientManager,
					GlobalAdapterProperties.unusedConnectionTimeoutPeriod(),
					TimeUnit.SECONDS
				),
				false,
				GlobalAdapterProperties.unusedConnectionPurgePeriod(),
				TimeUnit.SECONDS
			),
			"Purging Stale Connections",
			true
		);
		
		//Start the maintenance thread.
		upkeepProcess.start();
	}
	
	
	
	/* ***************************************************************
	 *                    Public Client Generation
	 **************************************************************** */
	/**
	 * Retrieves a new {@link CloseableHttpClient CloseableHttpClient} which is configured manually to utilize a {@link HttpClientConnectionManager HttpClientConnectionManager}
	 * owned by this {@link RestClientManager RestClientManager}, as well as specific global configuration values as defined by {@link GlobalAdapterProperties GlobalAdapterProperties}.
	 * <p>
	 * This is the suggested way to obtain a client as registration with the {@link RestClientManager} will ensure that it can be shutdown and
	 * return all resources back to the pool.
	 * </p>
	 * 
	 * @return {@link CloseableHttpClient CloseableHttpClient} which can utilize all connections from the {@link HttpClientConnectionManager HttpClientConnectionManager}.
	 */
	public CloseableHttpClient getClient() {
		final CloseableHttpClient client = HttpClients.custom()
			.setDefaultRequestConfig(commonRequestConfig)
			.setConnectionManager(getUnderlyingManager())
			.setConnectionManagerShared(true) //The client shall never expunge the owned connection manager.
		.build();
		
		//Register the client as in use so that it is closed on shutdown.
		getActiveClients().add(client);
		
		return client;
	}
	
	
	
	/* ***************************************************************
	 *                        Protected Methods
	 **************************************************************** */
	/**
	 * Gets the underlying connection pool which contains access to generated connections. 
	 * 
	 * @return Pooled connection manager used to immediately retrieve connections from.
	 */
	protected HttpClientConnectionManager getUnderlyingManager() {
		return this.sharedClientManager;
	}
	
	/**
	 * Gets all currently active clients that this manager has submitted.
	 * 
	 * @return Active clients, not yet dropped by their callers, which are closed when the JVM shuts down.
	 */
	protected Collection<CloseableHttpClient> getActiveClients() {
		return this.activeClients;
	}
	
	/**
	 * Retrieves the internal running upkeep process the manager runs.
	 * 
	 * @return Upkeep process which will prune stale connections.
	 */
	protected ConcurrentPeriodicProcess getUpkeepProcess() {
		return this.upkeepProcess;
	}
	
	
	/* ***************************************************************
	 *                         Private Methods
	 **************************************************************** */
	/**
	 * Helper method to convert from seconds to milliseconds in a bounded fashion, which is a
	 * requirement for the way that HttpComponents uses to calculate intervals.
	 * 
	 * @param seconds To be converted to milliseconds.
	 * @return a bounded conversion of seconds to milliseconds.
	 */
	private int getSecondsToMilliseconds(final int seconds) {
		final long millis = TimeUnit.MILLISECONDS.convert(seconds, TimeUnit.SECONDS);
		return millis < Integer.MAX_VALUE ? (int) millis : Integer.MAX_VALUE;
	}
	
	
	/* ***************************************************************
	 *                         Inner Classes
	 **************************************************************** */
	/**
	 * A runnable definition which will handle clearing the upkeep of connection pools
	 * in order to ensure that the process is handled appropriately.
	 * 
	 *
	 */
	protected static class PurgeStaleConnections implements Runnable {
		/* ***************************************************************
		 *                         Instance Fields
		 **************************************************************** */
		private final HttpClientConnectionManager connectionManager;
		private final long idleTimeout;
		private final TimeUnit timeUnit;
		
		
		/* ***************************************************************
		 *                          Constructor
		 **************************************************************** */
		/**
		 * Constructor accepting the connection pool management
		 * class, as well as the timeout to close out unused connections. 
		 * 
		 * @param connectionManager Manages the connection pool.
		 * @param idleTimeout The period of unuse before considered dead.
		 * @param timeUnit The unit that defines the idle timeout.
		 */
		public PurgeStaleConnections(final HttpClientConnectionManager connectionManager, final long idleTimeout, final TimeUnit timeUnit) {
			this.connectionManager = connectionManager;
			this.idleTimeout = idleTimeout;
			this.timeUnit = timeUnit;
		}
		
		
		/* ***************************************************************
		 *                       Runnable
		 **************************************************************** */
		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			//First close expired, then close idle
			getConnectionManager().closeExpiredConnections();
			getConnectionManager().closeIdleConnections(getIdleTimeout(), getTimeUnit());
		}
		
		
		/* ***************************************************************
		 *                        Protected Methods
		 **************************************************************** */
		/**
		 * Retrieves the connection manager directed by this class.
		 * 
		 * @return The connection pool that should be purged.
		 */
		protected HttpClientConnectionManager getConnectionManager() {
			return this.connectionManager;
		}
		
		/**
		 * Retrieves the amount of time, in {@link #getTimeUnit() time unit}s to consider
		 * a floating and unused connection as dead and no longer usable.
		 * 
		 * @return Unit of inactivity before dead assumption. 
		 */
		protected long getIdleTimeout() {
			return this.idleTimeout;
		}
		
		/**
		 * Gets the unit of time that the {@link #getIdleTimeout() idle timeout} value
		 * should be respected as.
		 * 
		 * @return Unit of time of the timeout value.
		 */
		protected TimeUnit getTimeUnit() {
			return this.timeUnit;
		}
	}
	
	/**
	 * A definition to handle aggregating all possible exceptions causing a shutdown failure,
	 * allowing the shutdown routine to continue until finished and aggregate the results.
	 * 
	 *
	 */
	protected static class RestClientShutdownException extends RuntimeException {
		/* ***************************************************************
		 *                      Only For Compatibility
		 **************************************************************** */
		private static final long serialVersionUID = 1L;
		
		
		/* ***************************************************************
		 *                        Instance Fields
		 **************************************************************** */
		private final Collection<Exception> causes;

		
		/* ***************************************************************
		 *                         Constructor
		 **************************************************************** */
		/**
		 * Constructor which takes in the indication of the aggregated causing exceptions not allowing
		 * shutdown to finish.
		 * 
		 * @param causes All exceptions that caused shutdown to not finish / exit gracefully.
		 */
		public RestClientShutdownException(final Collection<Exception> causes) {
			super();
			
			this.causes = causes;
		}
		
		
		/* ***************************************************************
		 *                         Exception
		 **************************************************************** */
		/* (non-Javadoc)
		 * @see java.lang.Throwable#getMessage()
		 */
		@Override
		public String getMessage() {
			int index = 0;
			final StringBuilder builder = new StringBuilder();
			builder.append("Rest Client Shutdown Failed With: ").append(getCauses().size()).append(" Exceptions\n");
			for(Exception cause : getCauses()) {
				builder.append(++index).append(") ").append(cause.getMessage()).append("\n");
			}
			
			return builder.toString();
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
		 */
		@Override
		public void printStackTrace(final PrintStream s) {
			for(Exception cause : getCauses()) {
				cause.printStackTrace(s);
			}
		}
		
		
		/* ***************************************************************
		 *                       Protected Methods
		 **************************************************************** */
		/**
		 * Gets the collection of all exceptions that contributed to this exception.
		 * 
		 * @return All exceptions that caused shutdown to not finish / exit gracefully.
		 */
		protected Collection<Exception> getCauses() {
			return this.causes;
		}
	}
}
