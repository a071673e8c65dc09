/*
 * Base class for modules; creating one requires an initialized Magi.
 */
package galvorix.magi;

public class Module 
{
	public Module()
	{
		Magi.getInstance().checkState();
	}
	public void init(){}
	public void destroy(){}
}
