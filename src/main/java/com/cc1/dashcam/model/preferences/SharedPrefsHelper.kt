package com.cc1.dashcam.model.preferences

import android.content.Context
import android.content.SharedPreferences
import com.cc1.dashcam.model.bean.LocationTmePojo
import com.cc1.dashcam.model.bean.LoginPojo
import com.cc1.dashcam.model.utils.Constants
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.views.DashCamApp
import com.cc1.dashcam.views.widget.LimitDeque
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Shared preference helper that store data for the lifetime of the application.
 */
class SharedPrefsHelper private constructor(context: Context) {

    private val TAG = "SharedPrefsHelper"

    /**
     * With this we check if stored data in app's sharedPreferences.
     *
     * @param key used for check stored data.
     * @return true or false depend if data is availbale or not.
     */
    fun has(key: String?): Boolean {
        if (sharedPreferences != null) {
            return sharedPreferences!!.contains(key)
        }
        return false
    }

    /**
     * The result keeps at most 15 entries, whatever the stored list length; clazz is not used, the
     * element type is always LocationTmePojo.
     */
    fun <T> getLimitDeque(jsonArray: String?, clazz: Class<T>?): LimitDeque<LocationTmePojo> {
        val listType: Type = object : TypeToken<List<LocationTmePojo>>() {}.type
        // A null or empty jsonArray makes Gson return null, and the loop below then throws.
        val storedLocations: List<LocationTmePojo> = Gson().fromJson<List<LocationTmePojo>>(jsonArray, listType)
        val list = LimitDeque<LocationTmePojo>(15)
        for (dto in storedLocations) {
            list.push(
                    LocationTmePojo(
                            dto.latitude,
                            dto.longitude,
                            dto.dateTime
                    )
            )
        }

        return list
    }

    fun <T> setLimitDeque(list: LimitDeque<T>?, clazz: Class<T>?): String {
        // The type is built from clazz so Gson serializes elements as T; a null clazz leaves the
        // element type unresolved.
        val parameterized = TypeToken.getParameterized(LimitDeque::class.java, clazz).type

        return Gson().toJson(list, parameterized)
    }

    /**
     * Save data to shared preferences.
     * Supported types: [Integer], [String], [Boolean], [Float],[Long],[List] and [Enum].
     *
     * @param key   used to save object.
     * @param value object to be saved.
     */
    fun save(key: String?, value: Any) {
        Log.d(TAG, "SharedPrefsHelper save key :$key", 1)
        val editor = editor
        if (value is Boolean) {
            editor.putBoolean(key, value)
        } else if (value is Int) {
            editor.putInt(key, value)
        } else if (value is Float) {
            editor.putFloat(key, value)
        } else if (value is Long) {
            editor.putLong(key, value)
        } else if (value is String) {
            editor.putString(key, value)
        } else if (value is List<*>) {
            try {
                ObjectSerializer.serialize(value as List<String>, key)
            } catch (e: Exception) {
                System.out.print(e.message)
            }
        } else if (value is Enum<*>) {
            editor.putString(key, value.toString())
        }
        // commit() writes synchronously, so a read right after save sees the value; a value of any
        // other type reaches here with nothing put and saves nothing.
        editor.commit()
    }

    fun <T> get(key: String?): T {
        // This is an unchecked cast on a raw lookup: a missing key gives null, and a wrong T fails
        // only where the caller uses the value.
        return sharedPreferences!!.all[key] as T
    }

    /**
     * Get saved object from specified key, if not found values default values are assigned.
     *
     * @param key used to get the saved data.
     * @return saved object.
     */
    operator fun <T> get(key: String?, defValue: T): T {
        val returnValue = sharedPreferences!!.all[key]
        // The stored type must match T; a Long saved under a key read with an Int default fails at
        // the caller, not here.
        return if (returnValue != null) returnValue as T else defValue
    }

