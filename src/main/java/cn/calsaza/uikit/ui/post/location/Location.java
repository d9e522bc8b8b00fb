/*
 * Immutable pair of a place's name and its address, both set in the constructor and only read
 * afterwards.
 */
package cn.calsaza.uikit.ui.post.location;

/**
 * 位置:名称和地址
 */
public class Location {
    private final String locationName;
    private final String address;

    public Location(String locationName, String address) {
        this.locationName = locationName;
        this.address = address;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getAddress() {
        return address;
    }
}
