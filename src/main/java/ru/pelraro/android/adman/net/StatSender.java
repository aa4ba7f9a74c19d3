/*
 * Queues tracking URLs and fires them as HTTP GET requests, one every three seconds, from a Timer
 * thread. pushUrl starts the timer when the queue goes from empty to one entry. Each send takes
 * the head of the queue and requests it; checkWhatIsNext then removes it and stops the timer once
 * the queue is empty.
 */
package ru.pelraro.android.adman.net;

import android.net.ConnectivityManager;
import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import ru.pelraro.android.adman.models.StatModel;

public class StatSender {
	
	private Timer timer;
	private ArrayList<String> urls = new ArrayList<String>();
	private ConnectivityManager conn;
	
	public StatSender(ConnectivityManager conn) {
		this.conn = conn;
	}
	
	/**
	 * Only stats whose type matches exactly are queued; an empty list queues nothing.
	 */
	public void sendStat(ArrayList<StatModel> stats, String type) {
		for(StatModel statModel: stats) {
			if (statModel.getType().equals(type)) {
				Log.d("Adman", "add stat type: " + type);
				pushUrl(statModel.getUrl());
			}
			
		}
	}
	
	/**
	 * The counter number is embedded in a fixed image URL, so 3 becomes a request for d3.gif.
	 */
	public void sendRBCounter(int counter) {
		String url = "http://counter.example/d" + counter + ".gif";
		pushUrl(url);
	}
	
	public void stop() {
		if (timer != null) {
			timer.cancel();
		}
		urls.clear();
	}

	private void send() {
		// With no active network the head stays queued and is retried on the next three-second
		// tick.
		if (conn.getActiveNetworkInfo() == null) {
			return;
		}
		String url = getNextUrl();
		Log.d("Adman", "send stat: " + url);
		HttpGet httpget = new HttpGet();
		HttpParams httpParameters = new BasicHttpParams();
		// Connect and read timeouts of 5 seconds each
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		try {
			httpget.setURI(new URI(url));
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			httpclient.execute(httpget);
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A URL is dropped after one attempt even if the request threw, so failures are not
		// retried.
		checkWhatIsNext();
	}
	
	private synchronized void pushUrl(String url) {
		urls.add(url);
		if (urls.size() == 1) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					send();
				}
			}, 0, 3000);
		}
	}
	
	private synchronized String getNextUrl() {
		return urls.get(0);
	}
	
	private synchronized void checkWhatIsNext() {
		if (urls.size() > 0) {
			urls.remove(0);
		}
		if (urls.size() == 0) {
			timer.cancel();
		}
	}

}
