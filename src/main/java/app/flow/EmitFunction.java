package app.flow;

import d9.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

import l9.Function3;

import m9.h_2;

/**
 * FlowCollector.emit as a function object. The constructor passes arity 3, owner class, name and
 * JVM signature.
 */
final class EmitFunction extends h_2 implements Function3 {
    public static final EmitFunction instance = new EmitFunction();

    EmitFunction() {
        super(3, FlowCollector.class, "emit", "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0);
    }

    public final Object invokeEmit(FlowCollector collector, Object value, Continuation continuation) {
        return collector.a(value, continuation);
    }

    @Override
    public Object i(Object collector, Object value, Object continuation) {
        return this.invokeEmit((FlowCollector)collector, value, (Continuation)continuation);
    }
}
