package com.ibm.iv.adapter;

import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSUserExitException;

import java.util.Properties;

import org.w3c.dom.Document;

/**
 * This class acts like a validator to determine whether the incoming request should be called to IV or not.
 * 
 * invoke: the actual method that implements the custom logic.
 * 
 * validate: returns true or false depending on the validations to be satisfied before calling IV.
 *
 */
public class IVValidator implements YIFCustomApi {

	@Override
	public void setProperties(Properties properties) throws Exception {
	}

	@Override
	public Document invoke(YFSEnvironment env, Document document) {

		try {
			if (!validate(document))
				throw new YFSUserExitException("Input does not have supplies/demands to call IV");
		} catch (YFSUserExitException ex) {
			ex.printStackTrace();
		}
		return document;
	}

	/**
	 * Returns true or false depending on the validations to be satisfied before
	 * calling IV.
	 */

	private boolean validate(Document document) {
		@SuppressWarnings("unused")
		YFCElement input = YFCDocument.getDocumentFor(document).getDocumentElement();
		@SuppressWarnings("unused")
		YFCElement child = input.getChildElement("Input");
		// do here the validations to be satisfied before calling IV.

		return true;
	}
}
