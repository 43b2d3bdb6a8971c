/* Stand-in for the maker's DTSL STM decoder (not served): decodes a MIPI STPv2 nibble stream into STM objects.
 *
 * Opcodes: one nibble 0-E (NULL, M8, MERR, C8, D8, D16, D32, D64, D8MTS-D64MTS, D4, D4MTS, FLAG_TS), two nibbles F1-FE
 * (M16, GERR, C16, D8TS-D64TS, D8M-D64M, D4TS, D4M, FLAG), three nibbles F00-F0B (VERSION, NULL_TS, USER, USER_TS,
 * TIME, TIME_TS, TRIG, TRIG_TS, FREQ, FREQ_TS, XSYNC, XSYNC_TS), four nibbles F0F0-F0F2 (FREQ_40, FREQ_40_TS, DIP),
 * and ASYNC: 21 nibbles F then 0. Payloads come most significant nibble first. A timestamp is a length nibble L and
 * L nibbles (13: 14 nibbles, 14: 16 nibbles) that replace the low nibbles of the previous timestamp.
 *
 * Data packets of one size on one channel make one data object, closed by a packet with a marker or a timestamp, or
 * by any other packet. After an undecodable opcode the decoder reports an error and skips to the next ASYNC. */
package com.belbelio.debug.dtsl.decoders.stm;

import com.belbelio.debug.dtsl.decoders.stm.stmobjects.ISTMObjectReceiver;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.ISTMSourceMatcher;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData16;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData32;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData4;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMData8;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMDecodeError;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMDecodeException;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMFlag;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMNull;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMObject;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMSource;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMTime;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMTimestamp;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMTrig;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMUser;
import com.belbelio.debug.dtsl.decoders.stm.stmobjects.STMXSync;
import com.belbelio.debug.dtsl.decoders.stm.stpprotocol.STPNibbleQueue;

import java.util.ArrayList;
import java.util.List;

public class STMObjectGenerator
{
    private static final int ASYNC_F_NIBBLES = 21;

    /** Thrown where the stream ends inside a packet. */
    private static class EndOfStream extends RuntimeException
    {
        private static final long serialVersionUID = 1L;
    }

    private final STPNibbleQueue mQueue;
    private final ISTMSourceMatcher mMatcher;
    private final List<STMObject> mOut = new ArrayList<STMObject>();
    private final List<Long> mRun = new ArrayList<Long>();
    private int mPos;
    private int mMaster;
    private int mChannel;
    private long mTime;
    private int mRunWidth;
    private STMSource mRunSource;

    /** @param matcher chooses the channels whose data is passed on; null passes all */
    public STMObjectGenerator(STPNibbleQueue queue, ISTMSourceMatcher matcher)
    {
        mQueue = queue;
        mMatcher = matcher;
    }

    public void generate(ISTMObjectReceiver receiver)
    {
        mPos = 0;
        boolean more = true;
        while (more)
        {
            try
            {
                more = mPos < mQueue.size();
                if (more)
                    packet();
            }
            catch (EndOfStream e)
            {
                more = false;
            }
            catch (STMDecodeException e)
            {
                add(new STMDecodeError(e, null));
                resync();
            }
            if (!more)
                closeRun(false, null);
            for (STMObject o : mOut)
            {
                if (!receiver.write(o))
                    return;
            }
            mOut.clear();
        }
    }

    private int nibble()
    {
        if (mPos >= mQueue.size())
            throw new EndOfStream();
        return mQueue.get(mPos++);
    }

    private long read(int nibbles)
    {
        long value = 0;
        for (int i = 0; i < nibbles; i++)
            value = (value << 4) | nibble();
        return value;
    }

    private STMTimestamp timestamp() throws STMDecodeException
    {
        int length = nibble();
        int nibbles = length <= 12 ? length : length == 13 ? 14 : length == 14 ? 16 : -1;
        if (nibbles < 0)
            throw new STMDecodeException(String.format("Bad timestamp length 0x%X at nibble %d", length, mPos - 1));
        long mask = nibbles == 16 ? -1L : (1L << (4 * nibbles)) - 1;
        mTime = (mTime & ~mask) | read(nibbles);
        return new STMTimestamp(mTime);
    }

    private void add(STMObject o)
    {
        closeRun(false, null);
        mOut.add(o);
    }

    private void data(int nibbles, boolean marker, boolean timestamped) throws STMDecodeException
    {
        long value = read(nibbles);
        STMTimestamp ts = timestamped ? timestamp() : null;
        int width = Math.min(nibbles, 8);
        if (!mRun.isEmpty() && (width != mRunWidth || mRunSource.masterID != mMaster || mRunSource.channelID != mChannel))
            closeRun(false, null);
        if (mRun.isEmpty())
        {
            mRunWidth = width;
            mRunSource = new STMSource(mMaster, mChannel);
        }
        if (nibbles == 16)
        {
            mRun.add(value & 0xFFFFFFFFL);
            mRun.add(value >>> 32);
        }
        else
        {
            mRun.add(value);
        }
        if (marker || ts != null)
            closeRun(marker, ts);
    }

