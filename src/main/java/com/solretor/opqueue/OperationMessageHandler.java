package com.solretor.opqueue;

import android.os.Handler;
import android.os.Message;

/**
 * You don't need to call this message becase Queue call automatically<br>
 * When a Operation is finished, canceled, and Queue is finished
 */
public abstract class OperationMessageHandler extends Handler {
	/**
	 * Values of msg.what; arg1 carries the remaining count and arg2 the total ever added.
	 */
	protected static final int QUEUE_FINISHED = 0;
	protected static final int QUEUE_ON_A_OPERATION_FINISHED = 1;
	protected static final int QUEUE_ON_A_OPERATION_CANCELED = 2;
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		// Any other what value is ignored without error.
		switch(msg.what) {
		case QUEUE_FINISHED:
			onQueueFinished();
			break;
		case QUEUE_ON_A_OPERATION_FINISHED:
			onAOperationFinished(msg.arg1, msg.arg2);
			break;
		case QUEUE_ON_A_OPERATION_CANCELED:
			onAOperationCanceled(msg.arg1, msg.arg2);
			break;
		}
	}
	
	/**
	 * call when a operation canceled<br>
	 * @param remainings the number of remaining operations 
	 * @param total total number of operations added to the queue 
	 */
	protected abstract void onAOperationCanceled(int remainings, int total);
	/**
	 * call when a operation finished<br>
	 * @param remainings the number of remaining operations 
	 * @param total total number of operations added to the queue 
	 */
	protected abstract void onAOperationFinished(int remainings, int total);
	/**
	 * call when the queue becomes empty after an operation finished or was canceled
	 */
	protected abstract void onQueueFinished();
}
