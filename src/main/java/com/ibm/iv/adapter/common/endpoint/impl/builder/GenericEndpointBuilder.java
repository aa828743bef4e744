/*
 * Builds GenericEndpoint objects that pair one FunctionChain per constant of an action enum with a
 * function that maps each input to an action. A builder starts from a single core function copied
 * into a chain for every constant. Each prepend or postpend call derives a fresh EndpointInfo and
 * wraps it in a new builder, so the builder it was called on keeps its own fields. build checks
 * that the chains and the mapper are set before it creates the endpoint.
 */
package com.ibm.iv.adapter.common.endpoint.impl.builder;

import com.ibm.iv.adapter.common.creation.Builder;
import com.ibm.iv.adapter.common.endpoint.impl.GenericEndpoint;
import com.ibm.iv.adapter.common.function.Function;
import com.ibm.iv.adapter.common.function.chain.FunctionChain;

import java.util.EnumMap;

public class GenericEndpointBuilder<A extends Enum<A>, I, O, E extends RuntimeException> implements Builder<GenericEndpoint<A, I, O, E>, GenericEndpointBuilder.InvalidEndpointBuildException> {

    /**
     * One chain per action key; every derived builder keeps the key set of the builder it came
     * from.
     */
    private final EnumMap<A, ? extends FunctionChain<? super I, ? extends O, E>> endpointProcesses;

    private final Function<? super I, ? extends A, ? extends E> actionMapping;

    private final Class<A> actionTypeClass;

    public GenericEndpointBuilder(Class<A> actionType, Function<? super I, ? extends O, ? extends E> coreEndpointFunction, Function<? super I, ? extends A, ? extends E> actionMapping) {

        // populateCoreMap runs before the delegated constructor assigns the fields, so every
        // constant already has its own chain around the shared core function.
        this(actionType, populateCoreMap(actionType, coreEndpointFunction), actionMapping);

    }

    /**
     * Lets subclasses and the prepend and postpend methods turn a derived EndpointInfo into a
     * builder.
     */
    protected GenericEndpointBuilder(EndpointInfo<A, I, O, E> endpointInfo) {

        this(endpointInfo.getActionTypeClass(), endpointInfo.getEndpointProcesses(), endpointInfo.getActionMapper());

    }

    protected GenericEndpointBuilder(Class<A> actionTypeClass, EnumMap<A, ? extends FunctionChain<? super I, ? extends O, E>> endpointProcesses, Function<? super I, ? extends A, ? extends E> actionMapping) {

        this.actionTypeClass = actionTypeClass;

        this.endpointProcesses = endpointProcesses;

        this.actionMapping = actionMapping;

    }

    @Override
    public GenericEndpoint<A, I, O, E> build() {

        // Only the public constructor can leave these set from a caller's arguments, so a null
        // mapper passed there surfaces here rather than at construction.
        if (getEndpointProcesses() == null || getActionMapping() == null) {

            throw new InvalidEndpointBuildException("Required Build Argument(s) Unset." + getEndpointProcesses() + ", " + getActionMapping());

        }

        return new GenericEndpoint<A, I, O, E>(getEndpointProcesses(), getActionMapping());

    }

    public GenericEndpointBuilder<A, I, O, E> prepend(Function<? super I, ? extends I, ? extends E> newHead) {

        // Every action chain gets newHead in front, and the mapper becomes newHead followed by the
        // old mapping, so the action is picked from the transformed input rather than the raw one.
        return new GenericEndpointBuilder<A, I, O, E>(generateHeadEndpointInfo(newHead, new FunctionChain(getActionMapping()).prepend(newHead)));

    }

    public <NI> GenericEndpointBuilder<A, NI, O, E> prepend(Function<? super NI, ? extends I, ? extends E> newHead, Function<? super NI, ? extends I, ? extends E> conversionMapper) {

        return new GenericEndpointBuilder<A, NI, O, E>(generateHeadEndpointInfo(newHead, new FunctionChain(getActionMapping()).prepend(conversionMapper)));

    }

    public GenericEndpointBuilder<A, I, O, E> prepend(A actionType, Function<? super I, ? extends I, ? extends E> newHead) {

        // Only the chain stored for actionType gains the head; the mapper and every other chain
        // stay as they are.
        return new GenericEndpointBuilder<A, I, O, E>(generateHeadEndpointInfo(actionType, newHead));

    }

    public <NO> GenericEndpointBuilder<A, I, NO, E> postpend(Function<? super O, ? extends NO, ? extends E> newTail) {

        // The output type changes, so every action's chain must take the new tail, not just one.
        return new GenericEndpointBuilder<A, I, NO, E>(generateTailEndpointInfo(newTail));

    }

    public GenericEndpointBuilder<A, I, O, E> postpend(A actionType, Function<? super O, ? extends O, ? extends E> newTail) {

        return new GenericEndpointBuilder<A, I, O, E>(generateTailEndpointInfo(actionType, newTail));

    }

