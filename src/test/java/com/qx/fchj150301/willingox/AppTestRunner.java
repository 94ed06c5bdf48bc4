package com.qx.fchj150301.willingox;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Picks the backend stand-in's two loopback ports and points the app's URL settings at them before
 * any sandbox starts, so the app's URLs (made once, when its classes load) reach the stand-in that
 * {@link JobTest} starts on those ports.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        if (System.getProperty("willingox.baseUrl") == null) {
            int https = freePort(), http = freePort();
            System.setProperty("willingox.baseUrl", "https://127.0.0.1:" + https);
            System.setProperty("willingox.fileUrl", "http://127.0.0.1:" + http);
            System.setProperty("willingox.url", "http://127.0.0.1:" + http + "/");
        }
    }

    private static int freePort() {
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
