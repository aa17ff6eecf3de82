/*
 * Callback contract that receives a DocumentWindow; each implementation decides how to handle it.
 */
package unnamed;

public interface ChangeHandler
{
   void handle(DocumentWindow event);
}
