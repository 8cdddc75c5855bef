package org.dvb.io.ixc;

import com.sun.dvb.security.DVBSecurityManager;
import com.sun.xlet.ixc.IxcRegistryImpl;

import java.io.File;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.microedition.xlet.ixc.StubException;
import javax.tv.xlet.XletContext;

public class IxcRegistry {

  /**
   * Scratch values written by validatePath and read by lookup right after. Both happen under the
   * IxcRegistry class lock.
   */
  private static int appID = -1;
  private static int orgID = -1;

  
  private IxcRegistry() {
  }

  /** 
   * Returns a reference a remote object that corresponds to the binding name. 
   * If this operation was called from a Xlet at the level of Signed security, 
   * then the Xlet identified by the AppID in path can be signed or unsigned. 
   * If this operation was called from a Xlet at the level of Unsigned security, 
   * then the Xlet identified by the AppID in path must also be unsigned.
   *<p>
   * If the security level requirements above have been satisfied, then a 
   * lookup is performed for the object in the XletContext namespace. If it is found,
   * the remote object is returned. If it is not found, a <code>NotBoundException</code> 
   * will be thrown.
   *
   * @param xletContext an <code>XletContext</code> associated with the 
   * <code>Xlet</code> in the namespace
   * @param path the binding name, of the form 
   * / org id / app id / remote object binding name, 
   * with org id and app id in hexadecimal.
   * @return a reference to a remote object.
   * @exception java.rmi.NotBoundException if the Xlet identified by AppID is signed
   * and this operation was called from an Xlet at the level of Unsigned security, or
   * if the object was not found in the XletContext namespace.
   * @exception java.rmi.RemoteException if a StubException has occurred
   * @exception NullPointerException if xletContext is null or if path is null.
   * @exception IllegalArgumentException if path is improperly formatted.
   */
  public static Remote lookup(XletContext xletContext, String path) throws NotBoundException,
    RemoteException {
  
	if(xletContext ==null){
	  throw new NullPointerException("XletContext is null");
	}
	
	if(path ==null){
		  throw new NullPointerException("Path is null");
		}
	
	
	DVBSecurityManager smng = DVBSecurityManager.getInstance(); //Get SecurityManager instance

	boolean bindAppIsSigned;
	// Parsing and the signed check share one lock, so another lookup cannot overwrite orgID and
	// appID between them.
	synchronized (IxcRegistry.class) {
		path = validatePath(path);  //Check if path is formatted properly 
		bindAppIsSigned		=	smng.isAppSigned(orgID, appID);	  //Is app to bind to signed?
	}
	boolean callerAppIsSigned	=	smng.isCurrAppSigned();			  //Is caller signed? 
	
	// Signed callers may reach signed or unsigned xlets. Unsigned callers may reach only unsigned
	// ones.
	if(!(callerAppIsSigned) && bindAppIsSigned){
		throw new NotBoundException("Bound application is signed but caller application is unsigned");
	}


  IxcRegistryImpl ixcRegistry = IxcRegistryImpl.getIxcRegistryImpl(xletContext);
    try
    {
    	// The path now uses File.separatorChar, the same form createFullKeyName builds for bound
    	// names.
    	return ixcRegistry.lookup(path);
    }

    catch(StubException se)
    {
      // Only the message is kept; the StubException cause is dropped.
      throw new RemoteException(se.getMessage());
    }
  }
  /**
   * Binds a remote reference to the specified name int the XletContext 
   * namespace.
   *
   * @param xletContext an XletContext to the namespace
   * @param name a non-null name in the namespace
   * @param obj a remote reference to an exportable object
   * @exception Exception The <code>AlreadyBoundException</code> exception is thrown
   * if the name is already bound in the namespace.
   * @exception NullPointerException if xletContext is null or if name is null.
   * if obj is null.
   * @exception IllegalArgumentException if the context gives no organisation or application id,
   * or if obj implements no remote interface.
   */
  public static void bind(XletContext xletContext, String name, Remote obj)
   throws AlreadyBoundException {
    
    if(xletContext ==null){
		  throw new NullPointerException("XletContext cannot be null");
		}
		
		if(name == null){
		  throw new NullPointerException("Name cannot be null");
		}
		
		if(obj == null){
		  throw new NullPointerException("Remote Object cannot be null");
		}
 
		// When the id properties are missing, nothing is bound: the IllegalArgumentException
		// reaches the caller.
		name = createFullKeyName(xletContext, name, "bind"); //Construct full key name.
		
    IxcRegistryImpl ixcRegistry = IxcRegistryImpl.getIxcRegistryImpl(xletContext);
    try
    {
      ixcRegistry.bind(name, obj);
    }

    catch(StubException se)
    {
      // The object cannot be exported, so it is not bound.
      throw new IllegalArgumentException(se.getMessage(), se);
    }
    
  }

