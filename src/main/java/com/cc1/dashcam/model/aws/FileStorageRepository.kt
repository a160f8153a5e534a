/*
 * Forwards file record inserts, name lookups and deletes by name or status to the file DAO of a
 * database opened on the app instance.
 */
package com.cc1.dashcam.model.aws

import com.cc1.dashcam.model.database.AppDatabase
import com.cc1.dashcam.model.database.FileModel
import com.cc1.dashcam.views.DashCamApp

class FileStorageRepository {

    private var appDatabase: AppDatabase? = AppDatabase(DashCamApp.instance!!)

    fun insertFile(fileBean: FileModel?) {
        appDatabase!!.getFileDao().insertFile(fileBean)
    }

    fun deleteFile(fileModel: FileModel?) {
        // A null model or name throws; rows match by name alone.
        appDatabase!!.getFileDao().deleteFile(fileModel?.name!!)
    }

    fun getFile(name: String?) = appDatabase!!.getFileDao().getFile(name)

    fun deleteUploadingFile(status: Int?) {
        appDatabase!!.getFileDao().deleteUploadingFile(status!!)
    }

}
