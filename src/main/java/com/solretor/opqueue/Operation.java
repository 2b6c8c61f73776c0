package com.solretor.opqueue;

import android.os.AsyncTask;

/**
 * Operation Queue에 추가 할 수 있는 객체의 베이스<br>
 * Async Task를 그대로 이용하면 되며 Task Queue로 Thread Task를 수행하고 싶을 때 사용됩니다.<br><br>
 * 
 * The Operation Queue executes its Operations itself, using the parameters given in the constructor,
 * and limits the number of simultaneously executing tasks. An Operation that was executed manually
 * is no longer PENDING, so it cannot be added to or started by the queue. So do not call the execute method on the Operations.
 */
public abstract class Operation<Params, Progress, Result> extends
	AsyncTask<Params, Progress, Result> {
	/** a caller used to notify queue. store queue means you added in somewhere */
	private OperationQueue queue;
	
	/** a params which you set in constructor (this is only used for Operation Queue Initializing)*/
	protected Params[] params = null;
	
	/**
	 * make Task with given parameters<br>
	 * If you call execute method manually then params are not used, But Operation Queue use this parameters internally. See document of super class for details 
	 * @param params a given array parameter
	 */
	public Operation(Params... params) {
		// Kept so OperationQueue can later call execute(params) itself; a manual execute ignores
		// these.
		this.params = params;
	}
	
	/**
	 * set Queue which has this operation inside.
	 * @param queue the queue instance
	 */
	protected final void setQueue(OperationQueue queue) {
		// Set by OperationQueue.add or addAll; while null, the callbacks below notify no queue.
		this.queue = queue;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Removing the operation frees a slot, so the queue thread can start the next pending one.
		if (queue != null)
			this.queue.removeOperationOnCancel(this);
	}
	
	@Override
	protected void onCancelled(Result result) {
		super.onCancelled(result);
		// AsyncTask's onCancelled(Result) calls onCancelled(), which already told the queue.
	}
	
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// Runs after doInBackground; removal reports the finish and may report that the queue is
		// empty.
		if (queue != null)
			queue.removeOperationOnPost(this);
	}
}
