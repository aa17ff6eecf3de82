package de.torrino.ac.database;

// Sets the camera reference of a view once its object is read
class ViewCameraRefLoader implements unnamed.ObjectResolver
{
    final ViewTableRecord target;

    ViewCameraRefLoader( ViewTableRecord target )
    {
        this.target = target;
    }

    @Override
    public void resolve( Handle handle )
    {
        target.cameraRef = handle.getObject( Ucs.class );
    }
}