    protected <NI> EndpointInfo<A, NI, O, E> generateHeadEndpointInfo(Function<? super NI, ? extends I, ? extends E> newHead, Function<? super NI, ? extends A, ? extends E> actionMapper) {

        // A fresh map keyed by the enum class is needed because the value type changes, which
        // rules out copying the old map.
        EnumMap<A, FunctionChain<? super NI, ? extends O, E>> newProcesses = new EnumMap<A, FunctionChain<? super NI, ? extends O, E>>(getActionTypeClass());

        for (A actionType : getEndpointProcesses().keySet()) {

            // The raw cast bypasses generic checks, since the wildcard-typed chain could not
            // otherwise accept a head with a different input type.
            newProcesses.put(actionType, ((FunctionChain) getEndpointProcesses().get(actionType)).prepend(newHead));

        }

        return new EndpointInfo<A, NI, O, E>(getActionTypeClass(), newProcesses, actionMapper);

    }

    protected EndpointInfo<A, I, O, E> generateHeadEndpointInfo(A actionType, Function<? super I, ? extends I, ? extends E> newHead) {

        // The EnumMap copy constructor copies keys and value references, so the put below affects
        // only this new map and not the one this builder holds.
        EnumMap<A, FunctionChain<? super I, ? extends O, E>> newProcesses = new EnumMap<A, FunctionChain<? super I, ? extends O, E>>(getEndpointProcesses());

        // actionType must already have an entry, because the chain fetched here is used directly.
        newProcesses.put(actionType, ((FunctionChain) getEndpointProcesses().get(actionType)).prepend(newHead));

        return new EndpointInfo<A, I, O, E>(getActionTypeClass(), newProcesses, getActionMapping());

    }

    protected <NO> EndpointInfo<A, I, NO, E> generateTailEndpointInfo(Function<? super O, ? extends NO, ? extends E> newTail) {

        EnumMap<A, FunctionChain<? super I, ? extends NO, E>> newProcesses = new EnumMap<A, FunctionChain<? super I, ? extends NO, E>>(getActionTypeClass());

        for (A actionType : getEndpointProcesses().keySet()) {

            newProcesses.put(actionType, ((FunctionChain) getEndpointProcesses().get(actionType)).postpend(newTail));

        }

        return new EndpointInfo<A, I, NO, E>(getActionTypeClass(), newProcesses, getActionMapping());

    }

    protected EndpointInfo<A, I, O, E> generateTailEndpointInfo(A actionType, Function<? super O, ? extends O, ? extends E> newTail) {

        EnumMap<A, FunctionChain<? super I, ? extends O, E>> newProcesses = new EnumMap<A, FunctionChain<? super I, ? extends O, E>>(getEndpointProcesses());

        // Same single-action rule as the head variant: the copied map is changed only under
        // actionType, which must already be present.
        newProcesses.put(actionType, ((FunctionChain) getEndpointProcesses().get(actionType)).postpend(newTail));

        return new EndpointInfo<A, I, O, E>(getActionTypeClass(), newProcesses, getActionMapping());

    }

    protected Class<A> getActionTypeClass() {
        return actionTypeClass;
    }

    protected EnumMap<A, ? extends FunctionChain<? super I, ? extends O, E>> getEndpointProcesses() {
        return endpointProcesses;
    }

    protected Function<? super I, ? extends A, ? extends E> getActionMapping() {
        return actionMapping;
    }

    /**
     * Wraps the same core function in a separate chain for each constant; for an enum with two
     * constants the map ends up with two chains.
     */
    private static <A extends Enum<A>, I, O, E extends Exception> EnumMap<A, ? extends FunctionChain<I, O, E>> populateCoreMap(Class<A> enumClass, Function<? super I, ? extends O, ? extends E> coreFunction) {

        EnumMap<A, FunctionChain<I, O, E>> map = new EnumMap<A, FunctionChain<I, O, E>>(enumClass);

        // getEnumConstants returns every constant of the enum class, so no action is left without
        // a chain.
        for (A actionType : enumClass.getEnumConstants()) {

            map.put(actionType, new FunctionChain<I, O, E>(coreFunction));

        }

        return map;

    }

    /**
     * Immutable carrier of the three values a builder needs, passed between the generate methods
     * and the protected constructors.
     */
    protected static class EndpointInfo<A extends Enum<A>, I, O, E extends RuntimeException> {

        private final Class<A> actionTypeClass;

        private final EnumMap<A, ? extends FunctionChain<? super I, ? extends O, E>> endpointProcesses;

        private final Function<? super I, ? extends A, ? extends E> actionMapping;

        public EndpointInfo(Class<A> actionTypeClass, EnumMap<A, ? extends FunctionChain<? super I, ? extends O, E>> endpointProcesses, Function<? super I, ? extends A, ? extends E> actionMapping) {

            this.actionTypeClass = actionTypeClass;

            this.endpointProcesses = endpointProcesses;

            this.actionMapping = actionMapping;

        }

        public Class<A> getActionTypeClass() {
            return actionTypeClass;
        }

        public EnumMap<A, ? extends FunctionChain<? super I, ? extends O, E>> getEndpointProcesses() {
            return endpointProcesses;
        }

        public Function<? super I, ? extends A, ? extends E> getActionMapper() {
            return actionMapping;
        }

    }

    /**
     * Unchecked, so callers of build are not forced to catch it.
     */
    public static class InvalidEndpointBuildException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public InvalidEndpointBuildException(String message) {

            super(message);

        }

    }

}
