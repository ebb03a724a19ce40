package com.base.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class TimedInputStreamTest
{
    @Test
    void readsBytes() throws Exception
    {
        TimedInputStream in = new TimedInputStream(new ByteArrayInputStream(new byte[] { 7, 8, 9 }));
        assertEquals(7, in.readByte(1000));
        byte[] buf = new byte[4];
        // Three bytes are asked for at offset 1, but only 8 and 9 remain, so 2 come back, with 9
        // at buf[2].
        assertEquals(2, in.readBytes(buf, 1, 3, 1000));
        assertEquals(9, buf[2]);
        // At the end of the stream the result is -1, not a timeout.
        assertEquals(-1, in.readByte(1000));
    }

    @Test
    void slowReadTimesOut() throws Exception
    {
        // Port 0 picks a free loopback port. The accepted socket never writes, so the 50 ms read
        // can only time out.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket silent = server.accept())
        {
            TimedInputStream in = new TimedInputStream(client.getInputStream());
            assertThrows(TimeoutException.class, () -> in.readByte(50));
        }
    }
}
