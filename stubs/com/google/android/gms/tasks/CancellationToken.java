// Stand-in for Google Play services' com.google.android.gms.tasks.CancellationToken (Play services are not on Maven Central):
// only the type of the parameter of FusedLocationProviderClient.getCurrentLocation.
package com.google.android.gms.tasks;

public abstract class CancellationToken {
}
