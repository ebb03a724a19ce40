package com.fenreren.soar.codegen;

import com.fenreren.soar.Environment;
import com.fenreren.soar.bytecode.ExceptionHandler;
import com.fenreren.soar.bytecode.Method;

/**
 * The generated code of a method: its blocks up to top, the offsets of its first and past-the-end bytes; its
 * frame: the slots of its locals (primitives) and of its stack (references), with the arguments below 0; its
 * exception handlers ({@code links}), and the handlers the class-descriptor writer computes from them.
 */
public class FlowFrame {

    public FlowNode[] nodeStack;
    public int top = -1;
    public int codeStart, codeEnd;
    public ExceptionHandler[] computedHandlers;
    public final Method method;
    /** Primitive slots (locals), reference slots (stack). */
    public int localCount, stackCount;
    public FlowLink[] links;
    public StackSlot[] localSlots, stackSlots;

    public FlowFrame(Method method) {
        this.method = method;
        links = method == null ? null : new FlowLink[method.graph.edgeCount + 1];
    }

    /** Keeps the slot counts; the argument and reference counts are not read from the frame. */
    public void init(int locals, int stack, int params, int outs, int refs) {
        localCount = locals;
        stackCount = stack;
    }

    public void push(FlowNode node) {
        if (nodeStack == null || top + 1 == nodeStack.length) {
            nodeStack = java.util.Arrays.copyOf(nodeStack == null ? new FlowNode[0] : nodeStack, 2 * top + 4);
        }
        nodeStack[++top] = node;
    }

    /** @return the slot the result is returned in: the first argument slot of its class */
    public int returnOffset() {
        return method.returnKind == 3 ? -stackCount : localCount - (method.returnKind == 7 || method.returnKind == 11 ? 2 : 1);
    }

    /** @return what the return instruction gives back: 0 nothing, 1 a reference, -1 or -2 primitive words */
    public int returnSlot(Environment environment) {
        return method.returnKind == 12 ? 0 : method.returnKind == 3 ? 1 : -environment.slotSize(method.returnKind);
    }
}
