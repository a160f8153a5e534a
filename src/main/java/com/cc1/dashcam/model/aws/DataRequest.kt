/*
 * Runs a background request that turns an input into an output and reports the result. enqueue
 * starts a Task whose onRun calls the subclass's onExecute. The subclass sets output and then
 * calls reportCompletion, which posts output to LiveData, or reportFailure. Both report methods
 * notify the DataRequestTransactions callback. When no callback is set, they clear
 * UploadService.isVideoProcessing instead, so the upload pipeline is not left waiting.
 */
package com.cc1.dashcam.model.aws

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.cc1.dashcam.model.Task
import com.cc1.dashcam.model.database.FileModel
import com.cc1.dashcam.model.utils.Log
import com.cc1.dashcam.services.UploadService

import java.lang.ref.WeakReference

abstract class DataRequest<I, O> (
    var input: I ,
    dataRequestTransactions: DataRequestTransactions?
) {
    protected var output: O? = null

    protected var dataRequestTransactions: DataRequestTransactions? = dataRequestTransactions

    protected var dataRequestTransactionsWeakReference: WeakReference<DataRequestTransactions?>

    private val outputLiveData = MutableLiveData<O?>()

    private val TAG = DataRequest::class.java.simpleName


    /**
     * Method should contain business logics, calling API etc
     */
    protected abstract fun onExecute()

    /**
     * Returns this at once so callers can chain getLiveData; results arrive later through LiveData
     * and the callbacks.
     */
    open fun enqueue() : DataRequest<I, O> {
        object : Task(){
            override fun onRun(){
                onExecute()
            }
        }.start()

        return this
    }

    open fun getLiveData(): LiveData<O?> {
        return outputLiveData
    }

    /**
     * Both report methods read the callback through this getter, so a subclass can supply a
     * different callback by overriding it.
     */
    protected open val transactions: DataRequestTransactions?
        protected get() = dataRequestTransactions

    init {
        this.dataRequestTransactionsWeakReference = WeakReference<DataRequestTransactions?>(dataRequestTransactions)
    }

    /**
     * This method is used to report event completion
     *
     */
    protected open fun reportCompletion(fileModel: FileModel?) {
        // postValue is used because this is called off the main thread; if several values are
        // posted before delivery, observers see only the latest.
        outputLiveData.postValue(output)
        if (transactions != null) {
            Log.d(TAG, "reportCompletion: ", 5)
            transactions!!.onDataRequestCompleted(this, fileModel)
        } else {
            Log.e(TAG, "reportCompletion: dataRequestTransactions null - resetting isVideoProcessing flag to prevent deadlock")
            UploadService.isVideoProcessing.set(false)
        }
    }

    protected open fun reportFailure(error: Exception, fileModel: FileModel?) {
        if (transactions != null) {
            transactions!!.onDataRequestFailed(this, fileModel, error)
        } else {
            Log.e(TAG, "reportFailure: dataRequestTransactions null - resetting isVideoProcessing flag to prevent deadlock")
            UploadService.isVideoProcessing.set(false)
        }
    }

    interface DataRequestTransactions {
        fun onDataRequestCompleted(dataRequest: DataRequest<*, *>, input: FileModel?)
        fun onDataRequestFailed(dataRequest: DataRequest<*, *>, fileModel: FileModel?, error: Exception)
        fun onDataRequestProgress(progress: Float)
    }
}
