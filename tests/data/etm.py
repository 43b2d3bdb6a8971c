#!/usr/bin/env python3
"""Writes etm.bin beside this script: the ETMv3.5 trace (Thumb, no cycle counts, no context IDs) of 12 runs of
target.elf's main, each with its 3 calls to bump and its call to add; the debugger restarts main between runs.
Each run: A-sync, I-sync at main (tracing enabled, then exit from debug), a timestamp at the start and after each
call and return (100 MHz), P-headers of one atom per instruction (N for the loop's last ble), a branch packet
after each bx lr; a trigger before the first run's call to add."""
import os

MAIN, BUMP, ADD = 0x8044, 0x801E, 0x8000


def run(first):
    """The instructions main executes, as (address, executed, is the indirect branch to) and markers."""
    path = [(a, True, None) for a in range(MAIN, 0x804E + 2, 2)]               # push .. b.n 805a
    for i in range(3):
        path += [(0x805A, True, None), (0x805C, True, None), (0x805E, True, None), (0x8050, True, None), 'time']
        path += [(a, True, None) for a in range(BUMP, 0x8036 + 2, 2)] + [(0x8038, True, 0x8054), 'time']
        path += [(0x8054, True, None), (0x8056, True, None), (0x8058, True, None)]
    path += [(0x805A, True, None), (0x805C, True, None), (0x805E, False, None)]  # ble not taken
    path += [(a, True, None) for a in range(0x8060, 0x8066 + 2, 2)] + (['trigger'] if first else [])
    path += [(0x8068, True, None), 'time'] + [(a, True, None) for a in range(ADD, 0x801A + 2, 2)]
    path += [(0x801C, True, 0x806C), 'time'] + [(a, True, None) for a in range(0x806C, 0x8084 + 2, 2)]
    return path


out = bytearray()
atoms = []
branch = stamp = None
ticks = 1000000


def flush():
    while atoms:
        e = 0
        while e < 15 and e < len(atoms) and atoms[e]:
            e += 1
        n = e < len(atoms) and not atoms[e]
        out.append((0xC0 if n else 0x80) | e << 2)                              # P-header format 1: E x e, N
        del atoms[:e + n]


def timestamp():
    global stamp
    flush()
    groups = 9 if stamp is None else next(g for g in range(1, 10) if g == 9 or (ticks ^ stamp) >> 7 * g == 0)
    b = [(ticks >> 7 * i) & 0x7F | (0x80 if i < groups - 1 else 0) for i in range(min(groups, 8))]
    out.extend([0x42] + b + ([ticks >> 56 & 0xFF] if groups == 9 else []))
    stamp = ticks


def branch_to(address):
    global branch
    flush()
    for count, bits in ((1, 7), (2, 14), (3, 21), (4, 28), (5, 32)):
        if count == 5 or (address ^ branch) >> bits == 0:
            break
    b = [address >> 1 & 0x3F] + [address >> 7 * i & 0x7F for i in range(1, count)]
    if count == 5:
        b[4] = 0x10 | address >> 28                                             # Thumb state
    b[0] = b[0] << 1 | 1
    out.extend(x | (0x80 if i < count - 1 else 0) for i, x in enumerate(b))
    branch = address


for r in range(12):
    flush()
    out.extend([0, 0, 0, 0, 0, 0x80])                                           # A-sync
    out.extend([0x08, 0x21 if r == 0 else 0x61] + list((MAIN | 1).to_bytes(4, 'little')))  # I-sync: reason, Thumb
    branch = MAIN
    ticks = 1000000 + 500000 * r
    timestamp()
    for step in run(r == 0):
        if step == 'time':
            timestamp()
        elif step == 'trigger':
            flush()
            out.append(0x0C)
        else:
            address, executed, target = step
            atoms.append(executed)
            ticks += 3
            if target:
                branch_to(target)
flush()
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'etm.bin'), 'wb') as f:
    f.write(out)
