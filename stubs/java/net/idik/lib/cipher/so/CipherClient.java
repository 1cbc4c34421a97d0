// Stand-in for the class that the cipher.so build plugin generates from keys kept out of the source:
// the addresses come from settings (JVM system properties) that point at the stand-in server.
package net.idik.lib.cipher.so;

public class CipherClient {
    /** The app's server base URL, ending in "/". */
    public static String domain() {
        return System.getProperty("cipher.domain", "http://127.0.0.1:8080/");
    }

    /** The version and apps API base URL, ending in "/". */
    public static String updatekey() {
        return System.getProperty("cipher.updatekey", "http://127.0.0.1:8080/api/");
    }
}
