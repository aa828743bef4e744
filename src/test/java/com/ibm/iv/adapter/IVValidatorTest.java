/*
 * Checks that IVValidator, given empty properties and a null environment, returns the very
 * document object it was given.
 */
package com.ibm.iv.adapter;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.w3c.dom.Document;

/** Pre-call validation. */
public class IVValidatorTest {
	@Test
	public void documentComesBackAsGiven() throws Exception {
		Document input = Xml.parse("<InventoryVisibilityAPI URL=\"http://localhost/a\" HTTPMethod=\"POST\"><Input>{}</Input></InventoryVisibilityAPI>");
		IVValidator validator = new IVValidator();
		validator.setProperties(new java.util.Properties());
		assertSame(input, validator.invoke(null, input));
	}
}
