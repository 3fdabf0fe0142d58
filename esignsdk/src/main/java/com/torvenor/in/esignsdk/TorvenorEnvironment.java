/*
 * Picks the server: STAGE and PRODUCTION each map to their own base URL.
 */
package com.torvenor.in.esignsdk;

public enum TorvenorEnvironment {
	STAGE, PRODUCTION
}
