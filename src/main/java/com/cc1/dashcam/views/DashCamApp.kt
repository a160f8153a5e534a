/*
 * Sets up the application process: it registers itself as a process-wide singleton, starts Loggly
 * and Firebase, and builds the Retrofit clients and the database. Other classes, such as the video
 * listing view model, reach this object through the companion's instance field. The companion also
 * holds the shared location history and file observer.
 */
package com.cc1.dashcam.views

import android.app.Activity
import android.app.Application
import android.os.FileObserver
import com.cc1.dashcam.model.Loggly
import com.cc1.dashcam.model.bean.LocationTmePojo
import com.cc1.dashcam.model.database.AppDatabase
import com.cc1.dashcam.model.retrofit.RestClient
import com.cc1.dashcam.model.retrofit.RetrofitInstance
import com.cc1.dashcam.views.widget.LimitDeque
import com.google.firebase.FirebaseApp
import retrofit2.Retrofit

class DashCamApp : Application() {
    var retrofit: Retrofit? = null
        private set
    var restClientLoggly: RestClient? = null
        private set
    var restClient: RestClient? = null
        private set
    var token: String? = null
    var activityContext: Activity? = null
    var noHeaderRetrofit: Retrofit? = null
    var noHeaderRestClient: RestClient? = null
    private var mAppDatabase: AppDatabase? = null

    override fun onCreate() {
        super.onCreate()
        // This is assigned before any other setup, so code that runs later in onCreate can already
        // reach the instance; before this line it is null.
        instance = this
        initLoggly()
        FirebaseApp.initializeApp(this)
        retrofit = RetrofitInstance.getRetrofitInstance()
        noHeaderRetrofit = RetrofitInstance.getNoHeaderInstance()
        // Safe calls leave the client null if the builder returned null, while the Loggly client
        // below is created without that check.
        restClient = retrofit?.create(RestClient::class.java)
        noHeaderRestClient = noHeaderRetrofit?.create(RestClient::class.java)
        restClientLoggly = RetrofitInstance.getLogglyInstance().create(RestClient::class.java)
        mAppDatabase = AppDatabase(this)
        // Keeps only the most recent 15 locations
        locationsList = LimitDeque(15)
    }

    private fun initLoggly() {
        Loggly.with(this, "YOUR_LOGGLY_TOKEN")
            .appendDefaultInfo(true)
            .uploadIntervalSecs(60)
            .maxSizeOnDisk(500000)
            .init()
    }

    fun setActivityInstance(activity: Activity) {
        activityContext = activity
    }

    /**
     * These fields are static and shared across the whole process, and they stay null until
     * onCreate assigns them.
     */
    companion object {
        @JvmField
        var instance: DashCamApp? = null
        fun getInstance(): DashCamApp? = instance
        var fileObserver: FileObserver? = null
        var locationsList: LimitDeque<LocationTmePojo>? = null
    }
}
