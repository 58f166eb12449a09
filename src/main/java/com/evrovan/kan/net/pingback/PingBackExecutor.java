/*
 * A thread pool that runs pingback tasks and is built on first use. Its sizes and keep-alive can
 * be set until the first execute call; after that the pool is fixed.
 */
package com.evrovan.kan.net.pingback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 统计发送执行器,提供异步执行支持.
 *
 */
public class PingBackExecutor implements PingBackMarker, Executor {

	protected ThreadPoolExecutor pool;

	int corePoolSize = 3;
	int maxPoolSize = 12;
	long keepAliveMillis = 30000;
	String threadNamePrefix = "PingBackThreadPool";

	public void setCorePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public void setKeepAliveMillis(long keepAliveMillis) {
		this.keepAliveMillis = keepAliveMillis;
	}


	@Override
	public void execute(Runnable command) {
		if(pool == null)
			ensurePool();
		pool.execute(command);
	}

	protected BlockingQueue<Runnable> createWorkQueue() {

		return new LinkedBlockingQueue<Runnable>(1024);
	}

	/**
	 * Double-checked creation: execute tests pool without the lock, and this synchronized recheck
	 * stops two racing callers from each building a pool.
	 */
	private synchronized void ensurePool() {
		if(pool == null) {
			pool = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
					keepAliveMillis, TimeUnit.MILLISECONDS, createWorkQueue(),
					new ThreadPoolExecutor.DiscardOldestPolicy());
			pool.setThreadFactory(new PingBackThreadFactory(this));
		}

	}
}
