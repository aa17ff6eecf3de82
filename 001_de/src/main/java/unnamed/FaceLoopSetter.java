package unnamed;

class FaceLoopSetter implements ReferenceListener
{

    final Face face;

    FaceLoopSetter(Face face)
    {
        this.face = face;
    }

    public void onResolved(SatEntity value)
    {
        // Sets the first loop of the face.
        face.loop = (Loop) value;
    }
}
