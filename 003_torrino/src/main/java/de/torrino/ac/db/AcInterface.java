package de.torrino.ac.db;

import de.torrino.ac.io.dxf.DxfIOInterface;

/**
 * Empty base interface combining the object interface and the DXF I/O interface.
 */
public interface AcInterface extends AcObjectInterface, DxfIOInterface {
}
