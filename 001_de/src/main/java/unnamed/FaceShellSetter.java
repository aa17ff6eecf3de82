/*
 * Stores a resolved reference as the face's shell, cast to Topology.
 */
package unnamed;

class FaceShellSetter implements ReferenceListener
{

    final Face face;

    FaceShellSetter(Face face)
    {
        this.face = face;
    }

    public void onResolved(SatEntity value)
    {
        face.shell = (Topology) value;
    }
}
