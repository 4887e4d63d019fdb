#!/usr/bin/env python3
"""Stand-in for the usage-info receiver that RTI_Events posts to (http://127.0.0.1:19090/usageinfo/...).

It keeps every event it is sent: POST /usageinfo/<event type> with a JSON body is recorded
(path and parsed body) and answered 200; a body that is not JSON is refused with 400.
GET /usageinfo lists the recorded events, oldest first, as a JSON array of {"path", "body"};
DELETE /usageinfo forgets them.

Start: python3 stubs/usage-info.py [port]   (default 19090, listens on 127.0.0.1 only)
"""
import json
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PREFIX = "/usageinfo"
events = []
lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, data=None):
        body = b"" if data is None else json.dumps(data).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if not self.path.startswith(PREFIX + "/"):
            return self.answer(404, {"error": "unknown path " + self.path})
        try:
            body = json.loads(raw.decode("utf-8"))
        except ValueError as e:
            return self.answer(400, {"error": "body is not JSON: " + str(e)})
        with lock:
            events.append({"path": self.path, "body": body})
        self.answer(200)

    def do_GET(self):
        if self.path.rstrip("/") != PREFIX:
            return self.answer(404, {"error": "unknown path " + self.path})
        with lock:
            self.answer(200, list(events))

    def do_DELETE(self):
        if self.path.rstrip("/") != PREFIX:
            return self.answer(404, {"error": "unknown path " + self.path})
        with lock:
            events.clear()
        self.answer(200)

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 19090
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
