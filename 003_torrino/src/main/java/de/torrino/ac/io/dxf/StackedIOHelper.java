package de.torrino.ac.io.dxf;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.Stack;

/**
 * Static helpers that keep a stack of active readers in the temporary data of a read state.
 */
public class StackedIOHelper {
    public static final String KEY_READER_STACK = "ReaderStack";

    private StackedIOHelper() {
    }

    /**
     * Initializes the {@link Stack} for holding the active readers.
     * @param state the read state to initialize
     */
    public static void initStack(@NotNull DxfReadState state) {
        // Replaces any stack that is already there, dropping the readers it held.
        state.setTemporaryData(KEY_READER_STACK, new Stack<StackedDxfIOInterface>());
    }

    /**
     * Queries whether the {@link Stack} for holding the active readers is set up in <code>state</code>.
     * @param state the read state in question
     * @return <code>true</code> if the {@link Stack} for holding the active readers is set up in <code>state</code>
     */
    public static boolean isActive(@NotNull DxfReadState state) {
        return state.getTemporaryData(KEY_READER_STACK) != null;
    }

    /**
     * Retrieves the topmost (<em>active</em>) actual reader from <code>state</code>.
     * @param state the read state in question
     * @return the topmost reader from <code>state</code> or <code>null</code> if there is none
     *   or <code>state</code> was not {@link #initStack(de.torrino.ac.io.dxf.DxfReadState) initialized}
     */
    public static @Nullable StackedDxfIOInterface getActiveReader(@NotNull DxfReadState state) {
        // Raw Stack cast: anything else stored under this key fails with a ClassCastException.
        Stack readerStack = (Stack) state.getTemporaryData(KEY_READER_STACK);
        return ((readerStack != null) && !readerStack.isEmpty()) ? (StackedDxfIOInterface) readerStack.peek() : null;
    }

    /**
     * Pushes a active reader to the {@link #getActiveReader(de.torrino.ac.io.dxf.DxfReadState) reader stack} of <code>state</code> ...
     * @param state the read state in question - must be {@link #initStack(de.torrino.ac.io.dxf.DxfReadState) initialized} before
     * @param activeReader the reader to be pushed
     * @throws NullPointerException if <code>state</code> was not {@link #initStack(de.torrino.ac.io.dxf.DxfReadState) initialized}
     */
    public static void pushActiveReader(@NotNull DxfReadState state, @NotNull StackedDxfIOInterface activeReader) {
        Stack readerStack = (Stack) state.getTemporaryData(KEY_READER_STACK);
        // With assertions off, an uninitialized state fails with a NullPointerException on the
        // next line instead.
        assert readerStack != null;
        readerStack.push(activeReader);
    }

    /**
     * Pops the topmost active reader from the {@link #getActiveReader(de.torrino.ac.io.dxf.DxfReadState) reader stack} of <code>state</code> ...
     * @param state the read state in question - must be {@link #initStack(de.torrino.ac.io.dxf.DxfReadState) initialized} before
     * @throws NullPointerException if <code>state</code> was not {@link #initStack(de.torrino.ac.io.dxf.DxfReadState) initialized}
     */
    public static void popActiveReader(@NotNull DxfReadState state) {
        Stack readerStack = (Stack) state.getTemporaryData(KEY_READER_STACK);

        assert readerStack != null;
        // Popping an empty stack throws EmptyStackException.
        StackedDxfIOInterface poppedReader = (StackedDxfIOInterface) readerStack.pop();

        // The parent is only informed after the child has left the stack, so inside childPopped
        // the parent is the active reader again; the bottom reader informs nobody.
        if (!readerStack.isEmpty()) {
            StackedDxfIOInterface parentReader = (StackedDxfIOInterface) readerStack.peek();
            parentReader.childPopped(state, poppedReader);
        }
    }

    /**
     * Replaces the last active reader from the {@link #getActiveReader(de.torrino.ac.io.dxf.DxfReadState) reader stack} of <code>state</code>
     * with another one...
     * @param state the read state in question - must be {@link #initStack(de.torrino.ac.io.dxf.DxfReadState) initialized} before
     * @param activeReader the reader to be pushed
     * @throws NullPointerException if <code>state</code> was not {@link #initStack(de.torrino.ac.io.dxf.DxfReadState) initialized}
     */
    public static void exchangeActiveReader(@NotNull DxfReadState state, @NotNull StackedDxfIOInterface activeReader) {
        Stack readerStack = (Stack) state.getTemporaryData(KEY_READER_STACK);
        assert readerStack != null;
        // No childPopped callback is made here, unlike popActiveReader; an empty stack throws.
        readerStack.pop();
        readerStack.push(activeReader);
    }
}
