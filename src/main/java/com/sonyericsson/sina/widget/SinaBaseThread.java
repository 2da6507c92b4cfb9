/*
 * Base for the widget's worker tasks: isAlive ends their loops, isRunning marks a move in
 * progress, and close stops one.
 */
package com.sonyericsson.sina.widget;

public abstract class SinaBaseThread extends Thread implements Runnable {

	protected boolean isAlive = true;

	public boolean isRunning;

	public void close() {
		isAlive = false;
		synchronized (this) {
			// A running task is interrupted and polled every 100 ms until it clears isRunning; an
			// idle one blocked in wait() is woken so it sees isAlive false.
			if (isRunning) {
				interrupt();
				do {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (isRunning);
			} else {
				notifyAll();
			}
		}
	}

}
