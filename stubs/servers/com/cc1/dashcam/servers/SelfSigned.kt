// Certificates for the stand-ins of the outside HTTPS servers: one self-signed key pair, made with the
// JDK's keytool, naming the hosts the app knows the servers by. The same PKCS12 file (password
// changeit) serves as the stand-ins' key store and as the app's trust store.
package com.cc1.dashcam.servers

import java.io.File
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object SelfSigned {
    const val PASSWORD = "changeit"

    fun store(vararg hosts: String): File {
        val file = File.createTempFile("stand-in", ".p12").apply { delete() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val done = ProcessBuilder(
            keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-dname", "CN=${hosts[0]}",
            "-ext", "SAN=" + hosts.joinToString(",") { "dns:$it" }, "-validity", "2", "-storetype", "PKCS12",
            "-keystore", file.path, "-storepass", PASSWORD, "-keypass", PASSWORD
        ).inheritIO().start().waitFor()
        check(done == 0) { "keytool failed" }
        return file
    }

    fun context(store: File): SSLContext {
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, PASSWORD.toCharArray()) } }
        val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, PASSWORD.toCharArray()) }
        return SSLContext.getInstance("TLS").apply { init(managers.keyManagers, null, null) }
    }
}

/** Makes a key store for the given host names: SelfSigned <host>... ; prints its path. */
object MakeStore {
    @JvmStatic
    fun main(args: Array<String>) = println(SelfSigned.store(*args).path)
}
