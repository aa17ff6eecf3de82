package de.torrino.ac.view;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.Transformation3D;

/**
 * Supplies the current view rotation as a 3D transformation.
 */
public interface RotationProvider {

    /**
     * Answer the current rotation matrix.
     * @return The rotation matrix.
     */
    @NotNull
    Transformation3D getRotationMatrix();

}
