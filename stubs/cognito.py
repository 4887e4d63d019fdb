#!/usr/bin/env python3
"""Stand-in for Amazon Cognito Identity (cognito-identity.us-east-1.amazonaws.com), a plain sign-in service.

It answers the two calls S3Util makes, as the AWS SDK sends them (POST /, AWS JSON 1.1,
X-Amz-Target: AWSCognitoIdentityService.<call>):
  GetId                      makes a new identity id in the pool it is given and keeps it;
  GetCredentialsForIdentity  gives new temporary credentials for an identity it has made
                             (ResourceNotFoundException for any other id).
Nothing is checked beyond that: no signatures, every pool id is taken.

Start: python3 stubs/cognito.py [port [address [certfile]]]
  default 443 on 127.0.0.1; with certfile (PEM holding key and certificate) it serves HTTPS.
"""
import json
import secrets
import ssl
import sys
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

identities = {}  # identity id -> pool id
lock = threading.Lock()


def get_id(req):
    identity = "us-east-1:" + str(uuid.uuid4())
    with lock:
        identities[identity] = req.get("IdentityPoolId")
    return 200, {"IdentityId": identity}


def get_credentials(req):
    identity = req.get("IdentityId")
    with lock:
        known = identity in identities
    if not known:
        return 400, {"__type": "ResourceNotFoundException", "message": "Identity '%s' not found." % identity}
    return 200, {"IdentityId": identity, "Credentials": {
        "AccessKeyId": "ASIA" + secrets.token_hex(8).upper(),
        "SecretKey": secrets.token_urlsafe(30),
        "SessionToken": secrets.token_urlsafe(60),
        "Expiration": int(time.time()) + 3600}}


CALLS = {"GetId": get_id, "GetCredentialsForIdentity": get_credentials}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_POST(self):
        req = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        call = CALLS.get(self.headers.get("X-Amz-Target", "").rpartition(".")[2])
        if call:
            status, data = call(req)
        else:
            status, data = 400, {"__type": "UnknownOperationException", "message": "unknown operation"}
        body = json.dumps(data).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/x-amz-json-1.1")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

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
