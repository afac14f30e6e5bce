#!/usr/bin/env python3
# Stand-in ping test host's echo responder. Runs inside the test host's network
# namespace, where the kernel's own echo replies are off, and answers each ICMP echo request
# after a set delay so ping shows a real round trip. While the file given as the first argument
# exists (stubs/run/down/pinghost) it answers nothing, so ping times out.
# Run by stubs/start.sh: python3 responder.py <down file> <delay ms>
import os
import socket
import sys
import threading

down_file = sys.argv[1]
delay = float(sys.argv[2]) / 1000.0


def checksum(data):
    if len(data) % 2:
        data += b"\0"
    total = sum(int.from_bytes(data[i:i + 2], "big") for i in range(0, len(data), 2))
    while total >> 16:
        total = (total & 0xFFFF) + (total >> 16)
    return ~total & 0xFFFF


sock = socket.socket(socket.AF_INET, socket.SOCK_RAW, socket.IPPROTO_ICMP)
while True:
    packet, (source, _) = sock.recvfrom(65535)
    icmp = bytearray(packet[(packet[0] & 0x0F) * 4:])
    # Type 8 is an echo request; the reply keeps its id, sequence and data.
    if len(icmp) < 8 or icmp[0] != 8 or os.path.exists(down_file):
        continue
    icmp[0] = 0
    icmp[2:4] = b"\0\0"
    icmp[2:4] = checksum(bytes(icmp)).to_bytes(2, "big")
    threading.Timer(delay, sock.sendto, (bytes(icmp), (source, 0))).start()
