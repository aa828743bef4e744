/*
 * Turns the body of an OAuth token response into a DefaultOAuthResponse. execute hands the body to
 * the nested JsonParser, which scans it one character at a time into a tree of ParsingJsonNode
 * objects, then reads the access_token, refresh_token, token_type and expires_in children off the
 * root. The expiry in seconds becomes an absolute date through the injected DateResolver, and a
 * body lacking an access token or expiry is rejected.
 */
package com.ibm.iv.adapter.oauth.component.postprocess.impl;

import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.iv.adapter.common.time.DateResolver;
import com.ibm.iv.adapter.oauth.component.postprocess.OAuthResponse;
import com.ibm.iv.adapter.oauth.component.postprocess.OAuthResponseParser;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 
 * Parses An OAuth Token Response Body Into A DefaultOAuthResponse
 *
 */
public class DefaultOAuthResponseParser implements OAuthResponseParser<Response,OAuthResponse,DefaultOAuthResponseParser.MalformattedOAuthResponseException>
{	
	// Error Thrown When A Response Body Is Malformatted
	public static class MalformattedOAuthResponseException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public MalformattedOAuthResponseException(String message) {super(message);}
	}
	
	private final DateResolver dateResolver;
	private final JsonParser parser = new JsonParser();
	
	public DefaultOAuthResponseParser(DateResolver dateResolver) {
		this.dateResolver = dateResolver;
	}
	
	@Override
	public DefaultOAuthResponse execute(Response input) {
		ParsingJsonNode jsonNode = parser.parse(input.getBody());
		
		// A missing key yields null; refresh token and token type may stay null, but the checks
		// below reject a null access token or expiry.
		String accessToken = jsonNode.getChild("access_token") == null ? null : jsonNode.getChild("access_token").getNodeValue();
		String refreshToken = jsonNode.getChild("refresh_token") == null ? null :  jsonNode.getChild("refresh_token").getNodeValue();
		String tokenType = jsonNode.getChild("token_type") == null ? null : jsonNode.getChild("token_type").getNodeValue();
		String secondsToExpire = jsonNode.getChild("expires_in") == null ? null : jsonNode.getChild("expires_in").getNodeValue();
		// expires_in counts seconds from the moment of parsing: 3600 at a current time of
		// 1,000,000 ms gives 1,000,000 + 3,600,000 = 4,600,000 ms. A non-numeric value makes
		// Long.parseLong throw NumberFormatException.
		Date expirationDate = secondsToExpire == null ? null :
			new Date(dateResolver.getNow().getTime() + (Long.parseLong(secondsToExpire) * 1000));
		
		if(accessToken == null)
			throw new MalformattedOAuthResponseException("OAuth Response Has Unset Access Token From Response:\n" + input.toString());
		if(expirationDate == null)
			throw new MalformattedOAuthResponseException("OAuth Response Has Unset Expiry Time From Response:\n" + input.toString());
		
		return new DefaultOAuthResponse(accessToken,refreshToken,tokenType,expirationDate);
	}
	
	@Override public String toString() {return "OAuth Response Parser";}

	/*******************************\
	|* Basic Json Body Definitions *|
	\*******************************/
	
	protected static class JsonParser {
		/**
		 * The bottom of the stack is a root node that collects each top-level field as a child.
		 * For {"access_token":"abc","expires_in":3600}, '{' pushes a node that gathers the key
		 * and, after ':', the value; ',' pops it into the root and pushes a node for expires_in;
		 * '}' pops that one into the root, leaving only the root.
		 */
		public ParsingJsonNode parse(String textBlock) {
			Stack<ParsingJsonNode> elements = new Stack<ParsingJsonNode>();
			elements.push(new ParsingJsonNode());
			
			// True While We're Reading Keys
			boolean buildingKey = true;
			
			for(int i = 0; i < textBlock.length(); i++) {
				char c = textBlock.charAt(i);
				
				switch(c) {
					case '{':
						elements.push(new ParsingJsonNode());
						buildingKey = true;
						break;
					case '}':
						ParsingJsonNode node = elements.pop();
						elements.peek().registerChild(node);
						break;
					case ':':
						buildingKey = false;
						break;
					case ',':
						node = elements.pop();
						elements.peek().registerChild(node);
						elements.push(new ParsingJsonNode());
						buildingKey = true;
						break;
					default:
						// Quotes and whitespace are kept here as read; normalize trims and
						// unquotes them when the name or value is read.
						if(buildingKey)
							elements.peek().getNameBuilder().append(c);
						else
							elements.peek().getValueBuilder().append(c);
						break;
				}
			}
			
			// A brace that is opened but never closed leaves extra nodes above the root, so the
			// body is rejected.
			if(elements.size() != 1)
				throw new MalformattedOAuthResponseException("OAuth Response Body is Malformatted From Response Body:\n" + textBlock);
			
			return elements.peek();
		}
	}
	
	/**
	 * One key and value under construction plus the nodes registered beneath it; a second child
	 * with the same name replaces the first.
	 */
	protected static class ParsingJsonNode {
		
		private final StringBuilder key  = new StringBuilder();
		private final StringBuilder value = new StringBuilder();
		private final Map<String,ParsingJsonNode> children = new HashMap<String,ParsingJsonNode>();
		
		public ParsingJsonNode() {}
		
		public ParsingJsonNode getChild(String name) {
			return children.get(name);
		}
		
		public void registerChild(ParsingJsonNode node) {
			children.put(node.getNodeName(),node);
		}
		
		public String getNodeName() {return normalize(getNameBuilder().toString());}
		public String getNodeValue() {return normalize(getValueBuilder().toString());}
		
		public StringBuilder getNameBuilder() {return key;}
		public StringBuilder getValueBuilder() {return value;}
		
		/**
		 * Trims, then removes one enclosing pair of double quotes, so "abc" padded with spaces
		 * becomes abc; a lone quote is kept because the length must exceed one.
		 */
		protected String normalize(String original) {
			String normalized = original.trim();
			
			if(normalized.length() > 1 && 
			normalized.charAt(0) == '"' &&
			normalized.charAt(normalized.length()-1) == '"')
				return normalized.substring(1, normalized.length()-1);
			
			return normalized;
		}
	}
	
}
