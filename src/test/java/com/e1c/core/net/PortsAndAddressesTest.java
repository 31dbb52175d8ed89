package com.e1c.core.net;

import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.jupiter.api.Assertions.*;

class PortsAndAddressesTest {

    @Test
    void freeLocalPortsAndLocalAddresses() throws Exception {
        int port = CheckPort.getNextAvailable(20000);
        assertTrue(port >= 20000);
        // Holding the port on loopback makes it unavailable, so the search has to step past it.
        try (ServerSocket held = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            assertFalse(CheckPort.available(port));
            assertTrue(CheckPort.getNextAvailable(port, port + 100) > port);
        }
        assertTrue(NetTools.getLocalIps().contains("127.0.0.1"));
    }
}
