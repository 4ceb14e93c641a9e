/*
 * Pairs a throwable with a coroutine context. Every CoroutineContext operation is delegated to the
 * wrapped context, and the exception is reachable only through the public field. plus and minusKey
 * return the wrapped context's results, so the exception is not carried into the contexts they
 * produce.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;

public final class ExceptionContext implements CoroutineContext {
    private final CoroutineContext context;
    public final Throwable exception;

    public ExceptionContext(Throwable exception, CoroutineContext context) {
        super();
        this.exception = exception;
        this.context = context;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return this.context.plus(context);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return (CoroutineContext.Element)(this.context.get(key));
    }

    @Override
    public Object fold(Object value, Function2 operation) {
        return this.context.fold(value, operation);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return this.context.minusKey(key);
    }
}
