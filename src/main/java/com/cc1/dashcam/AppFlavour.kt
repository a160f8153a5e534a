/*
 * Exposes the fixed environment name, prod, through a read-only companion property.
 */
package com.cc1.dashcam

class AppFlavour {

    companion object {
        private const val ENVIRONMENT = "prod"

        val environment: String
            get() = ENVIRONMENT
    }
}