    /**
     * Remove a single data object from shared preferences based on specified key.
     *
     * @param key used to delete the data.
     */
    fun remove(key: String?) {
        val editor = editor
        editor.remove(key)
        editor.commit()
    }

    /**
     * Remove a single data object from shared preferences based on specified key.
     *
     * @param key used to delete the data.
     */
    fun delete(key: String?) {
        // Unlike remove, this opens an editor and commits only when the key exists.
        if (sharedPreferences!!.contains(key)) {
            editor.remove(key).commit()
        }
    }

    /**
     * Save a data object to shared preferences based on specified key.
     *
     * @param data for saving in shared preferences.
     */
    fun saveObject(key: String?, data: Any?) {
        // Unlike save, this uses apply(), so the write finishes in the background after the call
        // returns.
        require(data != null) { "object is null" }
        require(!(key == null || key == "")) { "key is empty or null" }
        val prefsEditor = editor
        val json = Gson().toJson(data)
        prefsEditor.putString(key, json).apply()
    }

    /**
     * Get a data object from shared preferences based on specified key.
     *
     * @param key   used to get the data object.
     * @param clazz is the type of data we want to get.
     * @return data object from shared preferences.
     */
    fun <T> getObject(key: String, clazz: Class<T>?): T? {
        var `object`: T? = null
        val json = sharedPreferences!!.getString(key, null)
        if (json != null) {
            try {
                `object` = Gson().fromJson(json, clazz)
            } catch (e: Exception) {
                // Any parse failure is reported as a type mismatch, including malformed JSON.
                throw IllegalArgumentException("Object storaged with key $key is instanceof other class")
            }
        }
        return `object`
    }

    fun removeCredentials(source: String = "unknown") {
        // The empty default keeps the logs readable after credentials have been cleared.
        val currentCompanyId = get(COMPANY_ID, "")
        Log.d(TAG, "removeCredentials called from: $source | Removing COMPANY_ID: '$currentCompanyId'", 5)
        // MASTER_ID is removed here too, so isLoggedIn returns false afterwards.
        delete(USER_ID)
        delete(BRANCH_ID)
        delete(COMPANY_ID)
        delete(MASTER_ID)
        delete(ACCESS_TOKEN)
    }

    //save user response model parameters in SharedPreferences
    fun saveCredentials(model: LoginPojo, source: String = "unknown") {
        val currentCompanyId = get(COMPANY_ID, "")
        val newCompanyId = model.data?.mCompanyID?.toString() ?: ""

        // Log if the company ID is being changed
        Log.d(TAG, "saveCredentials called from: $source | COMPANY_ID change: '$currentCompanyId' -> '$newCompanyId'", 5)

        // Only save if new company ID is valid (not null and not 0)
        val shouldSave = model.data?.mCompanyID != null && model.data?.mCompanyID != 0L

        if (!shouldSave) {
            Log.d(TAG, "saveCredentials SKIPPED: mCompanyID is null or 0. Current COMPANY_ID '$currentCompanyId' will be retained. Source: $source", 5)
            return
        }

        // Warn if changing from a valid company ID to another
        if (currentCompanyId.isNotEmpty() && currentCompanyId != newCompanyId) {
            Log.d(TAG, "WARNING: COMPANY_ID is being changed from '$currentCompanyId' to '$newCompanyId' by source: $source", 5)
        }

        Log.d(TAG, "Saving Credentials for ContactID: ${model.data!!.mContactId}. BranchID: ${model.data!!.mBranchID}. Company ID: ${model.data!!.mCompanyID}.Dashcam Master: ${model.dashCamMasterID} ", 5)
        // mContactId goes to save as is, so its runtime type decides which put is used; BRANCH_ID
        // and COMPANY_ID are always stored as strings, e.g. company 42 becomes "42".
        save(USER_ID,model.data!!.mContactId)
        save(BRANCH_ID,model.data!!.mBranchID.toString())
        save(COMPANY_ID,model.data!!.mCompanyID.toString())
        // Without a master id the previous MASTER_ID stays, so the login state can outlive a
        // changed account.
        if (model.dashCamMasterID != null && !model.dashCamMasterID.isNullOrEmpty()) {
            save(MASTER_ID,model.dashCamMasterID!!)
        }
        // A null token throws here after the other keys are already saved.
        save(ACCESS_TOKEN,model.token!!)
    }



