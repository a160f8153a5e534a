/*
 * A no-argument callback that, when invoked, writes a fixed success message into the shared
 * reference.
 */
package com.cc1.dashcam.services

import kotlin.jvm.internal.Ref

internal class FirebaseTokenAckUpdate (private val ackMessage: Ref.ObjectRef<String>) : Function0<Unit> {
    override fun invoke() {
        ackMessage.element = "Firebase token updated successfully"
        return Unit
    }
}
