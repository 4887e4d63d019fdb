#!/usr/bin/env python3
"""Stand-in for Amazon S3 (s3.amazonaws.com and <bucket>.s3.amazonaws.com), for the calls S3Util makes.

It keeps objects in memory, per bucket and key, and answers from them as the AWS SDK expects:
  PUT     stores the body, its Content-Type and x-amz-meta-* headers; answers the ETag (MD5);
  GET     the object, or with "Range: bytes=first-last" that part (206);
  HEAD    the object's length, ETag and metadata; on the bucket itself, its region (us-east-1);
  DELETE  forgets the object (204).
A multipart upload (the SDK's TransferManager sends a file above 16 MB so) is kept whole once complete:
  POST ?uploads               starts one (its Content-Type and x-amz-meta-* headers are the object's);
  GET ?uploadId               lists the parts sent so far, after part-number-marker;
  PUT ?partNumber=n&uploadId  stores part n, answers its ETag;
  POST ?uploadId              joins the parts its body lists, in that order, into the object, as one PUT
                              would store it (400 InvalidPart for a part not sent or of another ETag);
  DELETE ?uploadId            forgets the upload and its parts (204).
An unknown upload id gives 404 NoSuchUpload.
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
import uuid
import xml.etree.ElementTree as ElementTree
from email.utils import formatdate
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit
from xml.sax.saxutils import escape

objects = {}  # (bucket, key) -> {"body", "etag", "modified", "headers"}
uploads = {}  # upload id -> {"headers", "parts": {number: body}}
lock = threading.Lock()


def md5_etag(body):
    return '"%s"' % hashlib.md5(body).hexdigest()


def elements(fields):
    """XML of (name, value) pairs; a value that is a list holds elements in turn."""
    return "".join("<%s>%s</%s>" % (n, elements(v) if isinstance(v, list) else escape(str(v)), n) for n, v in fields)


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

    def xml(self, status, root, fields, send_body=True):
        body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + elements([(root, fields)])).encode("utf-8")
        self.answer(status, [("Content-Type", "application/xml")], body, send_body)

    def error(self, status, code, send_body=True):
        self.xml(status, "Error", [("Code", code), ("Message", code)], send_body)

    def read_request(self):
        """The body, the query and the headers an object keeps (Content-Type, x-amz-meta-*)."""
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        kept = [(n, v) for n, v in self.headers.items()
                if n.lower() == "content-type" or n.lower().startswith("x-amz-meta-")]
        return body, self.query(), kept

    def query(self):
        return parse_qs(urlsplit(self.path).query, keep_blank_values=True)

    def store(self, target, body, etag, headers):
        with lock:
            objects[target] = {"body": body, "etag": etag, "modified": formatdate(usegmt=True), "headers": headers}

    def do_PUT(self):
        body, query, headers = self.read_request()
        etag = md5_etag(body)
        if "uploadId" in query:
            with lock:
                upload = uploads.get(query["uploadId"][0])
                if upload:
                    upload["parts"][int(query["partNumber"][0])] = body
            return self.answer(200, [("ETag", etag)]) if upload else self.error(404, "NoSuchUpload")
        self.store(self.target(), body, etag, headers)
        self.answer(200, [("ETag", etag)])

    def do_POST(self):
        body, query, headers = self.read_request()
        bucket, key = self.target()
        if "uploads" in query:
            upload_id = uuid.uuid4().hex
            with lock:
                uploads[upload_id] = {"headers": headers, "parts": {}}
            return self.xml(200, "InitiateMultipartUploadResult",
                            [("Bucket", bucket), ("Key", key), ("UploadId", upload_id)])
        upload_id = query.get("uploadId", [""])[0]
        listed = [e.text for e in ElementTree.fromstring(body).iter() if e.tag in ("PartNumber", "ETag")]
        etags = ['"%s"' % t.strip('"') for t in listed[1::2]]  # the SDK sends them unquoted
        with lock:
            upload = uploads.get(upload_id)
            parts = [upload["parts"].get(int(n)) for n in listed[0::2]] if upload else [None]
            complete = None not in parts and [md5_etag(p) for p in parts] == etags
            if complete:
                del uploads[upload_id]
        if not upload:
            return self.error(404, "NoSuchUpload")
        if not complete:
            return self.error(400, "InvalidPart")
        etag = '"%s-%d"' % (hashlib.md5(b"".join(hashlib.md5(p).digest() for p in parts)).hexdigest(), len(parts))
        self.store((bucket, key), b"".join(parts), etag, upload["headers"])
        self.xml(200, "CompleteMultipartUploadResult", [("Bucket", bucket), ("Key", key), ("ETag", etag)])

    def do_GET(self, send_body=True):
        bucket, key = self.target()
        query = self.query()
        if "uploadId" in query:  # the parts of a multipart upload after part-number-marker
            marker = int(query.get("part-number-marker", ["0"])[0])
            with lock:
                upload = uploads.get(query["uploadId"][0])
                parts = sorted((n, p) for n, p in upload["parts"].items() if n > marker) if upload else []
            if not upload:
                return self.error(404, "NoSuchUpload", send_body)
            listing = [("Bucket", bucket), ("Key", key), ("UploadId", query["uploadId"][0]), ("IsTruncated", "false")]
            listing += [("Part", [("PartNumber", n), ("ETag", md5_etag(p)), ("Size", len(p))]) for n, p in parts]
            return self.xml(200, "ListPartsResult", listing, send_body)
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
        upload_id = self.query().get("uploadId")
        with lock:
            found = uploads.pop(upload_id[0], None) if upload_id else objects.pop(self.target(), True)
        self.answer(204) if found else self.error(404, "NoSuchUpload")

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
