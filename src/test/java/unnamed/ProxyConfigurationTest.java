package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;

/**
 * Proxy detection: a page that cannot be reached directly is fetched through the proxy saved in
 * the proxy settings file, with the saved credentials once the proxy asks for them. The proxy is a
 * small HTTP proxy on this machine.
 */
class ProxyConfigurationTest {

    @Test
    void thePageIsFetchedThroughTheSavedProxyWithTheSavedCredentials() throws Exception {
        String expected = "Basic " + Base64.getEncoder().encodeToString("proxyuser:secret".getBytes());
        AtomicInteger refused = new AtomicInteger(), served = new AtomicInteger();
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            boolean forUs = exchange.getRequestURI().toString().startsWith("http://lorlelin.invalid/");
            if (forUs && expected.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
                byte[] body = "pong".getBytes();
                served.incrementAndGet();
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
            } else {
                refused.incrementAndGet();
                exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"test\"");
                exchange.sendResponseHeaders(407, -1);
            }
            exchange.close();
        });
        proxy.start();
        File settings = File.createTempFile("ProxySettings", ".txt");
        settings.delete();
        ProxySettingsStore.SETTINGS_FILE = settings.getPath();
        try {
            ProxySettingsStore store = ProxySettingsStore.getInstance();
            store.setDefaultServer("127.0.0.1");
            store.setDefaultPort(proxy.getAddress().getPort());
            store.setUsername("proxyuser");
            store.setPassword("secret");
            System.setProperty("http.nonProxyHosts", "");

            assertTrue(ProxyConfiguration.fetchContents("http://lorlelin.invalid/ping"));
            assertEquals(1, served.get());
            assertTrue(refused.get() >= 1, "the attempt without credentials was refused first");
            assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
        } finally {
            proxy.stop(0);
            settings.delete();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.proxySet");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            System.clearProperty("https.proxySet");
            System.clearProperty("http.nonProxyHosts");
            java.net.Authenticator.setDefault(null);
        }
    }

    @Test
    void savedCredentialsAreNotGivenOnceTheirModeIsOver() throws Exception {
        File settings = File.createTempFile("ProxySettings", ".txt");
        settings.delete();
        ProxySettingsStore.SETTINGS_FILE = settings.getPath();
        try {
            ProxySettingsStore.getInstance().setUsername("proxyuser");
            ProxySettingsStore.getInstance().setPassword("secret");
            ProxyAuthenticator authenticator = new ProxyAuthenticator();
            ProxyAuthenticator.useSavedCredentials = true;
            assertEquals("proxyuser", authenticator.getPasswordAuthentication().getUserName());
            ProxyAuthenticator.useSavedCredentials = false;
            assertNull(authenticator.getPasswordAuthentication());
        } finally {
            ProxyAuthenticator.useSavedCredentials = false;
            settings.delete();
        }
    }
}
