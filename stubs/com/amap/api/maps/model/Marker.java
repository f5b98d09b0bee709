// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.Marker): a marker on the map, with an attached
// object and an info window drawn through the map's InfoWindowAdapter.
package com.amap.api.maps.model;

import java.util.ArrayList;

public final class Marker {
    /** What a marker needs from its map (implemented by AMap). */
    public interface Owner {
        void onMarkerChanged(Marker marker);

        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private static int nextId = 1;

    private final Owner owner;
    private final String id;
    private LatLng position;
    private String title;
    private String snippet;
    private float anchorU;
    private float anchorV;
    private boolean draggable;
    private boolean visible;
    private boolean flat;
    private float zIndex;
    private ArrayList<BitmapDescriptor> icons;
    private Object object;
    private boolean removed;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        synchronized (Marker.class) {
            this.id = "Marker" + nextId++;
        }
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        draggable = options.isDraggable();
        visible = options.isVisible();
        flat = options.isFlat();
        zIndex = options.getZIndex();
        icons = options.getIcons();
        if (icons.isEmpty()) icons.add(BitmapDescriptorFactory.defaultMarker());
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        changed();
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) hideInfoWindow();
        changed();
    }

    public boolean isFlat() {
        return flat;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        changed();
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return new ArrayList<>(icons);
    }

    public void setIcon(BitmapDescriptor icon) {
        icons = new ArrayList<>();
        if (icon != null) icons.add(icon);
        changed();
    }

    public void setIcons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons == null ? new ArrayList<BitmapDescriptor>() : new ArrayList<>(icons);
        changed();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        owner.removeMarker(this);
    }

    public void destroy() {
        remove();
    }

    public void showInfoWindow() {
        if (!removed && visible) owner.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        owner.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return owner.isInfoWindowShown(this);
    }

    private void changed() {
        if (!removed) owner.onMarkerChanged(this);
    }
}
