/*
 * Picks the server. STAGE and SANDBOX share one base URL, PRODUCTION uses another.
 */
package com.torvenor.in.esign2sdk;

public enum TorvenorEnvironment {
    STAGE, PRODUCTION, SANDBOX
}
