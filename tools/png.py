#!/usr/bin/env python3
"""Writes placeholder art: a PNG of one solid rectangle.

usage: python3 tools/png.py NAME RRGGBB [WIDTH HEIGHT]
writes src/main/res/drawable/NAME.png (default 48x48).
"""
import struct, sys, zlib

def png(path, rgb, w, h):
    row = b"\0" + bytes(rgb) * w
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(row * h)) + chunk(b"IEND", b""))

if __name__ == "__main__":
    name, color = sys.argv[1], sys.argv[2]
    w, h = (int(sys.argv[3]), int(sys.argv[4])) if len(sys.argv) > 4 else (48, 48)
    png("src/main/res/drawable/%s.png" % name, bytes.fromhex(color), w, h)
