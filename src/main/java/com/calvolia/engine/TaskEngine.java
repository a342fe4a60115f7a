/*
 * Runs registered Task objects over and over on a dedicated thread. There are two lazily created
 * singletons: a foreground one and a background one. The background one starts with a 200 ms delay
 * and is started by getBackgroundInstance, while the foreground one must be started with start5.
 * Each pass sleeps for delay, calls excute on every task, and calls StringUtil.refresh at most
 * once per ten minutes. Adding a task sets the delay to 100 ms, and emptying the list sets it to
 * 1000 ms. The dispose methods either keep only NetManager's service loop object or stop the loop,
 * depending on whether that service is started.
 */
package com.calvolia.engine;

import com.calvolia.adapter.Logger2;
import com.calvolia.net.NetManager;
import com.calvolia.net.NetworkHttpHandler;

import java.util.Vector;

public class TaskEngine {
	private static TaskEngine instance = null ;
	private static TaskEngine backgroundInstance = null ;
	
	public static int defaultDelay = 100;
	private int delay = defaultDelay;
	private Vector tasks = null;
	/**
	 * These timestamps are static, so both engines share one refresh schedule and whichever loop
	 * passes first after ten minutes triggers it.
	 */
	private static long lastRefresh = System.currentTimeMillis(); 
	private static long now = lastRefresh;
	boolean running = false ;
	/**
	 * Identifies the current loop thread; an older thread that finds itself replaced stops.
	 */
	private volatile Thread loopThread = null;
	
	private TaskEngine(){
		tasks=new Vector();
	}
	
	public synchronized static TaskEngine getInstance(){
		if(instance == null){
			instance = new TaskEngine() ;
		}
		return instance;
	}
	
	public synchronized static TaskEngine getBackgroundInstance(){
		if(backgroundInstance == null){
			backgroundInstance = new TaskEngine() ;
			backgroundInstance.delay = 200;
		}
		// Restarts the loop whenever it has been stopped, for example after clearBackground.
		if(!backgroundInstance.running){
			backgroundInstance.startBackground();
		}
		return backgroundInstance;
	}
	
	public void start5(){
		if(!running){
			running = true ;
			Thread thread = new Thread(){
				@Override
				public void run() {
					while(running){
						try {
	                        Thread.sleep(delay);
                        }
                        catch (InterruptedException e) {
	                        e.printStackTrace();
                        }
						// After clearBackground, a new start5 call sets a new loopThread, so the
						// old thread exits here after its sleep instead of running alongside the
						// new one.
						if (loopThread != this) {
							break;
						}
						if (tasks != null && !tasks.isEmpty()) {
							for(int i = 0; i < tasks.size(); i ++){
								// Each task's failure is logged on its own, so one throwing task
								// does not keep the later ones from running.
								try{
									Task task=(Task)tasks.elementAt(i);
									if(task!=null){//may null 
										task.excute();
									}
								}catch(Throwable e){
									Logger2.logException(e);
								}
							}
						}
						now = System.currentTimeMillis();
						// 10 * 60 * 1000 = 600000 ms, which is ten minutes.
						if(now - lastRefresh > (10 * 60 * 1000)){
							lastRefresh = now ;
							StringUtil.refresh();
						}
					}
				}
			};
			loopThread = thread;
			thread.start();
		}
	}
	
	public void addTask(Task task){
		if(tasks!=null){
			synchronized(this.tasks){
				// Duplicates, judged by equals, are ignored. Any add sets the delay to 100 ms,
				// which also replaces the background engine's 200 ms.
				if(!tasks.contains(task)){
					delay = 100;
					tasks.addElement(task);
					if(task instanceof NetworkHttpHandler.ReSendThread){
						Logger2.logMsc("Engine registeRoll ReSendThread");
					}
					tasks.notify();
				}
			}
		}
	}
	
	public boolean hasTask(Task task){
		return tasks.contains(task);
	}
	
	public void removeTask(Task task){
		if(tasks!=null){
			synchronized(this.tasks){
				tasks.removeElement(task);
				if(task instanceof NetworkHttpHandler.ReSendThread){
					Logger2.logMsc("Engine removeRoll ReSendThread");
				}
				// An empty list slows the loop to one pass per second.
				if(tasks.size() == 0){
					delay = 1000;
				}
			}
		}
	}
	
	private void resetService() {
		// With the service started, the loop keeps running, over a list holding only the service
		// loop object. Without it, tasks becomes null and running false, and the thread exits
		// after its next sleep.
		if (NetManager.isStartedService()) {
			if (tasks != null) {
				synchronized (this.tasks) {
					tasks.removeAllElements();
					Logger2.logMsc("has service Engine disposeEngine removeAllElements");
				}
			}
			
			Object t = NetManager.getServiceLopThread();
			if (t != null)
				tasks.addElement(t);
		} else {
			tasks = null;
			running = false;
			Logger2.logMsc("no service Engine disposeEngine");
		}
	}
	
	/**
	 * Works on the static singletons whatever object it is called on. The foreground singleton is
	 * only dropped when no service is running; the background cleanup always follows.
	 */
	public void dispose(){
		if (instance != null) {
			instance.resetService();
			if (!NetManager.isStartedService()) {
				instance = null;
				Logger2.logMsc("no service Engine dispose null");
			}
		}
		disposeBackground();
	}
	
	public void disposeBackground(){
		if (backgroundInstance != null) {
			backgroundInstance.resetService();
			if (!NetManager.isStartedService()) {
				backgroundInstance = null ;
			}
		}
	}

	/**
	 * Stops the background loop but keeps the singleton, so the next getBackgroundInstance starts
	 * a fresh thread with an empty list.
	 */
	public void clearBackground() {
		if (backgroundInstance != null) {
			backgroundInstance.tasks.removeAllElements() ;
			backgroundInstance.running = false ;
		}
	}

	public void startBackground() {
		if (backgroundInstance != null) {
			backgroundInstance.start5() ;
		}
	}
}
