package com.ibm.iv.adapter.exception;

import com.ibm.iv.adapter.common.function.Function;
import com.ibm.iv.adapter.common.function.impl.DocumentToStringConverter;

import org.w3c.dom.Document;

/**
 * An exception to encapsulate a failed remote invocation for the purpose of
 * logging purposes.
 * 
 *
 */
public class CustomRemoteInvocationException extends RuntimeException {
	/* ***************************************************************
	 *                      Only For Compatibility
	 **************************************************************** */
	private static final long serialVersionUID = 1L;
	
	
	/* ***************************************************************
	 *                     Internal Transformation
	 **************************************************************** */
	private static final Function<Document, String, ? extends RuntimeException> stringTransformer = new DocumentToStringConverter();
	
	
	/* ***************************************************************
	 *                         Constructor
	 **************************************************************** */
	/**
	 * Sole constructor taking in the function definition that failed, the input into
	 * the function, as well as the exception that was thrown.
	 * 
	 * @param function The {@link Function Function} that was executed.
	 * @param inputDoc The input into the function in the form of a {@link Document Document}.
	 * @param cause The cause of the failure.
	 */
	public CustomRemoteInvocationException(final Function<?, ?, ?> function, final Document inputDoc, final Exception cause) {
		super(generateExceptionMessage(function, inputDoc), cause);
	}
	
	
	/* ***************************************************************
	 *                          Helper Method
	 **************************************************************** */
	private static String generateExceptionMessage(final Function<?, ?, ?> function, final Document inputDoc) {
		return "Remote Invocation On Function: " + function + "\n" +
				"Failed For Input Document:\n" + stringTransformer.execute(inputDoc);
	}
}
