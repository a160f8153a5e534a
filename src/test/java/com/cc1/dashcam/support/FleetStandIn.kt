package com.cc1.dashcam.support

import com.cc1.dashcam.servers.FleetServer
import com.cc1.dashcam.servers.SelfSigned
import org.junit.rules.ExternalResource
import java.io.File
import java.nio.file.Files

/** A test class's fleet server stand-in (one account) and the routes the app reaches it by. */
class FleetStandIn(val apkFolder: File = Files.createTempDirectory("apk").toFile()) : ExternalResource() {
    val store = SelfSigned.store("api.fleetcam.example")
    lateinit var server: FleetServer
    private lateinit var routes: StandInRoutes

    override fun before() {
        // Started once per test class when used as a ClassRule.
        server = FleetServer(mapOf("driver@fleet.com" to "secret"), apkFolder, "AKIATEST", "test-secret", "test-bucket").start()
        // Only the fleet host is routed; any other host gets no connection.
        routes = StandInRoutes(mapOf("api.fleetcam.example:443" to server.port), store)
    }

    override fun after() {
        routes.close()
        server.stop()
    }
}
