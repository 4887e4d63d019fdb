#!/usr/bin/env python3
"""Stand-in for Amazon S3 (s3.amazonaws.com and <bucket>.s3.amazonaws.com), for the calls S3Util makes.

It keeps objects in memory, per bucket and key, and answers from them as the AWS SDK expects:
  PUT     stores the body, its Content-Type and x-amz-meta-* headers; answers the ETag (MD5);
  GET     the object, or with "Range: bytes=first-last" that part (206);
  HEAD    the object's length, ETag and metadata; on the bucket itself, its region (us-east-1);
  DELETE  forgets the object (204).
A missing object gives 404 NoSuchKey. The bucket is taken from the host name
(<bucket>.s3...) or else from the first part of the path. Buckets need not be made first;
signatures are not checked.

Start: python3 stubs/s3.py [port [address [certfile]]]
  default 443 on 127.0.0.1; with certfile (PEM holding key and certificate) it serves HTTPS.
"""
import hashlib
import re
import ssl
import sys
import threading
from email.utils import formatdate
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

objects = {}  # (bucket, key) -> {"body", "etag", "modified", "headers"}
lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def target(self):
        path = unquote(urlsplit(self.path).path)
        host = re.match(r"(.+)\.s3[.-]", self.headers.get("Host", "").split(":")[0])
        if host:
            return host.group(1), path[1:]
        bucket, _, key = path[1:].partition("/")
        return bucket, key

    def answer(self, status, headers=(), body=b"", send_body=True):
        self.send_response(status)
        for name, value in headers:
            self.send_header(name, value)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if send_body:
            self.wfile.write(body)

    def error(self, status, code, send_body=True):
        body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>%s</Code><Message>%s</Message></Error>"
                % (code, code)).encode("utf-8")
        self.answer(status, [("Content-Type", "application/xml")], body, send_body)

    def do_PUT(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        etag = '"%s"' % hashlib.md5(body).hexdigest()
        headers = [(n, v) for n, v in self.headers.items()
                   if n.lower() == "content-type" or n.lower().startswith("x-amz-meta-")]
        with lock:
            objects[self.target()] = {"body": body, "etag": etag, "modified": formatdate(usegmt=True),
                                      "headers": headers}
        self.answer(200, [("ETag", etag)])

    def do_GET(self, send_body=True):
        bucket, key = self.target()
        if not key and not send_body:  # the SDK asks for the bucket's region first; every bucket is there
            return self.answer(200, [("x-amz-bucket-region", "us-east-1")], send_body=False)
        with lock:
            obj = objects.get((bucket, key))
        if obj is None:
            return self.error(404, "NoSuchKey", send_body)
        body, status = obj["body"], 200
        headers = obj["headers"] + [("ETag", obj["etag"]), ("Last-Modified", obj["modified"]),
                                    ("Accept-Ranges", "bytes")]
        ranged = re.fullmatch(r"bytes=(\d+)-(\d*)", self.headers.get("Range", ""))
        first, last = (int(ranged.group(1)), int(ranged.group(2) or len(body) - 1)) if ranged else (0, -1)
        if first <= last:  # as S3 does, a range that ends before it starts is ignored
            if first >= len(body):
                return self.error(416, "InvalidRange", send_body)
            last = min(last, len(body) - 1)
            headers.append(("Content-Range", "bytes %d-%d/%d" % (first, last, len(body))))
            body, status = body[first:last + 1], 206
        self.answer(status, headers, body, send_body)

    def do_HEAD(self):
        self.do_GET(send_body=False)

    def do_DELETE(self):
        with lock:
            objects.pop(self.target(), None)
        self.answer(204)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 443
    server = ThreadingHTTPServer((sys.argv[2] if len(sys.argv) > 2 else "127.0.0.1", port), Handler)
    if len(sys.argv) > 3:
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(sys.argv[3])
        server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()
