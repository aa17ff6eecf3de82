/*
 * Callback that receives a BackgroundTask through its single onResult method.
 */
package unnamed;

public interface LoadListener
{
	void onResult( BackgroundTask result );
}
