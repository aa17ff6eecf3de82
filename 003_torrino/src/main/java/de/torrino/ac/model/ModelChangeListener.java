package de.torrino.ac.model;

/**
 * Interface for listeners of model changes.
 *
 */
public interface ModelChangeListener
{
    /**
     * This method is called from the owner if the model has been changed.
     *
     * @param model     The (new) model.
     */
    void modelChanged(
        Model model
    );
}
