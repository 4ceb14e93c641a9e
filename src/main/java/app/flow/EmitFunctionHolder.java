package app.flow;

import l9.Function3;

import m9.TypeIntrinsics;

public abstract class EmitFunctionHolder {
    private static final Function3 emitFunction;

    public static final Function3 getEmitFunction() {
        return emitFunction;
    }

    static {
        // Created once at class load and cast-checked as a three-argument function.
        emitFunction = (Function3)TypeIntrinsics.a(EmitFunction.instance, 3);
    }
}
