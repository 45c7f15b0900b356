// Stand-in for Play services' ConnectionResult: the stand-in never fails to connect, so it is only a parameter type here.
package com.google.android.gms.common;

public final class ConnectionResult {
}
