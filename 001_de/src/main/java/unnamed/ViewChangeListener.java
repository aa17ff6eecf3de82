package unnamed;

/** Listener to report view changes. */
public interface ViewChangeListener {

    /**
     * The view has changed.
     * @param view the changed view
     */
    void changed(NodeKey view);
}
