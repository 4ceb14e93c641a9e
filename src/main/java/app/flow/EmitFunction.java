/*
 * Exposes FlowCollector.emit as a three-argument function object. invoke casts its untyped
 * arguments and passes them to invokeEmit, which calls emit on the collector with the value and
 * continuation. One shared instance is created for reuse.
 */
package app.flow;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.FunctionReferenceImpl;

final class EmitFunction extends FunctionReferenceImpl implements Function3 {
    public static final EmitFunction instance = new EmitFunction();

    EmitFunction() {
        // The arguments give the arity 3, the owner type, the method name and its JVM signature.
        super(3, FlowCollector.class, "emit", "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0);
    }

    public final Object invokeEmit(FlowCollector collector, Object value, Continuation continuation) {
        return collector.emit(value, continuation);
    }

    @Override
    public Object invoke(Object collector, Object value, Object continuation) {
        return this.invokeEmit((FlowCollector)collector, value, (Continuation)continuation);
    }
}
