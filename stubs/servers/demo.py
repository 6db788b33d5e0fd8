"""Stand-in for the demo-activation server of LoginActivity.DemoThread (https://api.example,
not reachable here). The demo is a trial: /api/autodemo.php refuses every request with
{"success":false,"expired":true,"message":...}. Other paths get 404.
"""

import json
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse

REFUSAL = {"success": False, "expired": True,
           "message": "La demo no esta disponible: el periodo de prueba ha terminado."}


class DemoHandler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def do_GET(self):
        found = urlparse(self.path).path == "/api/autodemo.php"
        body = json.dumps(REFUSAL if found else {"error": "not found"}).encode("utf-8")
        self.send_response(200 if found else 404)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_POST = do_GET


def make_server(host, port):
    return ThreadingHTTPServer((host, port), DemoHandler)
