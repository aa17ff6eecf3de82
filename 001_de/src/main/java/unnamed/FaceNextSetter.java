package unnamed;

class FaceNextSetter implements ReferenceListener
{

    final Face face;

    FaceNextSetter(Face face)
    {
        this.face = face;
    }

    public void onResolved(SatEntity value)
    {
        // Fills in the forward face link once it is read.
        face.nextFace = (Face) value;
    }
}
