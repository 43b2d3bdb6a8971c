#!/usr/bin/env python3
"""Writes itm.bin (ARMv7-M ITM) and stm.bin (MIPI STPv2) beside this script: the software events of the
Events view's test data. ITM: ports 0 (text), 1 (binary), 5 (encoded, opened by 0x7E packets), 33 (page 1),
overflow, local and global timestamps. STM: masters 1 and 2, 8-, 16- and 32-bit data, flag, trigger."""
import os


def itm():
    out = bytearray([0, 0, 0, 0, 0, 0x80])                         # synchronization

    def port(n, data):                                             # instrumentation packets of 4, 2 or 1 bytes
        while data:
            size = 4 if len(data) >= 4 else 2 if len(data) >= 2 else 1
            out.extend([n << 3 | {1: 1, 2: 2, 4: 3}[size]] + list(data[:size]))
            data = data[size:]

    def time(t):                                                   # global timestamp, bits 0..25 then 26..47
        out.extend([0x94, 0x80 | t & 0x7F, 0x80 | t >> 7 & 0x7F, 0x80 | t >> 14 & 0x7F, t >> 21 & 0x1F,
                    0xB4, 0x80, 0x80, 0x80, 0])

    out.extend([0xC0, 0x80 | 100 & 0x7F, 100 >> 7])                # local timestamp: +100
    port(0, b'boot\n')
    time(1000)
    port(0, b'Hello from ITM\n')
    time(1200)
    port(1, bytes([0x78, 0x56, 0x34, 0x12, 0xEF, 0xBE, 0xAD, 0xDE]))
    time(1500)
    text = b'Encoded text'                                         # port 5: type 2 (text), 6 + 12 bytes
    port(5, bytes([0x7E, 2, 6 + len(text), 0]))
    port(5, (1500).to_bytes(4, 'little') + len(text).to_bytes(2, 'little') + text)
    time(1600)
    out.append(0x70)                                               # overflow
    time(1700)
    port(5, bytes([0x7E, 1, 6 + 4, 0]))                            # port 5: type 1 (binary), 6 + 4 bytes
    port(5, (1700).to_bytes(4, 'little') + (4).to_bytes(2, 'little') + bytes([1, 2, 3, 4]))
    out.append(0x18)                                               # stimulus port page 1
    time(1800)
    port(1, b'!')                                                  # port 33
    out.append(0x08)                                               # page 0
    for i in range(12):
        time(2000 + 100 * i)
        port(0, b'tick %d\n' % i)
        port(1, bytes([i, 0, 0, 0]))
    return out


def stm():
    nibbles = []

    def put(*values):                                              # hex digits: opcodes and payloads
        for v in values:
            nibbles.extend(int(c, 16) for c in v)

    def ts(t):                                                     # timestamp: length nibble, then the nibbles
        put('4', '%04X' % t)

    put('F' * 21 + '0', 'F00', '3')                                # ASYNC, VERSION 3
    put('1', '01', '3', '00')                                      # master 1, channel 0
    text = b'Hi STM\n'
    for c in text[:-1]:
        put('4', '%02X' % c)                                       # D8
    put('8', '%02X' % text[-1]); ts(0x100)                         # D8MTS: marker and timestamp close it
    put('3', '05', '6', 'DEADBEEF', 'A', '12345678'); ts(0x180)    # channel 5: D32, D32MTS
    put('1', '02', 'F3', '0100', '5', 'BEEF', '9', 'CAFE'); ts(0x200)  # master 2, channel 0x100: D16, D16MTS
    put('E'); ts(0x280)                                            # FLAG_TS
    put('F07', '2A'); ts(0x300)                                    # TRIG_TS 0x2A
    put('1', '01', '3', '00', '4', '4F', '8', '4B'); ts(0x380)     # master 1 channel 0 again: "OK"
    if len(nibbles) % 2:
        nibbles.append(0)                                          # a NULL pads the last byte
    return bytes(nibbles[i] | nibbles[i + 1] << 4 for i in range(0, len(nibbles), 2))


here = os.path.dirname(os.path.abspath(__file__))
for name, data in (('itm.bin', itm()), ('stm.bin', stm())):
    with open(os.path.join(here, name), 'wb') as f:
        f.write(data)
