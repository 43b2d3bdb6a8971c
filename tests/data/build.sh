#!/usr/bin/env bash
# Builds target.elf from target.c: Thumb code for a Cortex-M4, with line information, no C library.
# moved/bp-target.elf is target.c compiled by its bare name in /build/bare (a source named without its folder).
cd "$(dirname "$0")" && flags="-mcpu=cortex-m4 -mthumb -g -O0 -nostdlib -Wl,-e,main -Wl,-Ttext=0x8000" &&
arm-none-eabi-gcc $flags -o target.elf target.c &&
mkdir -p moved && arm-none-eabi-gcc $flags -fdebug-prefix-map="$PWD=/build/bare" -o moved/bp-target.elf target.c
