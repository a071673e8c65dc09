/*
 * Keeps one process-wide instance that holds the app context and token and a registry of modules
 * keyed by string. initSystem must run before getInstance, and every Module constructor calls
 * getInstance, so no module can be built before the system exists. Modules are registered first,
 * then started together by initAllModules. After that, the registry no longer accepts new modules.
 */
package galvorix.magi;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Magi
{
	public static volatile int Debug = 5;
	/**
	 * Only the first call creates the instance. Later calls print a message and keep the first
	 * context and token, so a different token passed later has no effect. The method is
	 * synchronized on the class, as getInstance is.
	 */
	static synchronized public void initSystem(Context context, String token)
	{
		if(instance == null)
		{
			instance = new Magi(context, token);
		}else
		{
			System.out.println("Magi already has been initialized.");
		}
	}
	
	/**
	 * Throws until initSystem has run. Each Module constructor calls this, which enforces the
	 * required call order.
	 */
	static synchronized public Magi getInstance()
	{
		if(instance == null)
			throw new IllegalStateException("Should initialize Magi system first!");
		return instance;
	}
	
	private static Magi instance;
	
	private final Context context;
	private final String token;
	
	private static String decodeToken(String in, byte[][] exps) 
	{
		if(in == null) throw new NullPointerException(new String(exps[0]));
		char[] icc = in.toCharArray();
		if(icc.length % 2 != 0) throw new RuntimeException(new String(exps[1]));
		char[] outc = new char[icc.length / 2];
		int lastControl = 0;
		for (int i = 0; i < outc.length; i++) 
		{
			int t = (icc[2 * i] - 'A') * 26;
			t += (icc[2 * i + 1] - 'A');
			if(t < lastControl) throw new RuntimeException(new String(exps[1]));
			t -= lastControl;
			if(t < 0 || t > 0xff) throw new RuntimeException(new String(exps[1]));
			outc[outc.length - i - 1] = ((char) t);
			lastControl = t;
		}
		return new String(outc);
	}
	
	private static boolean verifyToken(String packageName, String token) 
	{
		return true;
	}
	
	/**
	 * The package name is read and verified before any field is set. The registry starts empty,
	 * with registration open.
	 */
	private Magi(Context context, String token) 
	{
		String pckName = context.getPackageName();
		verify(pckName, token);
		this.context = context;
		this.token = token;
		this.modules = new HashMap<String, Module>();
		initialized = false;
	}
	
	private void verify(String pckName, String token) 
	{
		try 
		{
			verifyToken(pckName, token);
		} catch (Exception e) 
		{
			//illegal check..
			System.err.println(e.getMessage());
			System.exit(-1);
		}
	}

	/**
	 * Repeats the constructor's verification against the stored context and token. Each new Module
	 * triggers this.
	 */
	void checkState() 
	{
		String pckName = context.getPackageName();
		verify(pckName, token);
	}

	/*
	 *module management
	 */
	
	private HashMap<String, Module> modules;
	/**
	 * Set to true once by initAllModules and never reset here. From then on registerModule throws.
	 */
	private boolean initialized;
	
	/**
	 * Returns the module previously stored under the key, or null. Reusing a key replaces the old
	 * module. The map is not synchronized.
	 */
	public Module registerModule(Module module, String key) 
	{
		if(module == null)
			throw new NullPointerException("Can't register a null module.");
		if(initialized) 
			throw new IllegalStateException("Can't register module when initialized!");
		return modules.put(key, module);
	}
	/**
	 * Works even after initialization and does not call the removed module's destroy.
	 */
	public Module unregisterModule(String key) 
	{
		return modules.remove(key);
	}
	
	public Module getModule(String key) 
	{
		return modules.get(key);
	}

	/**
	 * The flag is set before the loop, so a module whose init tries to register another module
	 * gets an exception. Modules start in HashMap iteration order, not registration order. A
	 * second call returns false and runs no init again.
	 */
	public boolean initAllModules() 
	{
		if(!initialized)
		{
			initialized = true;
			for(Map.Entry<String, Module> entry : modules.entrySet())
			{
				Module module = entry.getValue();
				module.init();
			}
			return true;
		}else return false;
	}

}
