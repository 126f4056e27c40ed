/*
 * Declares the map controller reached over Binder. Camera changes travel as ObjectWrapper handles,
 * such as those from CameraUpdateFactory, which are passed to moveCamera or animateCamera.
 * Overlays are added from option objects and come back as remote handles. Each setOn method
 * registers one listener interface, and many of those interfaces have a matching Stub class here
 * that decodes incoming calls. The getters, the add methods, removeOverlay and setNightModeEnabled
 * declare no RemoteException, while every other method does.
 */
package app.maps.remote;

import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

import dynamic.ObjectWrapper;
import internal.Circle;
import internal.GroundOverlay;
import internal.IndoorLevel;
import internal.MarkerDelegate;
import internal.PlayResult;
import internal.Polygon;
import internal.Polyline;
import options.CircleOptions;
import options.GroundOverlayOptions;
import options.PolygonOptions;
import options.PolylineOptions;
import options.RemovableOverlay;
import options.ScenarioContextRepository;
import options.TileOverlayOptions;

public interface MapDelegate extends IInterface {

    @NonNull
    CameraPosition getCameraPosition();

    /**
     * moveCamera takes only the update handle; this variant also takes a duration and a
     * CancelableCallback.
     */
    void animateCamera(ObjectWrapper cameraUpdate, int durationMs, CancelableCallback callback)
            throws RemoteException;

    void setOnPoiClickListener(PoiClickListener listener)
            throws RemoteException;

    void setOnMapLongClickListener(MapLongClickListener listener)
            throws RemoteException;

    /**
     * The handle is annotated non-null; pass an ObjectWrapper such as one returned by a
     * CameraUpdateFactory method.
     */
    void moveCamera(@NonNull ObjectWrapper cameraUpdate)
            throws RemoteException;

    void setOnCameraMoveListener(CameraMoveListener listener)
            throws RemoteException;

    void setOnMarkerDragListener(MarkerDragListener listener)
            throws RemoteException;

    Polyline addPolyline(PolylineOptions options);

    void setIndoorEnabled(boolean enabled)
            throws RemoteException;

    /**
     * Returns another Binder-capable delegate annotated non-null; getProjection does the same with
     * ProjectionDelegate.
     */
    @NonNull
    UiSettingsDelegate getUiSettings();

    IndoorLevel getMyLocation();

    void setOnCameraMoveStartedListener(CameraMoveStartedListener listener)
            throws RemoteException;

    void setOnPolylineClickListener(PolylineClickListener listener)
            throws RemoteException;

    void setOnPolygonClickListener(PolygonClickListener listener)
            throws RemoteException;

    MarkerDelegate addMarker(ScenarioContextRepository options);

    /**
     * Returns a boolean and, unlike every other setter here, declares no RemoteException.
     */
    boolean setNightModeEnabled(boolean enabled);

    void setMinZoomPreference(float zoom)
            throws RemoteException;

    Circle addCircle(CircleOptions options);

    void setOnInfoWindowClickListener(InfoWindowClickListener listener)
            throws RemoteException;

    GroundOverlay addGroundOverlay(GroundOverlayOptions options);

    void setCompassEnabled(boolean enabled)
            throws RemoteException;

    void setMaxZoomPreference(float zoom)
            throws RemoteException;

    void setMyLocationButtonEnabled(boolean enabled)
            throws RemoteException;

    void setLatLngBoundsForCameraTarget(LatLngBounds bounds)
            throws RemoteException;

    void setOnCameraMoveCanceledListener(CameraMoveCanceledListener listener)
            throws RemoteException;

    void setLocationSource(LocationSource source)
            throws RemoteException;

    /**
     * Takes a RemovableOverlay and returns a boolean. removeMarker instead takes the marker as an
     * ObjectWrapper handle and declares RemoteException.
     */
    boolean removeOverlay(RemovableOverlay overlay);

    /**
     * Four ints in left, top, right, bottom order; any implementation that marshals them must keep
     * this order.
     */
    void setPadding(int left, int top, int right, int bottom)
            throws RemoteException;

    void setMapType(int mapType)
            throws RemoteException;

    void setOnMapClickListener(MapClickListener listener)
            throws RemoteException;

    Polygon addPolygon(PolygonOptions options);

    void setOnMarkerClickListener(MarkerClickListener listener)
            throws RemoteException;

    void setOnMapLoadedCallback(MapLoadedCallback callback)
            throws RemoteException;

    void setOnIndoorStateChangeListener(IndoorStateChangeListener listener)
            throws RemoteException;

    void setOnCircleClickListener(CircleClickListener listener)
            throws RemoteException;

    @NonNull
    ProjectionDelegate getProjection();

    void removeMarker(@NonNull ObjectWrapper marker)
            throws RemoteException;

    void setOnGroundOverlayClickListener(GroundOverlayClickListener listener)
            throws RemoteException;

    void setInfoWindowAdapter(InfoWindowAdapter adapter)
            throws RemoteException;

    /**
     * The bitmap goes in as a wrapper handle, and results come back through SnapshotReadyCallback,
     * which has one method for a parcelled Bitmap and one for an ObjectWrapper.
     */
    void snapshot(SnapshotReadyCallback callback, ObjectWrapper bitmap)
            throws RemoteException;

    void setOnInfoWindowLongClickListener(InfoWindowLongClickListener listener)
            throws RemoteException;

    void setOnMyLocationChangeListener(MyLocationChangeListener listener)
            throws RemoteException;

    PlayResult addTileOverlay(TileOverlayOptions options);
}
