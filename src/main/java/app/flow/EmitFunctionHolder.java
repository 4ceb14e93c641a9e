/*
 * Holds the shared emit function reference. The static initializer checks it as a three-argument
 * function once, and getEmitFunction returns it.
 */
package app.flow;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.TypeIntrinsics;

public abstract class EmitFunctionHolder {
    private static final Function3 emitFunction;

    public static final Function3 getEmitFunction() {
        return emitFunction;
    }

    static {
        emitFunction = (Function3)TypeIntrinsics.beforeCheckcastToFunctionOfArity(EmitFunction.instance, 3);
    }
}
