/*
 * Base for ThreadPool work: a worker thread sets the pool, then calls process and then finish.
 */
package app.thumbs;

import android.content.Context;

public class PoolTask{
	
	ThreadPool pool;
	Context context;

	public PoolTask(Context context){
		this.context = context;
	}
	public void process(){
	}
	
	protected ThreadPool getPool(){
		return pool;
	}

	protected Context getContext(){
		return context;
	}
	public void setPool(ThreadPool pool){
		this.pool = pool;
	}
	public void finish(){
	}	
	
}
