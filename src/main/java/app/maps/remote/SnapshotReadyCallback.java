/*
 * Callback with two delivery forms: a Bitmap value, or an ObjectWrapper handle.
 */
package app.maps.remote;

import android.graphics.Bitmap;
import android.os.IInterface;

import dynamic.ObjectWrapper;

public interface SnapshotReadyCallback extends IInterface {

    void onSnapshotReady(Bitmap bitmap);

    void onSnapshotReadyWithBitmap(ObjectWrapper bitmap);
}
