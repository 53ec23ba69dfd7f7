package org.lanrimex.file;

import java.io.File;
import java.util.Hashtable;
import java.util.logging.Logger;

import org.lanrimex.logging.FileLoggingConstants;

public class FFSFileUtils implements FileLoggingConstants {


  static Hashtable<String, Hashtable<?, ?>> filesystems = new Hashtable<String, Hashtable<?,?>>();
  
  static boolean debug = false;

  public static final Object LOCK = new Object();
  public static final String separator = File.separator;
  final static Logger logger = Logger.getLogger("root.org.file");
  
  
  public static final Object primFile(String path) {
     
     return new File(path);
     
  }
  
  

  /**
   * Get the parent directory path from the incoming path if it exists
   * 
   * @param path - String, incoming path to get parent from
   * @return String, the parent path of the incoming path or null if parent doesn't exist
   */
  final static String parent (String path) {
	  
      int index = path.lastIndexOf( separator);

      if (index < 0) {
          
    	  return null;
          
      }
      
      // a root path keeps its trailing separator
      if ((startsWithRoot(path)) && ((path.indexOf(separator)) == index)) {
    	  
          // With "/" as separator and /usr a top-level entry, "/usr" gives "/", "/" gives null,
          // and "/usr/lib" takes the last branch and gives "/usr".
          if (!path.endsWith(separator)) {
              
              return path.substring(0, index + 1);
              
          }
          else {
        	  
              return null;
              
          }
          
      }
      else {
    	
          
          return path.substring(0, index);
          
      }
      
  }

  
  /**
   * Only one leading "." or ".." level is resolved against user.dir. The substring keeps the
   * slash, so "../b" run from /home/a becomes "/home/b". Any failure surfaces as a
   * NullPointerException carrying the input.
   */
  final static String resolveUnix (String dotted) {
	  
	  try {
	  
		  String path = System.getProperty("user.dir");
		  
		  // resolve leading dots against the current working directory
		  if ((dotted.equals("..")) || 
			  (dotted.equals("../"))) {
				  
			  return parent(path);
			  
		  }
		  else if (dotted.startsWith("../")) {
			  
			  return (parent(path)+dotted.substring(2));
			  
		  }
		  else if (dotted.equals(".")) {
			  
			  return path;
			  
		  }
		  else if (dotted.startsWith("./")) {
			  
			  return (path+dotted.substring(1));
			  
		  }
		  else {
			  
			  return dotted;
			  
		  }
	  
	  }
	  catch (Throwable tossed) {
		  
		  tossed.printStackTrace();
		  throw new NullPointerException("FFSFileUtils: resolveUnix - path in was "+dotted);
		  
	  }
	  
  }
  
  /**
   * Existing absolute paths pass through unchanged. Paths not under a root are appended to
   * user.dir, so "x/y" run from /home/a becomes "/home/a/x/y".
   */
  final static String fullPath(String p) {
	  
	    if ((p.startsWith(File.separator))
	            && (new File(p).exists())) {

	      return p;

	    } else if (!startsWithRoot(p)) {

	      String currdir = System.getProperty("user.dir");

	      if (p.startsWith(separator)) {

	        p = p.substring(1);

	      }
	      
	      return (new StringBuffer(currdir).append(separator).append(p).toString());

	    } else {

	      return p;

	    }
	    
	}

  /**
   * Checks whether the Path passed in starts with root
   * 
   * @param String - path - Path to check
   * @return boolean - pathstartswithroot
   */
  final static boolean startsWithRoot (String path) {
    // On a single "/" root the path is matched against the top-level entries of "/", so it must
    // begin with one of them. Elsewhere a leading separator is dropped and the path is matched
    // against the drive roots.
    File[] froots = File.listRoots();
    
    if ((froots.length == 1) && (froots[0].getPath().equals("/"))) {
    	
    	froots = froots[0].listFiles();
    	
    	if (!path.startsWith(File.separator)) {
    		
    		return false;
    		
    	}
    	
    }
    else {
    	
    	if (path.startsWith(File.separator)) {
    		
    		path = path.substring(1);
    		
    	}
    	
    }
    
    // listFiles returns null when the root cannot be listed, and that counts as not rooted.
    if (froots != null) {
      
      for (int x = 0; x < froots.length; x++) {
        
        if (path.startsWith(froots[x].getPath())) {
          
          return true;
          
        }
        
      }
      
      return false;
      
    }
    
    return false;
    
  }

  public final static String getFullPath(String path) {
	  
	  return fullPath(resolveUnix(path));
	  
  }

}
