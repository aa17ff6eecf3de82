/*
 * Keeps a stack of nested readers as the "ReaderStack" attribute of a read context, so every step
 * of a read shares it. createStack must run before push, pop or replace, which assert that the
 * stack exists. peekStack instead returns null when there is no stack or it is empty. Popping
 * tells the reader left on top which child ended; replacing swaps the top without that notice.
 */
package unnamed;

import java.util.Stack;

public class ReaderStacks {
    private ReaderStacks() {}

    @SuppressWarnings("unchecked")
    public static Stack<NestedReader> createStack(ReadContext cx) {
        Stack<NestedReader> stk = new Stack<>();
        cx.putAttribute("ReaderStack", stk);
        return stk;
    }

    @SuppressWarnings("unchecked")
    public static boolean hasStack(ReadContext cx) {
        return cx.getAttribute("ReaderStack") != null;
    }

    @SuppressWarnings("unchecked")
    public static NestedReader peekStack(ReadContext cx) {
        Stack<NestedReader> stk = (Stack<NestedReader>) cx.getAttribute("ReaderStack");
        return (stk == null || stk.isEmpty()) ? null : stk.peek();
    }

    @SuppressWarnings("unchecked")
    public static void pushStack(ReadContext cx, NestedReader n) {
        Stack<NestedReader> stk = (Stack<NestedReader>) cx.getAttribute("ReaderStack");
        assert stk != null;
        stk.push(n);
    }

    @SuppressWarnings("unchecked")
    public static void popStack(ReadContext cx) {
        Stack<NestedReader> stk = (Stack<NestedReader>) cx.getAttribute("ReaderStack");
        assert stk != null;
        NestedReader top = stk.pop();

        // When the popped reader was the last one, there is no parent to notify.
        if (!stk.isEmpty()) {
            stk.peek().onChildPopped(cx, top);
        }
    }

    @SuppressWarnings("unchecked")
    public static void replaceStack(ReadContext cx, NestedReader n) {
        Stack<NestedReader> stk = (Stack<NestedReader>) cx.getAttribute("ReaderStack");
        assert stk != null;
        stk.pop();
        stk.push(n);
    }
}
