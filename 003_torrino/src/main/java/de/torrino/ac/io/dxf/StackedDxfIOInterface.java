package de.torrino.ac.io.dxf;

import de.torrino.annotation.NotNull;

/**
 * A reader kept on the reader stack of StackedIOHelper that is told when its child reader has been
 * removed.
 */
public interface StackedDxfIOInterface extends DxfIOInterface {
    /**
     * Gives the looked-up reader some extra call-backs.
     * @param parentState the parent read state
     * @param poppedChild the "child", which has been popped from the reader stack <b>after</b>
     *   the {@link StackedIOHelper#popActiveReader(DxfReadState)} call
     */
    void childPopped(@NotNull DxfReadState parentState, @NotNull StackedDxfIOInterface poppedChild);
}
