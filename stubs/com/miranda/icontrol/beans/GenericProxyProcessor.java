/*
 * Stand-in for the iControl client, written from this project's calls only:
 * hands each value that the panel host delivers for its key to its listener.
 */
package com.miranda.icontrol.beans;

public class GenericProxyProcessor {

	private final String key;
	private final ProxyProcessorListener listener;

	public GenericProxyProcessor(String key, ProxyProcessorListener listener) {
		this.key = key;
		this.listener = listener;
	}

	/** Called by the panel host with a new value of the key. */
	public void deliver(Object value) {
		listener.newVal(key, value);
	}
}
