package com.fenreren.soar.codegen;

import com.fenreren.soar.backend.frame.StackMap;
import com.fenreren.soar.bytecode.Method;
import com.fenreren.soar.bytecode.Resolver;

/**
 * Finds the body a call to a method runs: the method itself when it has code, else its one override in the
 * class hierarchy; null when there is none (or more than one) or when the body is left out of the program.
 */
public class MethodResolver {

    private final Method method;
    private final StackMap stackMap;
    private final Resolver hierarchy;

    public MethodResolver(Method method, StackMap stackMap, Resolver hierarchy) {
        this.method = method;
        this.stackMap = stackMap;
        this.hierarchy = hierarchy;
    }

    public Method resolve() {
        Method body = method;
        if (method.isAbstract()) {
            Method[] overrides = method.getSubclasses();
            body = overrides.length == 1 ? overrides[0] : null;
        }
        return body == null || !hierarchy.canResolve(body) || stackMap.isExcluded(body) ? null : body;
    }
}
