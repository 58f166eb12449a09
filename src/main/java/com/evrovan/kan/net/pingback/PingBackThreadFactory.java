/*
 * Creates the pingback pool's threads, numbered from 1 in creation order and run one step below
 * normal priority.
 */
package com.evrovan.kan.net.pingback;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class PingBackThreadFactory implements ThreadFactory {

	final PingBackExecutor executor;
	private final AtomicInteger threadCounter;

	PingBackThreadFactory(PingBackExecutor executor) {
		this.executor = executor;
		threadCounter = new AtomicInteger(1);
	}

	@Override
	public Thread newThread(Runnable runnable) {
		// getAndIncrement is atomic, so threads built at the same time still get distinct numbers.
		Thread thread = new Thread(runnable, "DownloadService #" + threadCounter.getAndIncrement());
		thread.setPriority(Thread.NORM_PRIORITY - 1);
		return thread;
	}
}
