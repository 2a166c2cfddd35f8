# Stand-in for the ad, sprinkle and log servers, which are not here: it answers from the files
# beside it on 127.0.0.1:8765, DataCenter.serverUrl's default. Start: python3 stubs/server/server.py
#   GET /ad/config                      ad_config.json
#   GET /sprinkle?landscape=0|1&packages=a,b   sprinkle.json less the ads of the listed packages
#   GET /img/NAME                       the image NAME
#   POST /log                           prints the posted line
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
ADDRESS = ("127.0.0.1", 8765)


def read(name):
    with open(os.path.join(HERE, name), "rb") as f:
        return f.read()


class Handler(BaseHTTPRequestHandler):
    def answer(self, body, kind="application/json"):
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        name = url.path[len("/img/"):]
        if url.path == "/ad/config":
            self.answer(read("ad_config.json"))
        elif url.path == "/sprinkle":
            installed = parse_qs(url.query).get("packages", [""])[0].split(",")
            body = json.loads(read("sprinkle.json").decode().replace("<server>", "http://%s:%d" % ADDRESS))
            for kind, ads in body["data"].items():
                body["data"][kind] = [ad for ad in ads if ad["package_name"] not in installed]
            self.answer(json.dumps(body).encode())
        elif url.path.startswith("/img/") and name.endswith(".png") and "/" not in name and os.path.isfile(os.path.join(HERE, name)):
            self.answer(read(name), "image/png")
        else:
            self.send_error(404)

    def do_POST(self):
        if self.path != "/log":
            return self.send_error(404)
        print("log:", self.rfile.read(int(self.headers["Content-Length"])).decode().strip(), flush=True)
        self.answer(b"{}")

    def log_message(self, *args):
        pass


ThreadingHTTPServer.allow_reuse_address = True
ThreadingHTTPServer(ADDRESS, Handler).serve_forever()
