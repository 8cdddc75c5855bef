/*
 * Wraps a sun.misc.URLClassPath built from a URL array and hides its sun.misc.Resource type. Each
 * resource handed out becomes a URLResource adapter whose methods forward to the wrapped Resource.
 * URL lookups, jar closing and URL listing are passed straight through.
 */
package misc.bluray.jvmbi;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.Manifest;

import sun.misc.Resource;

public class URLClassPath
{
	
	private sun.misc.URLClassPath ucp=null;
	
	public URLClassPath(URL[] urls)
	{
		ucp= new sun.misc.URLClassPath(urls);
	}
	
	
    public URLResource getResource(String name, boolean check)
    {
        Resource res=ucp.getResource(name, check);
        URLResource urlres=null;
        // A missing resource stays null instead of being wrapped.
        if (res!=null)
        {
        	urlres = createURLResource(res);
        }
        return urlres;
    }
    
    public URL findResource(String name, boolean check)
    {
    	return ucp.findResource(name, check);
    }
    
    public URL checkURL(URL url)
    {
    	return ucp.checkURL(url);
    }

    
    public void closeJars()
    {
    	ucp.closeJars();
    }
    
    public static void closeZipFiles(String name)
    {
    	sun.misc.URLClassPath.closeZipFiles(name);
    }

    
    public URL[] getURLs()
    {
    	return ucp.getURLs();
    }
    
    public Enumeration findResources(String name, boolean check)
    {
      // Unlike getResources, this returns the underlying enumeration of URLs as it is.
      return ucp.findResources(name, check);
    }
    
    public Enumeration getResources(String name, boolean check)
    {
    	// All matching resources are drained and wrapped up front, so the returned Enumeration is
    	// a snapshot and the lookup work is done before the caller iterates.
    	Vector v=new Vector();
    	Enumeration e=ucp.getResources(name, check);
    	while(e.hasMoreElements())
    	{
    		v.add(createURLResource((Resource)e.nextElement()));
    	}
    	return v.elements();
    }
    
   /**
    * The parameter is final so the anonymous class can capture it; the adapter holds no state of
    * its own.
    */
   private URLResource createURLResource(final Resource res)
    {
	   	URLResource urlres=new URLResource() {
			
			@Override
			public URL getURL() {
				return res.getURL();
			}
			
			@Override
			public String getName() {
				return res.getName();
			}
			
			@Override
			public Manifest getManifest() throws IOException {
				return res.getManifest();
			}
			
			@Override
			public int getContentLength() throws IOException {
				return res.getContentLength();
			}
			
			@Override
			public byte[] getBytes() throws IOException {
				return res.getBytes();
			}
			
			@Override
			public InputStream getInputStream() throws IOException {
				return res.getInputStream();
			}
			
			@Override
			public URL getCodeSourceURL() {
				return res.getCodeSourceURL();
			}
			
			@Override
			public Certificate[] getCertificates() {
				return res.getCertificates();
			}
		};
    	return urlres;
   }
    
}
