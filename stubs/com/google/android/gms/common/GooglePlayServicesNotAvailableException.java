package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' "services missing" error. The stand-ins never throw it.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
