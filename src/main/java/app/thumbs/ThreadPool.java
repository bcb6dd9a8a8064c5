package app.thumbs;

import android.content.Context;

import java.util.LinkedList;

public class ThreadPool {

	private LinkedList<PoolTask> queue;
	private Worker[] workers;
	private Context context;
	private int size;
	
	/**
	 * Each worker blocks on the queue monitor while it is empty, takes the head, then runs the
	 * task outside the lock so other workers can dequeue meanwhile.
	 */
	private class Worker extends Thread {  
		// restart stops only the old workers: each worker keeps the queue it was started on
		private final LinkedList<PoolTask> queue = ThreadPool.this.queue;
		boolean running = true;
	    public void run() {  
	      PoolTask task;  
	      while (running) {
	        synchronized(queue) {  
	          while (queue.isEmpty()) {
	            // Checked before each wait on an empty queue, so a worker that restart stopped while
	            // it ran a task exits instead of waiting for a notify that already came.
	            if(!running){
	            	queue.clear();
	                return;
	            }
	            try{
	              queue.wait();  
	            }catch (InterruptedException ex) {  
	            }
	          }  
	          task = queue.removeFirst();
	        }  
	        task.setPool(ThreadPool.this);
	        task.process();
	        task.finish();
	      }  
	    }  
	  }  	

	public void restart(){
		synchronized(queue){
		  for (Worker worker : workers) {
		    worker.running = false;
		  }
		  queue.notifyAll();
		}
		queue = new LinkedList<>();
		startWorkers(size);
	}	  
	
	public ThreadPool(Context context){
		this(context,1);
	}
	public ThreadPool(Context context,int size) {
		this.context = context;

		queue = new LinkedList<>();
	    startWorkers(size);
	}	
	
	private void startWorkers(int size){
		this.size = size;
		workers = new Worker[size];
	    for (int i=0;i<size;i++)  
	      workers[i] = new Worker();  
	    
	    for (int i=0;i<size;i++)  
	    	workers[i].start(); 
	}
	  
	  /**
	   * Goes to the head, so it runs before every task already queued.
	   */
	  public void submitFirst(PoolTask task) {  
		    synchronized(queue) {  
		      queue.addFirst(task);  
		      queue.notify();  
		    }  
	  }	
	  
	  public void submit(PoolTask task) {  
		    synchronized(queue) {  
		      queue.addLast(task);  
		      // One notify per added task wakes at most one waiting worker.
		      queue.notify();  
		    }  
	  }		  
	  
}
