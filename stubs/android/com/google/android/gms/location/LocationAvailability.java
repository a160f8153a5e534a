// Stand-in for Play services' LocationAvailability (com.google.android.gms.location).
package com.google.android.gms.location;

public class LocationAvailability {
    private final boolean locationAvailable;

    LocationAvailability(boolean locationAvailable) {
        this.locationAvailable = locationAvailable;
    }

    public boolean isLocationAvailable() {
        return locationAvailable;
    }
}