    private void closeRun(boolean marker, STMTimestamp ts)
    {
        if (mRun.isEmpty())
            return;
        long[] values = mRun.stream().mapToLong(Long::longValue).toArray();
        mRun.clear();
        STMData d;
        switch (mRunWidth)
        {
        case 1:
            d = new STMData4(mRunSource, marker, ts, values);
            break;
        case 2:
            d = new STMData8(mRunSource, marker, ts, values);
            break;
        case 4:
            d = new STMData16(mRunSource, marker, ts, values);
            break;
        default:
            d = new STMData32(mRunSource, marker, ts, values);
            break;
        }
        if (mMatcher == null || mMatcher.matches(d.getSource()))
            mOut.add(d);
    }

    private STMDecodeError error(String what, long code, STMTimestamp ts)
    {
        return new STMDecodeError(new STMDecodeException(String.format("%s 0x%02X (master %d)", what, code, mMaster)), ts);
    }

    private STMDecodeException badOpcode(String opcode)
    {
        return new STMDecodeException(String.format("Reserved opcode %s at nibble %d", opcode, mPos - opcode.length()));
    }

    private void packet() throws STMDecodeException
    {
        int op = nibble();
        if (op >= 0x4 && op <= 0x7)
            data(2 << (op - 0x4), false, false);
        else if (op >= 0x8 && op <= 0xB)
            data(2 << (op - 0x8), true, true);
        else if (op == 0x0)
            add(new STMNull(null));
        else if (op == 0x1)
            master((int) read(2));
        else if (op == 0x2)
            add(error("Master error", read(2), null));
        else if (op == 0x3)
            mChannel = (mChannel & 0xFF00) | (int) read(2);
        else if (op == 0xC)
            data(1, false, false);
        else if (op == 0xD)
            data(1, true, true);
        else if (op == 0xE)
            add(new STMFlag(timestamp()));
        else
            longPacket(nibble());
    }

    private void master(int master)
    {
        closeRun(false, null);
        mMaster = master;
        mChannel = 0;
    }

    private void longPacket(int op) throws STMDecodeException
    {
        if (op >= 0x4 && op <= 0x7)
            data(2 << (op - 0x4), false, true);
        else if (op >= 0x8 && op <= 0xB)
            data(2 << (op - 0x8), true, false);
        else if (op == 0x0)
            extendedPacket(nibble());
        else if (op == 0x1)
            master((int) read(4));
        else if (op == 0x2)
            add(error("Global error", read(2), null));
        else if (op == 0x3)
            mChannel = (int) read(4);
        else if (op == 0xC)
            data(1, false, true);
        else if (op == 0xD)
            data(1, true, false);
        else if (op == 0xE)
            add(new STMFlag(null));
        else
            async();
    }

    private void extendedPacket(int op) throws STMDecodeException
    {
        switch (op)
        {
        case 0x0:
            read(1); // VERSION: the protocol version
            master(0);
            break;
        case 0x1:
            add(new STMNull(timestamp()));
            break;
        case 0x2:
        case 0x3:
            add(new STMUser(op == 0x3 ? timestamp() : null));
            break;
        case 0x4:
        case 0x5:
            add(new STMTime(op == 0x5 ? timestamp() : null));
            break;
        case 0x6:
        case 0x7:
            byte trig = (byte) read(2);
            add(new STMTrig(trig, op == 0x7 ? timestamp() : null));
            break;
        case 0x8:
        case 0x9:
            read(8); // FREQ: the timestamp frequency
            if (op == 0x9)
                timestamp();
            break;
        case 0xA:
        case 0xB:
            byte xsync = (byte) read(2);
            add(new STMXSync(xsync, op == 0xB ? timestamp() : null));
            break;
        case 0xF:
            int op4 = nibble();
            if (op4 > 0x2)
                throw badOpcode(String.format("F0F%X", op4));
            if (op4 < 0x2)
                read(10); // FREQ_40
            if (op4 == 0x1)
                timestamp();
            break;
        default:
            throw badOpcode(String.format("F0%X", op));
        }
    }

    /** After the nibbles FF: the rest of an ASYNC. */
    private void async() throws STMDecodeException
    {
        int count = 2;
        int n;
        while ((n = nibble()) == 0xF)
            count++;
        if (n != 0 || count < ASYNC_F_NIBBLES)
            throw new STMDecodeException(String.format("Bad ASYNC (%d nibbles F) at nibble %d", count, mPos - count - 1));
        closeRun(false, null);
    }

    /** Moves past the next ASYNC, or to the end. */
    private void resync()
    {
        int run = 0;
        while (mPos < mQueue.size())
        {
            int n = mQueue.get(mPos++);
            if (n == 0 && run >= ASYNC_F_NIBBLES)
                return;
            run = n == 0xF ? run + 1 : 0;
        }
    }
}
