/*
 * Runs on a pool thread: builds the pingback GET URL and sends it synchronously through the
 * reporter's shared HttpUtils.
 */
package com.evrovan.kan.net.pingback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

class PingBackTask implements Runnable {

	final PingBackReporter reporter;
	final Map params;

	PingBackTask(PingBackReporter reporter, Map params) {
		this.reporter = reporter;
		this.params = params;
	}

	@Override
	public void run() {

		StringBuffer stat = new StringBuffer();
		long t = System.currentTimeMillis();
		// The same timestamp fills both rdk and time; the event fields follow from appendParams.
		stat.append(reporter.pixelUrl)
				.append("?uigs_productid=daohang").append("&rdk=")
				.append(t).append("&img=pv.gif")
				.append("&time=").append(t);

		reporter.appendParams(stat, params);

		PingBackReporter.log(stat.toString());
		try {
			reporter.httpUtils.configUserAgent("ExampleVideo-Android");
			// Cache expiry 0 is set before each send. An HTTP failure is only printed, so a lost
			// pingback is not retried.
			reporter.httpUtils.configCurrentHttpCacheExpiry(0L);
			reporter.httpUtils.sendSync(HttpRequest.HttpMethod.GET, stat.toString());

		} catch (HttpException e) {
			e.printStackTrace();

		}

	}

}
