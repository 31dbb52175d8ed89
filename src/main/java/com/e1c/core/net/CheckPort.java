package com.e1c.core.net;

import com.e1c.core.log.LogTools;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

/**
 * Вспомогательный класс для работы с сокетами.
 */
public final class CheckPort {
    static final Logger LOG = LogTools.getLogger(CheckPort.class);
    
    /** Maximum port number, inclusive. */
    public static final int USHORT_MAX = 65535;
    
    /**
     * Finds the first available port starting from <code>fromPort</code>.
     *
     * @return the available port
     */
    public static synchronized int getNextAvailable(int fromPort) {
        return getNextAvailable(fromPort, USHORT_MAX);
    }
    
    /**
     * Finds the first available port in the range from <code>fromPort</code> to <code>toPort</code>, inclusive.
     *
     * @return the available port
     */
    public static synchronized int getNextAvailable(int fromPort, int toPort) {
        // Only fromPort is range-checked; a toPort above 65535 would make available() throw once
        // the loop passes 65535.
        if (fromPort < 0 || fromPort > USHORT_MAX || fromPort > toPort) {
            throw new IllegalArgumentException("From port number not in valid range: " + fromPort);
        }
        
        // Linear scan, inclusive of toPort; for example getNextAvailable(8080, 8082) probes at
        // most 8080, 8081 and 8082.
        for (int i = fromPort; i <= toPort; i++) {
            if (available(i)) {
                LOG.info("getNextAvailable(" + fromPort + ", " + toPort + ") -> " + i);
                return i;
            }
        }
        throw new NoSuchElementException("Could not find an available port above " + fromPort);
    }
    
    /**
     * Checks available socket on port <code>port</code>.
     *
     * @param port - checked port.
     * @return true - if port <code>port</code> is vacant.
     */
    public static boolean available(int port) {
        if (port < 0 || port > USHORT_MAX) {
            throw new IllegalArgumentException("The port number not in valid range: " + port);
        }
        
        // The port counts as free only if both a TCP server socket and a UDP socket can bind it;
        // either bind failing yields false.
        try (ServerSocket ss = new ServerSocket(port)) {
            ss.setReuseAddress(true);
            // The UDP bind happens while the TCP socket is still open, so both are held at once
            // during the check.
            try (DatagramSocket ds = new DatagramSocket(port)) {
                ds.setReuseAddress(true);
            }
            return true;
        }
        catch (IOException e) {
            /* fail below */
        }
        return false;
    }
}
