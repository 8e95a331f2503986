package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;

/** The HTTP message tunnel: payloads posted to a URL on this machine, length-prefixed replies read back. */
class UrlCommWorkerTest {

    /** Answers three ints a, b, c with a frame holding a+b+c, or with the error triplet [-5, a, b] when c is negative. */
    static HttpServer tunnel() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tunnel", exchange -> {
            DataInputStream in = new DataInputStream(exchange.getRequestBody());
            int a = in.readInt(), b = in.readInt(), c = in.readInt();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            if (c < 0) { out.writeInt(-5); out.writeInt(a); out.writeInt(b); }
            else { out.writeInt(8); out.writeInt(a + b + c); }
            byte[] body = bos.toByteArray();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream o = exchange.getResponseBody()) { o.write(body); }
        });
        server.start();
        return server;
    }

    static byte[] ints(int a, int b, int c) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bos);
        out.writeInt(a); out.writeInt(b); out.writeInt(c);
        return bos.toByteArray();
    }

    @Test
    void aSubmittedPayloadIsPostedAndItsReplyFrameHandedToTheReceiver() throws Exception {
        HttpServer server = tunnel();
        LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<>();
        UrlCommWorker worker = new UrlCommWorker("http://127.0.0.1:" + server.getAddress().getPort() + "/tunnel",
            new ReceiveHandler() {
                public void receive(byte[] data) { got.add(data); }
                public void onErrorCode(int[] result) { got.add(result.clone()); }
                public void onClose(byte[] unsent) { got.add("closed"); }
            }, 1);
        try {
            assertTrue(worker.submit(ints(1, 2, 3)));
            byte[] reply = (byte[]) got.poll(10, TimeUnit.SECONDS);
            assertNotNull(reply);
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(reply));
            assertEquals(8, in.readInt());
            assertEquals(6, in.readInt());
            long start = System.currentTimeMillis();
            while (!worker.isReady() && System.currentTimeMillis() - start < 5000) Thread.sleep(20);
            assertTrue(worker.submit(ints(7, 8, -1)));
            assertArrayEquals(new int[] {-5, 7, 8}, (int[]) got.poll(10, TimeUnit.SECONDS));
        } finally {
            worker.close();
            server.stop(0);
        }
    }

    @Test
    void aSingleTransactionReturnsTheErrorTripletAndAnUnreachableUrlReturnsZeros() throws Exception {
        HttpServer server = tunnel();
        try {
            UrlCommWorker worker = new UrlCommWorker("http://127.0.0.1:" + server.getAddress().getPort() + "/tunnel");
            assertArrayEquals(new int[] {-5, 4, 5}, worker.sendMessage(4, 5, -6).clone());
        } finally {
            server.stop(0);
        }
        UrlCommWorker dead = new UrlCommWorker("http://127.0.0.1:" + server.getAddress().getPort() + "/tunnel");
        assertArrayEquals(new int[] {0, 0, 0}, dead.sendMessage(1, 2, 3));
    }
}
