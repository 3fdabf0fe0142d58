/*
 * FP turns on the biometric URL flag and bridge; OTP does neither.
 */
package com.torvenor.in.esign2sdk;

public enum TorvenorServiceMode {
    FP, OTP
}
