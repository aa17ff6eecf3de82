/*
 * Joins the DXF read and write contracts into one type.
 */
package de.torrino.ac.io.dxf;

public interface DxfIOInterface extends DxfReadInterface,DxfWriteInterface {
}