    val checkInRate: Long
        get() = get(CHECKIN_RATE, Constants.DEFAULT_CHECK_IN_RATE)

    fun saveCheckInRate(millis: Long) {
        Log.d(TAG,"Saving CheckInRate in millis: $millis",5)
        save(CHECKIN_RATE, millis)
    }

    val mapType: String
        get() = get("MAP_TYPE", "gaode")

    fun saveMapType(mapType: String) {
        save("MAP_TYPE", mapType)
    }

    /**
     * Getter for shared preferences editor.
     *
     * @return shared preferences editor.
     */
    private val editor: SharedPreferences.Editor
        get() = sharedPreferences!!.edit()

    companion object {
        const val SHARED_PREFS_NAME = "SharedPrefsHelper"
        const val USER_ID = "USER_ID"
        const val PASSWORD = "PASSWORD"
        const val TYPE = "TYPE"
        const val BRANCH_ID = "BRANCH_ID"
        const val COMPANY_ID = "COMPANY_ID"
        const val MASTER_ID = "MASTER_ID"
        const val ACCESS_TOKEN = "ACCESS_TOKEN"
        const val F_TOKEN = "F_TOKEN"
        const val SIM_CARD_INSERTED = "SIM_CARD_INSERTED"
        const val CHECKIN_RATE = "CHECKIN_RATE"
        const val SDCARD_INSERTED = "SDCARD_INSERTED"
        const val VIDEO_LOCATION_LIST = "VIDEO_LOCATION_LIST"
        const val HA_VALUE = "HA_VALUE"
        const val HB_VALUE = "HB_VALUE"
        const val MAP_TYPE = "MAP_TYPE"
        const val VERSION_NAME = "VERSION_NAME"
        const val EMAIL_ID = "EMAIL_ID"
        const val CURRENT_TIMEZONE = "CURRENT_TIMEZONE"
        const val CURRENT_MONTH_NUMBER = "CURRENT_MONTH_NUMBER"
        const val UPLOADED_LOCKED_VIDEOS_COUNTER = "UPLOADED_LOCKED_VIDEOS_COUNTER"
        const val SILENT_UPDATE_CHECK = "SILENT_UPDATE_CHECK"
        const val MUTE_NOTIFICATION = "MUTE_NOTIFICATION"
        const val LOG_PRIORITY_HIGH = "LOG_PRIORITY_HIGH"
        const val COMPRESSION_FPS = "COMPRESSION_FPS"
        const val COMPRESSION_RESOLUTION = "COMPRESSION_RESOLUTION"

        /**
         * Getter for app's shared preferences.
         *
         * @return shared preferences object.
         */
        val sharedPreferences: SharedPreferences? =
                DashCamApp.instance!!.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)

        fun isLoggedIn(context: Context?): Boolean {
            // Being logged in means only that MASTER_ID is present, not that a token exists.
            return getInstance(context!!)!!.has(MASTER_ID)
        }

        /**
         * SharedPrefsHelper constructor is only called when there is no prior instance of the class (singleton).
         */
        private var instance: SharedPrefsHelper? = null

        /**
         * Getter for SharedPrefsHelper instance.
         *
         * @param context for SharedPrefsHelper initialisation.
         * @return SharedPrefsHelper instance.
         */
        @Synchronized
        fun getInstance(context: Context): SharedPrefsHelper? {
            if (instance == null) {
                instance = SharedPrefsHelper(context)
            }
            return instance
        }
    }
}
