package com.solretor.opqueue;

import android.os.AsyncTask;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Operation Queue Manager<br>
 * Executes registered AsyncTasks in Queue style, limiting the number of simultaneously executing tasks.
 */
public class OperationQueue extends Thread {
	public static final int OPERATION_FINISHED_STATE = 0;
	
	protected OperationMessageHandler handler;
	/**
	 * Holds pending and running operations; an entry leaves only when it finishes or is cancelled.
	 */
	private LinkedList<Operation> queue = new LinkedList<Operation>();
	/**
	 * Only this many head entries are ever started, so at most this many run at once.
	 */
	private int MAX_SIMULTANEOUSLY_EXECUTED_TASK = 5;
	
	/**
	 * Counts every operation ever added and is never decremented; reported to the handler as the
	 * total.
	 */
	private int numOfAddedOperations = 0;
	
	
	
	@Override
	public void run() {
		super.run();
		
		while (!interrupted()) {
			// Sleep until add or addAll notifies, so an idle queue does not poll.
			synchronized (queue) {
				if (queue.isEmpty()) {
					try {
						queue.wait();
					}
					catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt while waiting ends the thread; interrupt() has already
						// cancelled running tasks.
						return;
					}
				}
			}
			
			// start pending tasks among the first MAX_SIMULTANEOUSLY_EXECUTED_TASK entries;
			// running past the end of the queue leaves the loop through the catch
			synchronized (queue) {
			try {
				// With a limit of 5 and 3 entries, get(3) throws and ends the scan; entries past
				// index 4 wait for earlier removals.
				for (int i = 0; i < MAX_SIMULTANEOUSLY_EXECUTED_TASK; i++) {
					Operation task = queue.get(i);
					
					AsyncTask.Status s = task.getStatus();
					if (s.equals(AsyncTask.Status.PENDING)) {
						// Once executed, the status leaves PENDING, so later scans skip this task.
						task.execute(task.params);
					}
				}
			}
			catch(Exception e)
			{
				e.getStackTrace();
			}
			}
			
			synchronized (queue) {
				try {
					// Timed wait rescans every 500 ms even if no notify arrives.
					queue.wait(500);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
				
			
		}
	}
	
	/**
	 * set message Handler instance<br>
	 * @param handler the handler notified when operations finish or are canceled
	 */
	public void setHandler(OperationMessageHandler handler) {
		this.handler = handler;
	}
	
	/**
	 * set number of maximum simultaneously executing task<br>
	 * You cannot use this method after thread started.<br>
	 * @param max maximum number of simultaneously executing tasks
	 */
	public void setNumberOfMaxSimTasks(int max) {
		// run reads the limit, so it may change only before start.
		if (!this.getState().equals(State.NEW)) {
			throw new IllegalStateException("After this thread started you cannot use this method.");
		}
		
		this.MAX_SIMULTANEOUSLY_EXECUTED_TASK = max;
	}
	
	/**
	 * add operation object to Op Queue<br>
	 * An operation is interface of AsyncTask<br>
	 * This adds task as Pending state<br>
	 * @param object pending task that's status is PENDING
	 */
	public boolean add(Operation object) throws IllegalStateException {
		// A terminated thread would never start the operation, so the add is refused.
		if (this.getState().equals(State.TERMINATED))
			throw new IllegalStateException("Terminated Thread");
		
		// An AsyncTask runs only once, so only PENDING operations are accepted.
		if (!object.getStatus().equals(AsyncTask.Status.PENDING))
			throw new IllegalStateException("You cannot add executed Operation.");
		
		object.setQueue(this);
		numOfAddedOperations++;
		
		boolean added;
		synchronized (queue) {
			added = queue.add(object);
			// Wakes run if it is blocked on an empty queue.
			queue.notifyAll();
		}
		
		return added;
	}
	
	/**
	 * add operation objects to Op Queue<br>
	 * Operation is interface of AsyncTask<br>
	 * Task that added has to have Pending state<br>
	 * @param collection collection contains pending task that's status is PENDING
	 * @throws IllegalStateException
	 */
	public boolean addAll(Collection<? extends Operation> collection) {
		// Each element is checked and bound to this queue before any element is inserted.
		for (Operation obj : collection) {
			if (this.getState().equals(State.TERMINATED))
				throw new IllegalStateException("Terminated Thread");
			
			if (!obj.getStatus().equals(AsyncTask.Status.PENDING))
				throw new IllegalStateException("You cannot add executed Operation.");
			
			obj.setQueue(this);
		}
		
		// Counted once per element; adding the same operation twice counts it twice.
		numOfAddedOperations += collection.size();
		
		boolean added;
		synchronized (queue) {
			added = queue.addAll(collection);
			queue.notifyAll();
		}
		
		return added;
	}
	
	protected void removeOperationOnPost(Object object) {
		synchronized (queue)
		{
			queue.remove(object);
			queue.notify();
		}
		
		// E.g. five added and three finished sends arg1 2, arg2 5.
		if (handler != null)
			handler.obtainMessage(OperationMessageHandler.QUEUE_ON_A_OPERATION_FINISHED, queue.size(), numOfAddedOperations).sendToTarget();
		
		
		// Sent after the per-operation message, so handlers see the last finish before
		// QUEUE_FINISHED.
		if (queue.isEmpty() && handler != null) {
			handler.sendEmptyMessage(OperationMessageHandler.QUEUE_FINISHED);
		}
		
		
	}
	
	/**
	 * Mirrors removeOperationOnPost, but reports a cancellation instead of a finish.
	 */
	protected void removeOperationOnCancel(Object object) {
		synchronized (queue)
		{
			queue.remove(object);
			queue.notify();
		}
		
		
		if (handler != null) {
			handler.obtainMessage(OperationMessageHandler.QUEUE_ON_A_OPERATION_CANCELED, queue.size(), numOfAddedOperations).sendToTarget();
		}
		
		
		if (queue.isEmpty() && handler != null) {
			handler.sendEmptyMessage(OperationMessageHandler.QUEUE_FINISHED);
		}
	}
	
	
	/**
	 * get number of task which exists in Queue<br>
	 * You can get number of remaining operations by using this method, but you cannot knows which task remains because it could change at any time<br>
	 * @return number of elements in queue
	 */
	public int size() {
		return queue.size();
	}
	
	@Override
	public void interrupt() {
		for (Operation task : this.queue) {
			AsyncTask.Status s = task.getStatus();
			// Only started, unfinished tasks are cancelled; pending ones are dropped by clear
			// without running.
			if (!s.equals(AsyncTask.Status.PENDING) && !s.equals(AsyncTask.Status.FINISHED)) {
				task.cancel(true);
			}
		}
		
		queue.clear();
		// Wakes run from its wait so that the thread returns.
		super.interrupt();
	}
}
