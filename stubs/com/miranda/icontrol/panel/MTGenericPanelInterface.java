/*
 * Stand-in for the iControl client, written from this project's calls only: the panel host.
 */
package com.miranda.icontrol.panel;

import com.miranda.icontrol.beans.GenericProxyProcessor;
import com.miranda.icontrol.service.ServiceProxy;

public interface MTGenericPanelInterface {

	ServiceProxy getProxy();

	/** Delivers the key's values to the processor; extra and option are null and false at every call of this project. */
	void bindItem(GenericProxyProcessor processor, String key, Object extra, boolean option);
}
