/*
 * Wraps the list under members; it is null until set and returned without copying.
 */
package com.dortavia.tourists.repository.bean;

import java.util.List;

/**
 * Keepers near a point.
 */
public class NearbyHouseKeeperResult {

    private List<HouseKeeperService> members;

    public List<HouseKeeperService> getMembers() {
        return members;
    }

    public void setMembers(List<HouseKeeperService> members) {
        this.members = members;
    }
}