  /**
   * Removes the binding of name in the registry, causing future lookups 
   * for the name to fail.
   *
   * @param xletContext an XletContext for the name space
   * @param name a non-null name in the name space
   * @exception Exception The <code>NotBoundException</code> exception is thrown
   * if name is not currently bound.
   * @exception NullPointerException if xletContext is null or if name is null.
   * @exception IllegalArgumentException if the context gives no organisation or application id.
   * @exception SecurityException if another xlet bound the name.
   */
  public static void unbind(XletContext xletContext, String name) throws NotBoundException {
  	
    if(xletContext ==null){
		  throw new NullPointerException("XletContext cannot be null");
		}
		
		if(name == null){
		  throw new NullPointerException("Name cannot be null");
		}
		
		
		// When the id properties are missing, nothing is unbound: the IllegalArgumentException
		// reaches the caller.
		name = createFullKeyName(xletContext, name, "unbind"); //Construct full key name.
    IxcRegistryImpl ixcRegistry = IxcRegistryImpl.getIxcRegistryImpl(xletContext);
    try
    {
      ixcRegistry.unbind(name);
    }

    catch(AccessException ae)
    {
      // Another xlet's name stays bound.
      throw new SecurityException(ae.getMessage(), ae);
    }

  }

  /**
   * Rebinds the name in the namespace to a new remote object. Any existing 
   * binding for the name is replaced.
   *
   * @param xletContext an XletContext to the namespace
   * @param name a non-null name in this namespace
   * @param obj a non-null remote reference to an exportable object.
   * @exception NullPointerException if xletContext is null or if name is null or if obj is null.
   * @exception IllegalArgumentException if the context gives no organisation or application id,
   * or if obj implements no remote interface.
   * @exception SecurityException if another xlet bound the name.
   */
  public static void rebind(XletContext xletContext, String name, Remote obj) {
    
    if(xletContext ==null){
      throw new NullPointerException("XletContext is null");
    }
    
    if(name == null){
      throw new NullPointerException("Name is null");
    }
    
    if(obj == null){
      throw new NullPointerException("Remote obj is null");
    }
    // When the id properties are missing, nothing is rebound: the IllegalArgumentException
    // reaches the caller.
    name = createFullKeyName(xletContext, name, "rebind"); //Construct full key name.
    
    IxcRegistryImpl ixcRegistry = IxcRegistryImpl.getIxcRegistryImpl(xletContext);
    try
    {
      // AccessException and StubException below reach the caller as unchecked exceptions.
      ixcRegistry.rebind(name, obj);
    }

    catch(AccessException ae)
    {
      throw new SecurityException(ae.getMessage(), ae);
    }

    catch(StubException se)
    {
      throw new IllegalArgumentException(se.getMessage(), se);
    }

  }

  /**
   * Returns a String array of the bindings in the namespace of the given XletContext.
   *
   * @param xletContext an XletContext for the namespace
   * @return a single-dimensioned String array of names in this 
   * namespace.
   */
  public static String[] list(XletContext xletContext) {
    IxcRegistryImpl ixcRegistry = IxcRegistryImpl.getIxcRegistryImpl(xletContext);
    return ixcRegistry.list();
  }
  
  /**
   * Builds separator, org, separator, app, separator, key from the context's own properties. With
   * org "1", app "4001" and key "svc", the result on a '/' platform is "/1/4001/svc". The property
   * values are used through toString unchanged.
   */
  private static String createFullKeyName(XletContext xletContext, String key, String op) throws IllegalArgumentException
  {
  	Object org_id_value	= xletContext.getXletProperty("dvb.org.id");
  	Object app_id_value = xletContext.getXletProperty("dvb.app.id");
  			
  	if((org_id_value != null) && (app_id_value != null)){
      return new StringBuffer().append(File.separator).append(org_id_value.toString()).append(File.separator).append(app_id_value.toString()).append(File.separator).append(key).toString();
  	}
  	
  	throw new IllegalArgumentException(new StringBuffer().append("XletRegistry ").append(op).append(" failure. XletContext cannot provide ").append("dvb.org.id").append(" or ").append("dvb.app.id").append(" properties").toString());
  	
  }
  
  /**
   * Needs at least three separators. Text before the first is kept but not checked. The next two
   * segments are org and app in hex: "/1/4001/svc" gives orgID 1 and appID 0x4001.
   */
  private static String validatePath(String path) 
  {
  	if (path == null) { 
  		throw new NullPointerException("Path is null"); 
  	} 

  	path = path.replace('/', File.separatorChar); 
  	//replace forward slashes with the platform separator for consistency
  	int forwardSlashOne = path.indexOf(File.separator, 0); 
  	if (forwardSlashOne<0){
  		throw new IllegalArgumentException("Argument path is improper"); 
  	} 

  	int forwardSlashTwo = path.indexOf(File.separator, forwardSlashOne + 1); 
  	if (forwardSlashTwo < 0) {
  		throw new IllegalArgumentException("Argument path is improper"); 
  	} 

  	int forwardSlashThree = path.indexOf(File.separator, forwardSlashTwo + 1); 
  	if (forwardSlashThree < 0) 
  	{
  		throw new IllegalArgumentException("Argument path is improper"); 
  	} 

    String strOrgID = path.substring(forwardSlashOne + 1, forwardSlashTwo);
    String strAppID = path.substring(forwardSlashTwo + 1, forwardSlashThree);
  				
  	try {
  		// Org is parsed as a long and then narrowed, so "ffffffff" is accepted and becomes -1.
  		orgID = (int) Long.parseLong(strOrgID, 16);  //Shared static fields; callers hold the IxcRegistry class lock.
  												
  		// App is parsed as an int, so values above 7fffffff fail.
  		appID = Integer.parseInt(strAppID, 16); 
  	}
  	catch(NumberFormatException nfe) {
  		// Empty or non-hex segments end up here, and lookup lets this propagate.
  		throw new IllegalArgumentException("Argument path is improper");
  	}
  	return path;
  }
  
}
