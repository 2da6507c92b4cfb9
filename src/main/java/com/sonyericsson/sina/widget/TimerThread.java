/*
 * A background loop that, while logged in, checks every half second whether the auto-update
 * interval has passed since holder.timeStamp, then calls the MIDlet's readNetWork and resets the
 * stamp. While logged out it blocks in wait() on itself until myAccount calls notify. isRunning is
 * true only during the check step.
 */
package com.sonyericsson.sina.widget;

public class TimerThread extends SinaBaseThread {

	private SinawidgetMIDlet midlet;

	private ItemHolder holder;

	public TimerThread(SinawidgetMIDlet midlet) {
		super();
		holder  = ItemHolder.getInstance();
		this.midlet = midlet;
	}

	public void run() {
		while (isAlive) {
			if (!holder.isLogin){
				synchronized (this) {
					try {
						super.wait();
						if(!isAlive)
							return;
					} catch (InterruptedException e) {
						if(isAlive)
							e.printStackTrace();
						else return;
					}
				}
			} else {
				try {
					Thread.sleep(500);
				} catch (Exception ex) {
				}
			}
			isRunning = true;
			// Seconds to milliseconds as a long; for example, 300 gives 300000, and the 30-day
			// value cannot overflow.
			long interval = midlet.loginInfo.nAutoUpdateFrequency * 1000L;
			// Seeding the stamp on the first pass starts the count without an immediate refresh.
			if (holder.timeStamp == 0)
				holder.timeStamp = System.currentTimeMillis();
			long timespan = System.currentTimeMillis() - holder.timeStamp;
			if (interval != 0 && timespan > interval) {
				midlet.readNetWork();
				holder.timeStamp = System.currentTimeMillis();
			}
			isRunning = false;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
