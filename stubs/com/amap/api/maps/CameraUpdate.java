// Stand-in for the AMap 3D map SDK (com.amap.api.maps.CameraUpdate): a camera move, made by CameraUpdateFactory
// and carried out by AMap.moveCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(AMap map, CameraPosition current);
    }

    private final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    CameraPosition apply(AMap map, CameraPosition current) {
        return move.apply(map, current);
    }
}
