/*
 * A Runnable that calls its editor's commit, used to defer the commit onto the event queue.
 */
package de.torrino.util.settings.swing;

class CommitTask implements Runnable
{
	final TextFieldEditor owner;

	CommitTask(TextFieldEditor owner)
	{
	    this.owner = owner;
	}

    @Override
    public void run()
	{
		owner.commit();
	}
}
