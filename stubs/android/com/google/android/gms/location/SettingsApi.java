// Stand-in for Play services' SettingsApi (com.google.android.gms.location): checks that Android's
// LocationManager has the GPS provider that serves every request, enabled.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    SettingsApi() {
    }

    /** A missing GPS cannot be fixed; a disabled one is switched on from the location settings screen. */
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
            LocationSettingsRequest request) {
        Context context = client.getContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = LocationManager.GPS_PROVIDER;
        int code = LocationSettingsStatusCodes.SUCCESS;
        if (!locationManager.getAllProviders().contains(provider)) {
            code = LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
        } else if (!locationManager.isProviderEnabled(provider)) {
            code = LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
        }
        // The resolution opens the location settings screen, where Play services shows its own
        // enable dialog.
        PendingIntent resolution = code != LocationSettingsStatusCodes.RESOLUTION_REQUIRED ? null
                : PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        PendingIntent.FLAG_IMMUTABLE);
        return new PendingResult<>(new LocationSettingsResult(new Status(code, null, resolution)));
    }
}
