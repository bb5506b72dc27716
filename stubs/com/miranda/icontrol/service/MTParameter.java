/*
 * Stand-in for the iControl client, written from this project's calls only.
 */
package com.miranda.icontrol.service;

public interface MTParameter {

	Object getValue();
}
