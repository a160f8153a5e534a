/*
 * start runs onRun on a new thread, after which observers receive args, which onRun may set.
 */
package com.cc1.dashcam.model

import java.util.Observable

abstract class Task: Observable(), Runnable {
    protected var args: Any? = null

    open fun start(){
        Thread(this).start()
    }

    // Plain no-op method, not a constructor
    open fun Task() {}

    abstract fun onRun()
    override fun run() {
        onRun()
        // Without setChanged first, notifyObservers would skip every observer.
        setChanged()
        notifyObservers(args)
    }
}
