/*
 * Stand-in for the iControl client, written from this project's calls only:
 * what MTGenericPanelInterface.getProxy() gives, the panel's way to the card's values and commands.
 */
package com.miranda.icontrol.service;

import java.rmi.RemoteException;

public interface ServiceProxy {

	/** The key's current value, or null when it has none. */
	MTParameter getParameter(String key) throws RemoteException;

	void setParameter(String key, String action, Object value) throws RemoteException;
}
