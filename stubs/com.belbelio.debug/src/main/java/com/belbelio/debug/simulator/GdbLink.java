/* Stand-in for the debugger engine's gdbserver connection (not served): when the connection's configuration file is a
 * gdbserver one, the engine reaches the gdbserver at its address and port over the remote protocol, asks why the
 * target stopped, reads and writes the target's memory through it and holds the link until the connection ends, then
 * ends the debugged process or, when the file's kill_on_exit is false, detaches from it; the simulated core does the
 * rest. */
package com.belbelio.debug.simulator;

import com.belbelio.debug.core.interfaces.connection.ConnectionProperties;
import com.belbelio.debug.core.interfaces.engine.DebugException;

import java.io.BufferedInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Properties;

final class GdbLink
{
    private final Socket mSocket = new Socket();
    private InputStream mIn;
    private boolean mKill;

    private GdbLink()
    {
    }

    /** @return the link to the gdbserver the configuration names, or null when it names none */
    static GdbLink open(ConnectionProperties properties) throws DebugException
    {
        Object file = properties.getProperty(ConnectionProperties.CONFIGURATION);
        Properties rvc = new Properties();
        if (file == null || !file.toString().endsWith(".rvc"))
        {
            return null;
        }
        try (Reader r = new FileReader(file.toString()))
        {
            rvc.load(r);
        }
        catch (IOException e)
        {
            throw new DebugException("Cannot read the connection file " + file + ": " + e.getMessage(), e);
        }
        if (!"gdbserver".equals(rvc.getProperty("kind")))
        {
            return null;
        }
        String host = rvc.getProperty("connection.gdb_address", "");
        String port = rvc.getProperty("connection.port", "");
        String where = (host.isEmpty() ? "localhost" : host) + ":" + port;
        GdbLink link = new GdbLink();
        link.mKill = Boolean.parseBoolean(rvc.getProperty("kill_on_exit", "true"));
        try
        {
            link.mSocket.connect(new InetSocketAddress(host.isEmpty() ? "localhost" : host, Integer.parseInt(port)), 10000);
            link.mSocket.setSoTimeout(10000);
            link.mSocket.setTcpNoDelay(true);
            link.mIn = new BufferedInputStream(link.mSocket.getInputStream());
            String reply = link.exchange("?");
            if (!reply.matches("[ST][0-9a-fA-F]{2}.*"))
            {
                throw new IOException("unexpected answer " + reply);
            }
            return link;
        }
        catch (IOException | IllegalArgumentException e)
        {
            link.close();
            throw new DebugException("Cannot connect to gdbserver at " + where + ": " + e.getMessage(), e);
        }
    }

    /** @return length bytes of the target's memory at address ("m") */
    byte[] read(long address, int length)
    {
        return HexFormat.of().parseHex(request(String.format("m%x,%x", address, length)));
    }

    /** Writes bytes to the target's memory at address ("M"). */
    void write(long address, byte[] bytes)
    {
        request(String.format("M%x,%x:%s", address, bytes.length, HexFormat.of().formatHex(bytes)));
    }

    private String request(String packet)
    {
        try
        {
            return exchange(packet);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    private synchronized String exchange(String packet) throws IOException
    {
        send(packet);
        return receive();
    }

    private void send(String packet) throws IOException
    {
        int sum = 0;
        for (byte b : packet.getBytes(StandardCharsets.US_ASCII))
        {
            sum += b & 0xff;
        }
        mSocket.getOutputStream().write(String.format("$%s#%02x", packet, sum & 0xff).getBytes(StandardCharsets.US_ASCII));
        if (read() != '+')
        {
            throw new IOException("gdbserver did not acknowledge " + packet);
        }
    }

    private String receive() throws IOException
    {
        while (read() != '$')
        {
            // skip up to the start of the packet
        }
        StringBuilder packet = new StringBuilder();
        for (int c = read(); c != '#'; c = read())
        {
            packet.append((char) c);
        }
        read();
        read();
        mSocket.getOutputStream().write('+');
        return packet.toString();
    }

    private int read() throws IOException
    {
        int c = mIn.read();
        if (c < 0)
        {
            throw new IOException("gdbserver closed the connection");
        }
        return c;
    }

    /** Ends the debugged process ("k"), or detaches from it ("D") when it is to be left running, and closes the link. */
    void close()
    {
        try
        {
            if (mSocket.isConnected())
            {
                if (mKill)
                {
                    mSocket.getOutputStream().write("$k#6b".getBytes(StandardCharsets.US_ASCII));
                }
                else
                {
                    exchange("D");
                }
            }
            mSocket.close();
        }
        catch (IOException e)
        {
            // already gone
        }
    }
}
