package app.flow;

import d9.CoroutineContext;

import l9.Function2;

/**
 * Every context operation is delegated unchanged, so this behaves like the wrapped context while
 * also carrying a throwable.
 */
public final class ExceptionContext implements CoroutineContext {
    private final CoroutineContext context;
    /**
     * Not read by any method of this class.
     */
    public final Throwable exception;

    public ExceptionContext(Throwable exception, CoroutineContext context) {
        super();
        this.exception = exception;
        this.context = context;
    }

    @Override
    public CoroutineContext I(CoroutineContext context) {
        return this.context.I(context);
    }

    @Override
    public CoroutineContext.Element a(CoroutineContext.Key key) {
        return (CoroutineContext.Element)(this.context.a(key));
    }

    @Override
    public Object l0(Object value, Function2 operation) {
        return this.context.l0(value, operation);
    }

    @Override
    public CoroutineContext o(CoroutineContext.Key key) {
        return this.context.o(key);
    }
}
