package de.torrino.ac.database;

class ReactorAddListener implements HandleMappingListener {
    final DbObject owner;

    ReactorAddListener(DbObject owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(Handle sourceHandle, Handle resultHandle) {
        // Adds the mapped copy of a reactor handle to the copied object.
        owner.addReactor(resultHandle);
    }
}
