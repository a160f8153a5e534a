/*
 * Handles each list of requested files posted to the view model by launching a coroutine in the
 * service scope. Every list is first stored in the database. The rows are then read back and
 * processed only when no video processing is running; otherwise they wait in the database for a
 * later pass.
 */
package com.cc1.dashcam.services

import androidx.lifecycle.Observer

import com.cc1.dashcam.model.database.RequestedFileModel
import com.cc1.dashcam.model.utils.Log

import kotlinx.coroutines.launch

internal class ObserveRequestedFilesObserver<T>(private val service: UploadService<*>) : Observer<T> {
    override fun onChanged(filteredFiles: T) {
        // The cast assumes T is a List of RequestedFileModel; anything else fails with a
        // ClassCastException here.
        val files = filteredFiles as List<RequestedFileModel>

        // Run suspend code in coroutine
        service.scope.launch {
            Log.d(service.TAG, "observer called, filtered files size : "+files.size + ", isVideoProcessing: "+service.isVideoProcessing(), 5)
            
            // Always insert the files into database
            service.databaseHelper?.insertRequestedFilesToDb(files)
            
            // Only process files if video processing is not running
            if (!service.isVideoProcessing()) {
                // Get files from database
                val filesFromDb = service.databaseHelper?.getRequestedFileFromDb()
                Log.d(service.TAG, "observer: files from DB size: ${filesFromDb?.size ?: 0}", 5)
                
                // Processing uses what the database returns, not the posted list, so rows left
                // from earlier lists are handled too.
                if (!filesFromDb.isNullOrEmpty()) {
                    service.processRequestedFiles(filesFromDb)
                } else {
                    Log.d(service.TAG, "observer: No files found in DB after insert, skipping processing", 5)
                }
            } else {
                Log.d(service.TAG, "observer: isVideoProcessing is true, files inserted to DB for later processing", 5)
            }
        }
    }
}
