/*
 * Marker interface for DWG object handlers that adds nothing to DxfHandler.
 */
package unnamed;

public
interface DwgObjectHandler extends DxfHandler
{
}
