/*
 * Watches a whole directory tree. startWatching walks down from rootPath using an explicit stack,
 * creates one SubdirObserver per directory and then starts them all. Each SubdirObserver forwards
 * its events, with its directory prefixed to the name, to the outer onEvent. Modify, move-out and
 * delete events mark the current app's verifier ready; other events are only logged. Directories
 * created after startWatching are not watched, and stopWatching discards all observers so that
 * startWatching can rebuild them.
 */
package com.calvolia.app;

import android.os.FileObserver;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Watches a directory tree by attaching one observer per subdirectory.
 */

public class RecursiveFileObserver extends FileObserver {
	  private String rootPath;
	  private List observers;
	  private int eventMask;

	  public RecursiveFileObserver(String path)
	  {
	    // 4095 equals FileObserver.ALL_EVENTS.
	    this(path, 4095);
	  }

	  public RecursiveFileObserver(String path, int mask)
	  {
	    super(path, mask);
	    this.rootPath = path;
	    this.eventMask = mask;
	  }

	  public void startWatching()
	  {
	    // While observers is non-null, a second startWatching does nothing; stopWatching resets
	    // it.
	    if (this.observers == null)
	    {
	      this.observers = new ArrayList<Object>();
	      Stack stack = new Stack<Object>();
	      stack.push(this.rootPath);

	      while (!stack.isEmpty())
	      {
	        String dir = (String)stack.pop();
	        File dirFile = new File(dir);
	        if (!dirFile.exists())
	          break;
	        this.observers.add(new SubdirObserver(dir, 
	          this.eventMask));
	        File[] children = dirFile.listFiles();
	        if (children != null)
	          for (File child : children)
	          {
	            if ((child.isDirectory()) && (!child.getName().equals(".")) && (!child.getName().equals("..")))
	            {
	              String childPath = child.getPath();
	              stack.push(childPath);
	            }
	          }
	      }
	      for (int j = 0; j < this.observers.size(); j++)
	        ((SubdirObserver)this.observers.get(j)).startWatching();
	    }
	  }

	  public void stopWatching()
	  {
	    if (this.observers != null)
	    {
	      for (int i = 0; i < this.observers.size(); i++)
	        ((SubdirObserver)this.observers.get(i)).stopWatching();
	      this.observers.clear();
	      this.observers = null;
	    }
	  }

	  public void onEvent(int event, String path)
	  {
		  
	    // Masking to the low 12 bits drops inotify flag bits such as IN_ISDIR, so the case labels
	    // still match.
	    int i = event & 0xFFF;
	    switch(i){
	    /* single event flags */
	    case MODIFY:
	    case MOVED_FROM:
	    case DELETE:
	    case DELETE_SELF:
	    case MOVE_SELF:
	    AppManager.currentApp.verifier.setReady(true);
	    break;
	    default:
	    Log.i("RecursiveFileObserver", "DEFAULT("+event+" : "+path);
	    }
	  }

	  class SubdirObserver extends FileObserver
	  {
	    String path;

	    public SubdirObserver(String path, int mask)
	    {
	      super(path, mask);

	      this.path = path;
	    }

	    public void onEvent(int event, String name)
	    {
	      String fullPath = this.path + "/" + name;
	      RecursiveFileObserver.this.onEvent(event, fullPath);
	    }
	  }
}
