"""Stand-in for the TMDB API (https://api.themoviedb.org/3/, not reachable here), answered from
tmdb_data.json under /3/:

  search/tv?query=    TV shows whose name or original name contains the query (any case)
  tv/{id}/credits     cast and crew
  tv/{id}/images      logos (file_path), no backdrops or posters
  movie/{id}/images   logos

and TMDB's image server (https://image.tmdb.org/t/p/..., not reachable here): /t/p/{size}/{file} answers a
solid-colour PNG.

The api_key parameter is accepted and ignored. An unknown id gets TMDB's 404 body.
"""

import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

from panel import solid_png

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "tmdb_data.json")
NOT_FOUND = {"success": False, "status_code": 34,
             "status_message": "The resource you requested could not be found."}


class Tmdb:
    def __init__(self, data):
        self.tv = {show["id"]: show for show in data["tv"]}
        self.movies = {movie["id"]: movie for movie in data["movies"]}

    def answer(self, path, query):
        parts = path.strip("/").split("/")
        if parts[:1] != ["3"]:
            return None
        parts = parts[1:]
        if parts == ["search", "tv"]:
            text = query.get("query", "").strip().lower()
            results = [{"id": s["id"], "name": s["name"], "original_name": s["original_name"],
                        "first_air_date": s["first_air_date"], "overview": s["overview"]}
                       for s in self.tv.values()
                       if text and (text in s["name"].lower() or text in s["original_name"].lower())]
            return {"page": 1, "results": results, "total_pages": 1, "total_results": len(results)}
        if len(parts) == 3 and parts[0] in ("tv", "movie") and parts[1].isdigit():
            item = (self.tv if parts[0] == "tv" else self.movies).get(int(parts[1]))
            if item is None:
                return None
            if parts[2] == "images":
                return {"id": item["id"], "backdrops": [], "logos": item["logos"], "posters": []}
            if parts[2] == "credits" and parts[0] == "tv":
                return {"id": item["id"], "cast": item["cast"], "crew": item["crew"]}
        return None


class TmdbHandler(BaseHTTPRequestHandler):
    tmdb = None
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def do_GET(self):
        url = urlparse(self.path)
        if url.path.startswith("/t/p/"):
            body = solid_png(url.path, 300, 100)
            self.send_response(200)
            self.send_header("Content-Type", "image/png")
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)
            return
        answer = self.tmdb.answer(url.path, {k: v[0] for k, v in parse_qs(url.query).items()})
        body = json.dumps(answer if answer is not None else NOT_FOUND).encode("utf-8")
        self.send_response(200 if answer is not None else 404)
        self.send_header("Content-Type", "application/json;charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def make_server(host, port, data_file=DATA_FILE):
    with open(data_file, encoding="utf-8") as f:
        handler = type("BoundTmdbHandler", (TmdbHandler,), {"tmdb": Tmdb(json.load(f))})
    return ThreadingHTTPServer((host, port), handler)
