package unnamed;

/**
 * Stores the resolved entity as the face's subshell; a non-Subshell throws ClassCastException.
 */
class FaceSubshellSetter implements ReferenceListener
{

    final Face face;

    FaceSubshellSetter(Face face)
    {
        this.face = face;
    }

    public void onResolved(SatEntity value)
    {
        // Fills in the attribute when it is read after the face.
        face.subshell = (Subshell) value;
    }
}
