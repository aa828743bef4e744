/*
 * Routes each input to one of several function chains keyed by an enum action. The action-mapping
 * function classifies the input, the chain stored under that action runs on the same input, and
 * its result is returned. An action with no chain raises InvalidEndpointActionException.
 */
package com.ibm.iv.adapter.common.endpoint.impl;

import com.ibm.iv.adapter.common.endpoint.Endpoint;
import com.ibm.iv.adapter.common.function.Function;
import com.ibm.iv.adapter.common.function.chain.FunctionChain;

import java.util.EnumMap;

public class GenericEndpoint<A extends Enum<A>, I, O, E extends RuntimeException>
		implements
			Endpoint<I, O, E> {
	private final EnumMap<A, ? extends FunctionChain<? super I, ? extends O, ? extends E>> endpointProcesses;
	private final Function<? super I, ? extends A, ? extends E> actionMapping;

	public GenericEndpoint(
			final EnumMap<A, ? extends FunctionChain<? super I, ? extends O, ? extends E>> endpointProcesses,
			final Function<? super I, ? extends A, ? extends E> actionMapping) {
		this.endpointProcesses = endpointProcesses;
		this.actionMapping = actionMapping;
	}

	@Override
	public O execute(final I input) {
		// The mapping function runs once per call, before the chosen chain; both receive the same
		// input.
		return resolveProcessForInput(input).execute(input);
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();

		// EnumMap iterates in enum declaration order, so the listing is stable between calls.
		for (final A actionType : getEndpointProcesses().keySet()) {
			builder.append(actionType).append(": ")
					.append(getEndpointProcesses().get(actionType)).append("\n");
		}

		builder.append("Action Mapper: " + getActionMappingFunction());

		return builder.toString();
	}

	protected FunctionChain<? super I, ? extends O, ? extends E> resolveProcessForInput(
			final I input) {
		final A endpointType = getActionMappingFunction().execute(input);
		final FunctionChain<? super I, ? extends O, ? extends E> endpointProcess =
				getEndpointProcesses()
						.get(endpointType);

		// Reached for an action with no entry, and also when the mapper returns null, because
		// EnumMap.get(null) returns null; the message then ends in "null".
		if (endpointProcess == null) {
			throw new InvalidEndpointActionException(endpointType);
		}

		return endpointProcess;
	}

	protected EnumMap<A, ? extends FunctionChain<? super I, ? extends O, ? extends E>> getEndpointProcesses() {
		return this.endpointProcesses;
	}

	protected Function<? super I, ? extends A, ? extends E> getActionMappingFunction() {
		return this.actionMapping;
	}

	public static class InvalidEndpointActionException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public InvalidEndpointActionException(final Enum<?> type) {
			super("Endpoint Has No Support for Action Type: " + type);
		}
	}
}
