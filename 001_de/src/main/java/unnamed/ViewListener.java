/*
 * Declares a callback told which window and DrawElement a view change came from.
 */
package unnamed;

public interface ViewListener {
    void onViewChange(DocumentWindow source, DrawElement tool);
}
