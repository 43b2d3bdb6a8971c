#!/usr/bin/env bash
# Builds target.elf from target.c: Thumb code for a Cortex-M4, with line information, no C library.
cd "$(dirname "$0")" && arm-none-eabi-gcc -mcpu=cortex-m4 -mthumb -g -O0 -nostdlib -Wl,-e,main -Wl,-Ttext=0x8000 -o target.elf target.c
