/* Stand-in for the debugger engine (not served): memory dumped to and restored from image files (binary, Intel hex, Motorola S-records, Verilog hex; ELF files are restored from their PT_LOAD segments). */
package com.belbelio.debug.simulator;

import com.belbelio.debug.core.imagereader.nelf.ELFFile;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.image.ImageFormat;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HexFormat;

final class ImageFiles
{
    private ImageFiles()
    {
    }

    static void dump(Memory memory, File file, ImageFormat format, long start, long end) throws DebugException
    {
        long length = end - start + 1;
        if (length <= 0 || length > 256 * 1024 * 1024)
        {
            throw new DebugException("Cannot dump " + Sim.address(start) + " to " + Sim.address(end));
        }
        byte[] bytes = memory.read(start, (int) length);
        try
        {
            if (format == ImageFormat.BINARY || format == null)
            {
                Files.write(file.toPath(), bytes);
                return;
            }
            try (PrintWriter w = new PrintWriter(file, StandardCharsets.US_ASCII))
            {
                if (format == ImageFormat.VHX)
                {
                    w.printf("@%08X%n", start);
                }
                long upper = -1;
                for (int i = 0; i < bytes.length; i += 16)
                {
                    int n = Math.min(16, bytes.length - i);
                    long a = start + i;
                    if (format == ImageFormat.IHEX && (a >>> 16) != upper)
                    {
                        upper = a >>> 16;
                        w.println(record(':', 4, 0, new byte[] { (byte) (upper >> 8), (byte) upper }));
                    }
                    byte[] data = java.util.Arrays.copyOfRange(bytes, i, i + n);
                    if (format == ImageFormat.IHEX)
                    {
                        w.println(record(':', 0, a & 0xFFFF, data));
                    }
                    else if (format == ImageFormat.SREC)
                    {
                        w.println(record('S', 3, a, data));
                    }
                    else
                    {
                        w.println(HexFormat.ofDelimiter(" ").withUpperCase().formatHex(data));
                    }
                }
                if (format == ImageFormat.IHEX)
                {
                    w.println(":00000001FF");
                }
                else if (format == ImageFormat.SREC)
                {
                    w.println(record('S', 7, start, new byte[0]));
                }
            }
        }
        catch (IOException e)
        {
            throw new DebugException("Cannot write " + file + ": " + e.getMessage(), e);
        }
    }

    /** A hex record: Intel (":" count, 16-bit address, type, data, checksum) or Motorola ("S" type, count, 32-bit address, data, checksum). */
    private static String record(char kind, int type, long address, byte[] data)
    {
        StringBuilder sb = new StringBuilder();
        int sum;
        if (kind == ':')
        {
            sb.append(String.format(":%02X%04X%02X", data.length, address, type));
            sum = data.length + (int) (address >> 8) + (int) (address & 0xFF) + type;
        }
        else
        {
            int count = data.length + 5;
            sb.append(String.format("S%d%02X%08X", type, count, address));
            sum = count;
            for (int i = 0; i < 4; i++)
            {
                sum += (int) (address >> (8 * i)) & 0xFF;
            }
        }
        for (byte b : data)
        {
            sb.append(String.format("%02X", b & 0xFF));
            sum += b & 0xFF;
        }
        return sb.append(String.format("%02X", (kind == ':' ? -sum : ~sum) & 0xFF)).toString();
    }

    static void restore(Sim sim, File file, ImageFormat format, long offset, long start, long end) throws DebugException
    {
        try
        {
            byte[] content = Files.readAllBytes(file.toPath());
            if (format == ImageFormat.BINARY)
            {
                put(sim, offset, content, start, end);
                return;
            }
            if (content.length > 4 && content[0] == 0x7F && content[1] == 'E' && content[2] == 'L' && content[3] == 'F')
            {
                for (ELFFile.Segment s : ELFFile.open(file).getLoadSegments())
                {
                    put(sim, offset + s.vaddr(), s.bytes(), start, end);
                }
                return;
            }
            long base = 0;
            long vhx = 0;
            for (String raw : new String(content, StandardCharsets.US_ASCII).split("\\R"))
            {
                String line = raw.trim();
                if (line.isEmpty())
                {
                    continue;
                }
                if (line.startsWith(":"))
                {
                    byte[] r = HexFormat.of().parseHex(line.substring(1));
                    int type = r[3] & 0xFF;
                    long a = (r[1] & 0xFF) << 8 | (r[2] & 0xFF);
                    if (type == 0)
                    {
                        put(sim, offset + base + a, java.util.Arrays.copyOfRange(r, 4, 4 + (r[0] & 0xFF)), start, end);
                    }
                    else if (type == 4 || type == 2)
                    {
                        base = ((r[4] & 0xFFL) << 8 | (r[5] & 0xFF)) << (type == 4 ? 16 : 4);
                    }
                }
                else if (line.startsWith("S") && line.length() > 4)
                {
                    int type = line.charAt(1) - '0';
                    if (type >= 1 && type <= 3)
                    {
                        byte[] r = HexFormat.of().parseHex(line.substring(2));
                        int width = type + 1;
                        long a = 0;
                        for (int i = 1; i <= width; i++)
                        {
                            a = a << 8 | (r[i] & 0xFF);
                        }
                        put(sim, offset + a, java.util.Arrays.copyOfRange(r, 1 + width, r.length - 1), start, end);
                    }
                }
                else if (line.startsWith("@"))
                {
                    vhx = Long.parseLong(line.substring(1), 16);
                }
                else
                {
                    byte[] data = HexFormat.of().parseHex(line.replaceAll("\\s+", ""));
                    put(sim, offset + vhx, data, start, end);
                    vhx += data.length;
                }
            }
        }
        catch (IOException | IllegalArgumentException e)
        {
            throw new DebugException("Cannot restore " + file + ": " + e.getMessage(), e);
        }
    }

    /** Writes the bytes that fall within [start, end]. */
    private static void put(Sim sim, long address, byte[] bytes, long start, long end)
    {
        long from = Math.max(address, start);
        long to = Math.min(address + bytes.length - 1, end);
        if (from <= to)
        {
            sim.mMemory.write(from, java.util.Arrays.copyOfRange(bytes, (int) (from - address), (int) (to - address + 1)));
        }
    }
}
