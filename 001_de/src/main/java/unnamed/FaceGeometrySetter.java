package unnamed;

class FaceGeometrySetter implements ReferenceListener
{
    final Face face;

    FaceGeometrySetter(Face face)
    {
        this.face = face;
    }

    public void onResolved(SatEntity value)
    {
        // Fills in the geometry when it is read after the face.
        face.geometry = (Topology) value;
    }
}
