#!/usr/bin/env python3
# Stand-in for the outside servers the app calls: the speedtest.net server
# list with its download and upload, checkip.amazonaws.com, ipapi.co, api.npoint.io and the
# notification images. Listens on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS, certificate made
# by stubs/start.sh); the names reach it through stubs/run/hosts. An empty file
# stubs/run/down/<name> makes that endpoint answer 503 (servers, checkip, ipapi, npoint).
# Run by stubs/start.sh: python3 stub_server.py <stubs dir>
import json
import os
import re
import ssl
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

STUBS = os.path.abspath(sys.argv[1])
RUN = os.path.join(STUBS, "run")
RANDOM = os.urandom(1 << 20)
# Byte sizes of speedtest.net's random<N>x<N>.jpg files; other sizes are scaled from N*N.
SIZES = {350: 245388, 500: 505544, 750: 1118012, 1000: 1986284, 1500: 4468241, 2000: 7907740,
         2500: 12407926, 3000: 17816816, 3500: 24262167, 4000: 31625365}
IPAPI_FIELDS = ["ip", "org", "country_code", "region", "city", "currency", "languages"]


def png(size, rgb):
    """A solid-colour RGB PNG."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\0" + bytes(rgb) * size for _ in range(size))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


PNG = png(64, (33, 150, 243))


def table(name):
    """Rows of a tab-separated table in stubs/, read on each request so edits apply at once."""
    with open(os.path.join(STUBS, name)) as f:
        return [line.rstrip("\n").split("\t") for line in f if line.strip() and not line.startswith("#")]


class Handler(BaseHTTPRequestHandler):
    # HTTP/1.1 keeps connections open, as the upload workers ask with Keep-Alive.
    protocol_version = "HTTP/1.1"

    def send(self, code, body, kind="text/plain"):
        data = body.encode() if isinstance(body, str) else body
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def down(self, name):
        if not os.path.exists(os.path.join(RUN, "down", name)):
            return False
        self.send(503, "Service Unavailable")
        return True

    def do_GET(self):
        # The whole body is read first, so a kept-alive connection stays in step whatever is answered.
        self.data = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        host = (self.headers.get("Host") or "").split(":")[0].lower()
        # Python collapses a leading "//" (ipapi.co//ip/ for the caller's own address) to "/".
        path = "/" + self.path.split("?")[0].lstrip("/")
        caller = self.client_address[0]
        if host == "checkip.amazonaws.com":
            self.down("checkip") or self.send(200, caller + "\n")
        elif host == "ipapi.co":
            self.down("ipapi") or self.ipapi(path, caller)
        elif host == "api.npoint.io":
            self.down("npoint") or self.npoint(path)
        elif path.startswith("/api/js/servers"):
            self.down("servers") or self.servers()
        elif m := re.fullmatch(r".*/random(\d+)x\1\.jpg", path):
            self.download(int(m.group(1)))
        elif path.endswith("/upload.php"):
            self.send(200, "size=%d" % len(self.data))
        elif path.startswith("/img/") and path.endswith(".png"):
            self.send(200, PNG, "image/png")
        else:
            self.send(404, "Not found")

    do_POST = do_PUT = do_GET

    def servers(self):
        entries = [{"url": "http://www.speedtest.net:80/speedtest/upload.php", "lat": r[5], "lon": r[6],
                    "distance": int(r[7]), "name": r[1], "country": r[2], "cc": r[3], "sponsor": r[4],
                    "id": r[0], "host": "www.speedtest.net:80"} for r in table("servers.tsv")]
        self.send(200, json.dumps(entries), "application/json")

    def download(self, n):
        size = SIZES.get(n, round(n * n * 1.9766))
        self.send_response(200)
        self.send_header("Content-Type", "image/jpeg")
        self.send_header("Content-Length", str(size))
        self.end_headers()
        view = memoryview(RANDOM)
        while size > 0:
            self.wfile.write(view[:min(size, len(RANDOM))])
            size -= len(RANDOM)

    def ipapi(self, path, caller):
        """https://ipapi.co/<ip>/<field>/; with no ip, the caller's own address."""
        m = re.fullmatch(r"/(?:([^/]+)/)?([a-z_]+)/?", path)
        if m and m.group(2) in IPAPI_FIELDS:
            ip = m.group(1) or caller
            for row in table("ipapi.tsv"):
                if row[0] == ip:
                    return self.send(200, row[IPAPI_FIELDS.index(m.group(2))])
        self.send(404, "Undefined")

    def npoint(self, path):
        """A JSON bin per id, kept as stubs/run/npoint/<id>: GET the last stored body, PUT or POST to store."""
        m = re.fullmatch(r"/([A-Za-z0-9_-]+)/?", path)
        if not m:
            return self.send(404, "Not found")
        bin_file = os.path.join(RUN, "npoint", m.group(1))
        if self.command in ("PUT", "POST"):
            os.makedirs(os.path.dirname(bin_file), exist_ok=True)
            with open(bin_file, "wb") as f:
                f.write(self.data)
            self.send(200, self.data, "application/json")
        elif os.path.exists(bin_file):
            with open(bin_file, "rb") as f:
                self.send(200, f.read(), "application/json")
        else:
            self.send(404, '{"message":"Not found"}', "application/json")

    def log_message(self, fmt, *args):
        print(getattr(self, "headers", {}).get("Host"), self.client_address[0], fmt % args, flush=True)


class Server(ThreadingHTTPServer):
    daemon_threads = True
    request_queue_size = 64

    def handle_error(self, request, client_address):
        # A client that went away (e.g. a download stopped early) is no error.
        if not isinstance(sys.exc_info()[1], (ConnectionError, ssl.SSLError)):
            super().handle_error(request, client_address)


http_server = Server(("127.0.0.1", 80), Handler)
https_server = Server(("127.0.0.1", 443), Handler)
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(os.path.join(RUN, "server.pem"))
# The handshake runs in each connection's own thread, on its first read.
https_server.socket = context.wrap_socket(https_server.socket, server_side=True, do_handshake_on_connect=False)
threading.Thread(target=https_server.serve_forever, daemon=True).start()
print("stand-in server listening on 127.0.0.1:80 and :443", flush=True)
http_server.serve_forever()
