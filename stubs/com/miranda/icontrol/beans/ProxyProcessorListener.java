/*
 * Stand-in for the iControl client, written from this project's calls only.
 */
package com.miranda.icontrol.beans;

public interface ProxyProcessorListener {

	void newVal(String key, Object value);

	void newInfo(String key, Object info);
}
