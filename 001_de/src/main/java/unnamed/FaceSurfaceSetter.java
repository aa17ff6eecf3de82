package unnamed;

class FaceSurfaceSetter implements ReferenceListener
{
    final Face face;

    FaceSurfaceSetter(Face face)
    {
        this.face = face;
    }

    public void onResolved(SatEntity value)
    {
        // Fills in the geometry when it is read after the face.
        face.surface = (Topology) value;
    }
}
