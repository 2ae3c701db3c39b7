package zenvatia.instrumentation.util;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Counts events over a recent window of time: the running rate of events per second, the
 * lifetime total, and for events recorded with a duration, the average, least and greatest
 * response time within the window.
 */
public class LoadMeasureQueue {
	/** Length of the window the rate and response times are taken over. */
	private static final long WINDOW_MILLIS = 60 * 1000L;

	/** Each entry is { time of the event, its duration in ms or -1 }. */
	private LinkedList events = new LinkedList();
	private long totalEvents = 0;
	private long createTime = System.currentTimeMillis();

	public LoadMeasureQueue() {
	}

	public synchronized void addEvent() {
		addEvent(System.currentTimeMillis(), -1);
	}

	public synchronized void addEvent(long now, long duration) {
		totalEvents++;
		events.addLast(new long[] { now, duration });
		expire(now);
	}

	public synchronized long getTotalEvents() {
		return totalEvents;
	}

	/** Events per second over the window, or over the queue's life while that is shorter. */
	public synchronized long getEventsPerSec() {
		long now = System.currentTimeMillis();
		expire(now);
		long span = Math.min(WINDOW_MILLIS, now - createTime);
		if (span < 1000)
			span = 1000;
		return (events.size() * 1000L) / span;
	}

	public synchronized long getAvgRespTimePerRequestMilliSec(long now) {
		expire(now);
		long sum = 0;
		long count = 0;
		for (Iterator i = events.iterator(); i.hasNext();) {
			long[] e = (long[]) i.next();
			if (e[1] >= 0) {
				sum += e[1];
				count++;
			}
		}
		return (count == 0) ? 0 : sum / count;
	}

	public synchronized long getMinResponseTime(long now) {
		expire(now);
		long min = -1;
		for (Iterator i = events.iterator(); i.hasNext();) {
			long[] e = (long[]) i.next();
			if (e[1] >= 0 && (min < 0 || e[1] < min))
				min = e[1];
		}
		return (min < 0) ? 0 : min;
	}

	public synchronized long getMaxResponseTime(long now) {
		expire(now);
		long max = 0;
		for (Iterator i = events.iterator(); i.hasNext();) {
			long[] e = (long[]) i.next();
			if (e[1] > max)
				max = e[1];
		}
		return max;
	}

	private void expire(long now) {
		while (!events.isEmpty() && ((long[]) events.getFirst())[0] <= now - WINDOW_MILLIS)
			events.removeFirst();
	}
}
