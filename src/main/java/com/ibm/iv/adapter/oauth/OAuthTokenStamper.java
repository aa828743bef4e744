package com.ibm.iv.adapter.oauth;

import com.ibm.iv.adapter.common.endpoint.Endpoint;
import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.iv.adapter.common.strategy.Strategy;
import com.ibm.iv.adapter.common.struct.pair.KVPair;
import com.ibm.iv.adapter.common.struct.property.Property;
import com.ibm.iv.adapter.common.time.DateResolver;
import com.ibm.iv.adapter.oauth.component.postprocess.OAuthResponse;

import java.net.URI;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stamps Incoming Requests With A Bearer Access Token
 * 
 * Tokens Are Cached Per Request Host, Path And Auth Endpoint, And Reloaded When They Come Within The Cutoff Of Expiry
 */
public class OAuthTokenStamper implements Strategy<Request, OAuthTokenStamper.UnsetAccessTokenException> {
	
	/**
	 * Thrown By perform When The Resolved Response Carries No Access Token; Unchecked, So Callers
	 * Need Not Declare It.
	 */
	public static class UnsetAccessTokenException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public UnsetAccessTokenException(String message) {super(message);}
	}
	
	/**
	 * Static, So Every Stamper Instance Shares Tokens For The Same Host, Path And Auth Endpoint;
	 * Entries Are Replaced, Never Removed.
	 */
	private final static ConcurrentMap<String,OAuthResponse> TOKEN_CACHE = new ConcurrentHashMap<String, OAuthResponse>();
	/**
	 * One Lock Per Cache Key, So Loads For Different Keys Never Wait On Each Other.
	 */
	private final static ConcurrentMap<String,Lock> TOKEN_LOCKS = new ConcurrentHashMap<String, Lock>();
	
	private final Endpoint<? super Request, ? extends OAuthResponse, ? extends RuntimeException> authEndpoint;
	private final DateResolver dateResolver;
	private final Property<Long, ? extends RuntimeException> millisecondCutoff;
	private final Property<URI, ? extends RuntimeException> authPath;
	
	/**
	 * 
	 * @param authEndpoint	This Is The Endpoint Mechanism Used To Retrieve A Token
	 * @param dateResolver	This Is The Datastamp Resolver
	 * @param millisecondCutoff This Is The Number Of Milliseconds Forward From The Current Time To Trigger A Refresh
	 * @param authPath	This Is The Auth Endpoint's Path Relative To The Request, Part Of The Cache Key
	 */
	public OAuthTokenStamper (
			Endpoint<? super Request, ? extends OAuthResponse, ? extends RuntimeException> authEndpoint,
			DateResolver dateResolver,
			Property<Long, ? extends RuntimeException> millisecondCutoff,
			Property<URI, ? extends RuntimeException> authPath) {
		this.authEndpoint = authEndpoint;
		this.dateResolver = dateResolver;
		this.millisecondCutoff = millisecondCutoff;
		this.authPath = authPath;
	}
	
	@Override
	public void perform(Request input) {
		
		// Load In Cached Response
		OAuthResponse oauthResponse = resolveToken(input);
		if(oauthResponse.getAccessToken() == null)
			throw new UnsetAccessTokenException("Access Token Is Currently Unset For Response:\n" + oauthResponse.toString());
		
		// Stamp Our OAuth Request
		input.getHeaders().add(new KVPair("Authorization",("Bearer " + oauthResponse.getAccessToken())));
	}
	
	@Override public String toString() {return "OAuth Token Resolution and Stamping";}
	
	/*******************\
	|* Access Controls *|
	\*******************/
	
	protected OAuthResponse resolveToken(Request input) {
		// Keyed On Scheme, Host, Port And Path With The Auth Endpoint; The Query Is Ignored.
		URI uri = input.getURI();
		String tokenCacheKey = uri.getScheme() + "://" + uri.getRawAuthority() + uri.getRawPath() + " " + authPath.getValue();
		Lock tokenLock = getLock(tokenCacheKey);
		
		// Read Without The Lock, So A Fresh Cached Token Costs No Locking.
		OAuthResponse storedResponse = TOKEN_CACHE.get(tokenCacheKey);
		
		if(storedResponse == null)
			return handleInitialLoad(input,tokenCacheKey,tokenLock);
		
		if(shouldRefreshResponse(storedResponse))
			return handleRefresh(storedResponse,input,tokenCacheKey,tokenLock);
		
		return storedResponse;
	}
	
	// Attempt To Perform An Initial Load On The  Token
	protected OAuthResponse handleInitialLoad(Request input, String tokenCacheKey, Lock tokenLock) {
		// Blocking Lock: Concurrent First Callers Wait For One Fetch Rather Than Each Hitting The
		// Endpoint. If execute Throws, Nothing Is Cached And The Next Caller Retries.
		tokenLock.lock();
		
		try {
			// Check If Another Thread Has Already Loaded In The Token
			OAuthResponse storedResponse = TOKEN_CACHE.get(tokenCacheKey);
			if(storedResponse != null)
				return storedResponse;
			
			// Otherwise Attempt Initial Load And Cache
			OAuthResponse newResponse = authEndpoint.execute(input);
			TOKEN_CACHE.put(tokenCacheKey, newResponse);
			return newResponse;
		} finally {tokenLock.unlock();}
	}
	
	// Attempt To Perform A Refresh Load, Return Old Response If We Can't Obtain The Lock
	protected OAuthResponse handleRefresh(OAuthResponse storedResponse, Request input, String tokenCacheKey, Lock tokenLock) {
		// tryLock Never Waits; While One Thread Refreshes, Others Keep Stamping The Old Token.
		if(tokenLock.tryLock()) {
			try {
				// Check If The Stored Token Still Needs Refreshing
				if(!shouldRefreshResponse(storedResponse))
					return storedResponse;
				
				// Otherwise Attempt Refresh Load And Cache
				OAuthResponse newResponse = authEndpoint.execute(input);
				TOKEN_CACHE.put(tokenCacheKey, newResponse);
				return newResponse;
			} finally {tokenLock.unlock();}
		}
		return storedResponse;
	}
	
	// Returns True If Response Or Its Expiry Is Null, Or Within Millisecond Floor Of Cutoff
	protected boolean shouldRefreshResponse(OAuthResponse response) {
		// Example: An Expiry 60000 ms Away With A 300000 ms Cutoff Gives 60000 < 300000, So
		// Refresh; A Past Expiry Gives A Negative Gap And Also Refreshes.
		return response == null || response.getExpiryDate() == null || 
				response.getExpiryDate().getTime() - dateResolver.getNow().getTime() < millisecondCutoff.getValue();
	}
	
	// Gets The Lock Object Of The Given Key, Constructs One If None Exists
	protected Lock getLock(String key) {
		Lock fetchLock = TOKEN_LOCKS.get(key);
		if(fetchLock == null) {
			// putIfAbsent Then Re-Reading Makes Racing Threads Share The One Stored Lock; A Losing
			// New Lock Is Discarded.
			TOKEN_LOCKS.putIfAbsent(key, new ReentrantLock());
			fetchLock = TOKEN_LOCKS.get(key);
		}
		return fetchLock;
	}
}
