package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' "services need updating or enabling" error. The stand-ins
 * never throw it.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
