"""Stand-in for the TV panel a user logs in to (not reachable here): it replaces both the
Xtream-codes server (`player_api.php`, `xmltv.php`) and the OneStream API (`play/b2c/v1/...`).

Everything is answered from panel_data.json: accounts, categories, live channels, movies and
series with their seasons and episodes. Xtream requests carry `username` and `password`
(a wrong pair gets `{"user_info":{"auth":0}}`); OneStream requests carry
`Authorization: Bearer <token>` or `?token=` (a wrong token gets HTTP 401). Stream and episode
URLs point back at this panel; `/images/<name>.png` answers a solid-colour PNG. Media paths
answer a short placeholder body, not playable video.
"""

import datetime
import hashlib
import json
import os
import struct
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse
from xml.sax.saxutils import escape

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "panel_data.json")
ONESTREAM_PREFIX = "/play/b2c/v1/"


def solid_png(name, width, height):
    """A PNG of one colour, the colour taken from the name."""
    r, g, b = hashlib.md5(name.encode()).digest()[:3]
    r, g, b = 40 + r // 2, 40 + g // 2, 40 + b // 2
    raw = b"".join(b"\x00" + bytes((r, g, b)) * width for _ in range(height))

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def iso_date(timestamp):
    """OneStream date-time text, e.g. 2024-01-01T00:00:00.000Z."""
    return datetime.datetime.fromtimestamp(int(timestamp), datetime.timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.000Z")


def duration_text(seconds):
    return "%02d:%02d:%02d" % (seconds // 3600, seconds % 3600 // 60, seconds % 60)


class Panel:
    def __init__(self, data):
        self.data = data

    # ---- accounts
    def account_by_login(self, username, password):
        for account in self.data["accounts"]:
            if account["username"] == username and account["password"] == password:
                return account
        return None

    def account_by_token(self, token):
        for account in self.data["accounts"]:
            if token and account.get("token") == token:
                return account
        return None

    def items(self, account, section, key, category_id=None):
        if section not in account["sections"]:
            return []
        return [item for item in self.data[key] if not category_id or item["category_id"] == category_id]

    def find(self, account, section, key, item_id):
        for item in self.items(account, section, key):
            if item["id"] == str(item_id):
                return item
        return None

    # ---- Xtream codes
    @staticmethod
    def categories(items):
        return [{"category_id": c["id"], "category_name": c["name"], "parent_id": 0} for c in items]

    def xtream(self, account, query, base):
        action = query.get("action", "")
        category_id = query.get("category_id")
        user, pwd = account["username"], account["password"]
        if action == "get_live_categories":
            return self.categories(self.items(account, "live", "live_categories"))
        if action == "get_vod_categories":
            return self.categories(self.items(account, "movies", "vod_categories"))
        if action == "get_series_categories":
            return self.categories(self.items(account, "series", "series_categories"))
        if action == "get_live_streams":
            return [{"num": s["num"], "name": s["name"], "stream_type": "live", "stream_id": int(s["id"]),
                     "stream_icon": "%s/images/live_%s.png" % (base, s["id"]), "epg_channel_id": s["epg_channel_id"],
                     "added": s["added"], "category_id": s["category_id"], "custom_sid": "", "tv_archive": 0,
                     "direct_source": "", "tv_archive_duration": 0}
                    for s in self.items(account, "live", "live_streams", category_id)]
        if action == "get_vod_streams":
            return [{"num": m["num"], "name": m["name"], "stream_type": "movie", "stream_id": int(m["id"]),
                     "stream_icon": "%s/images/movie_%s.png" % (base, m["id"]), "rating": m["rating"],
                     "rating_5based": round(float(m["rating"]) / 2, 1), "added": m["added"],
                     "category_id": m["category_id"], "container_extension": m["ext"], "custom_sid": "",
                     "direct_source": ""}
                    for m in self.items(account, "movies", "vod_streams", category_id)]
        if action == "get_series":
            return [dict(self.series_summary(s, base), num=s["num"], series_id=int(s["id"]),
                         tmdb="" if s["tmdb_id"] is None else str(s["tmdb_id"]))
                    for s in self.items(account, "series", "series", category_id)]
        if action == "get_vod_info":
            movie = self.find(account, "movies", "vod_streams", query.get("vod_id", ""))
            if movie is None:
                return []
            return {
                "info": dict(self.movie_info(movie, base), tmdb_id=str(movie["tmdb_id"]),
                             releasedate=movie["release_date"], duration=duration_text(movie["duration_secs"])),
                "movie_data": {"stream_id": int(movie["id"]), "name": movie["name"], "added": movie["added"],
                               "category_id": movie["category_id"], "container_extension": movie["ext"],
                               "custom_sid": "", "direct_source": ""},
            }
        if action == "get_series_info":
            series = self.find(account, "series", "series", query.get("series_id", ""))
            if series is None:
                return []
            return {
                "seasons": self.seasons(series, base),
                "info": dict(self.series_summary(series, base),
                             tmdb="" if series["tmdb_id"] is None else str(series["tmdb_id"])),
                "episodes": {str(season["season_number"]): [
                    dict(self.episode(season, e, base), added=e["added"],
                         direct_source="%s/series/%s/%s/%s.%s" % (base, user, pwd, e["id"], e["ext"]))
                    for e in season["episodes"]] for season in series["seasons"]},
            }
        return None

    # ---- shared pieces of movie and series answers
    @staticmethod
    def movie_info(movie, base):
        return {"name": movie["name"], "movie_image": "%s/images/movie_%s.png" % (base, movie["id"]),
                "cover_big": "%s/images/movie_%s.png" % (base, movie["id"]),
                "backdrop_path": ["%s/images/movie_%s_backdrop.png" % (base, movie["id"])],
                "youtube_trailer": movie["youtube_trailer"], "director": movie["director"], "cast": movie["cast"],
                "plot": movie["plot"], "genre": movie["genre"], "rating": movie["rating"],
                "duration_secs": movie["duration_secs"],
                "video": {"width": movie["width"], "coded_width": movie["width"]},
                "audio": {"channel_layout": movie["channel_layout"]}}

    @staticmethod
    def series_summary(series, base):
        return {"name": series["name"], "cover": "%s/images/series_%s.png" % (base, series["id"]),
                "plot": series["plot"], "cast": series["cast"], "director": series["director"],
                "genre": series["genre"], "releaseDate": series["release_date"],
                "last_modified": series["last_modified"], "rating": series["rating"],
                "backdrop_path": ["%s/images/series_%s_backdrop%d.png" % (base, series["id"], i + 1)
                                  for i in range(series["backdrops"])],
                "youtube_trailer": series["youtube_trailer"], "episode_run_time": series["episode_run_time"],
                "category_id": series["category_id"]}

    @staticmethod
    def seasons(series, base):
        return [{"air_date": s["air_date"], "episode_count": len(s["episodes"]),
                 "id": int(series["id"]) * 100 + s["season_number"], "name": s["name"], "overview": s["overview"],
                 "season_number": s["season_number"],
                 "cover": "%s/images/series_%s_season%d.png" % (base, series["id"], s["season_number"]),
                 "cover_big": "%s/images/series_%s_season%d.png" % (base, series["id"], s["season_number"])}
                for s in series["seasons"]]

    @staticmethod
    def episode(season, e, base):
        return {"id": e["id"], "episode_num": e["episode_num"], "title": e["title"], "container_extension": e["ext"],
                "custom_sid": "", "season": season["season_number"],
                "info": {"movie_image": "%s/images/episode_%s.png" % (base, e["id"]), "plot": e["plot"],
                         "duration_secs": e["duration_secs"], "duration": duration_text(e["duration_secs"]),
                         "video": {"width": e["width"]}, "audio": {"channel_layout": e["channel_layout"]},
                         "rating": e["rating"]}}

    # ---- OneStream
    def onestream(self, account, path, query, base):
        token = account["token"]
        category_id = query.get("category_id")
        media = "%s/play/b2c/v1/media/%%s/%%s.%%s?token=%s" % (base, token)
        if path == "live-categories":
            return {"data": [{"id": c["id"], "name": c["name"]} for c in self.items(account, "live", "live_categories")]}
        if path == "vod-categories":
            return {"data": [{"id": c["id"], "name": c["name"]} for c in self.items(account, "movies", "vod_categories")]}
        if path == "series-categories":
            return {"data": [{"id": c["id"], "name": c["name"]} for c in self.items(account, "series", "series_categories")]}
        if path == "live-streams":
            return {"data": [{"stream_id": s["id"], "num": s["num"], "name": s["name"], "category_id": s["category_id"],
                              "stream_icon": "%s/images/live_%s.png" % (base, s["id"]),
                              "epg_channel_id": s["epg_channel_id"], "url": media % ("live", s["id"], "ts"),
                              "added": iso_date(s["added"])}
                             for s in self.items(account, "live", "live_streams", category_id)]}
        if path == "vod-streams":
            return {"data": [{"stream_id": m["id"], "num": m["num"], "name": m["name"], "category_id": m["category_id"],
                              "links": {m["ext"]: media % ("movie", m["id"], m["ext"])},
                              "movie_image": "%s/images/movie_%s.png" % (base, m["id"]),
                              "tmdb_id": m["tmdb_id"], "is_adult": m["is_adult"], "rating": m["rating"],
                              "genre": m["genre"], "added": iso_date(m["added"])}
                             for m in self.items(account, "movies", "vod_streams", category_id)]}
        if path == "series":
            return {"data": [self.series_onestream(s, base)
                             for s in self.items(account, "series", "series", category_id)]}
        if path.startswith("vod-info/"):
            movie = self.find(account, "movies", "vod_streams", path[len("vod-info/"):])
            if movie is None:
                return None
            info = dict(self.movie_info(movie, base), tmdb_id=movie["tmdb_id"], release_date=movie["release_date"],
                        is_adult=movie["is_adult"], categories=[movie["category_id"]])
            info["backdrop"] = info["backdrop_path"][0]
            return {"info": info, "vod": {"stream_id": movie["id"], "name": movie["name"],
                                          "links": {movie["ext"]: media % ("movie", movie["id"], movie["ext"])}}}
        if path.startswith("series-info/"):
            series = self.find(account, "series", "series", path[len("series-info/"):])
            if series is None:
                return None
            return {
                "info": self.series_onestream(series, base),
                "seasons": self.seasons(series, base),
                "episodes": {str(season["season_number"]): [
                    dict(self.episode(season, e, base), added=iso_date(e["added"]),
                         links={e["ext"]: media % ("series", e["id"], e["ext"])})
                    for e in season["episodes"]] for season in series["seasons"]},
            }
        return None

    def series_onestream(self, series, base):
        summary = self.series_summary(series, base)
        summary["release_date"] = summary.pop("releaseDate")
        summary.update(series_id=series["id"], num=series["num"])
        if series["tmdb_id"] is not None:
            summary["tmdb_id"] = series["tmdb_id"]
        return summary

    # ---- XMLTV guide built from the channels' programme titles, one hour each from this hour on
    def xmltv(self, account):
        start = int(time.time()) // 3600 * 3600
        parts = ['<?xml version="1.0" encoding="UTF-8"?>', '<tv generator-info-name="stub-panel">']
        streams = self.items(account, "live", "live_streams")
        for s in streams:
            parts.append('  <channel id="%s"><display-name>%s</display-name></channel>'
                         % (escape(s["epg_channel_id"]), escape(s["name"])))
        for s in streams:
            for i, title in enumerate(s["programmes"]):
                begin = time.strftime("%Y%m%d%H%M%S +0000", time.gmtime(start + i * 3600))
                end = time.strftime("%Y%m%d%H%M%S +0000", time.gmtime(start + (i + 1) * 3600))
                parts.append('  <programme start="%s" stop="%s" channel="%s"><title>%s</title></programme>'
                             % (begin, end, escape(s["epg_channel_id"]), escape(title)))
        parts.append("</tv>")
        return "\n".join(parts) + "\n"


class PanelHandler(BaseHTTPRequestHandler):
    panel = None
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def send(self, status, body, content_type="application/json"):
        if not isinstance(body, bytes):
            body = (json.dumps(body) if content_type == "application/json" else body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        base = "http://%s" % (self.headers.get("Host") or "%s:%d" % self.server.server_address[:2])
        path = url.path
        panel = self.panel

        if path.startswith("/images/") and path.endswith(".png"):
            name = path[len("/images/"):-4]
            size = (320, 180) if ("backdrop" in name or name.startswith("episode_")) else (200, 300)
            return self.send(200, solid_png(name, *size), "image/png")

        if path in ("/player_api.php", "/xmltv.php"):
            account = panel.account_by_login(query.get("username", ""), query.get("password", ""))
            if account is None:
                if path == "/player_api.php":
                    return self.send(200, {"user_info": {"auth": 0}})
                return self.send(401, {"user_info": {"auth": 0}})
            if path == "/xmltv.php":
                return self.send(200, panel.xmltv(account), "application/xml")
            answer = panel.xtream(account, query, base)
            if answer is None:
                return self.send(400, {"error": "unknown action"})
            return self.send(200, answer)

        parts = path.strip("/").split("/")
        if len(parts) == 4 and parts[0] in ("live", "movie", "series"):
            if panel.account_by_login(parts[1], parts[2]) is None:
                return self.send(401, {"user_info": {"auth": 0}})
            return self.send(200, ("stand-in %s stream %s\n" % (parts[0], parts[3])).encode(), "application/octet-stream")

        if path.startswith(ONESTREAM_PREFIX):
            auth = self.headers.get("Authorization", "")
            token = auth[len("Bearer "):] if auth.startswith("Bearer ") else query.get("token", "")
            account = panel.account_by_token(token)
            if account is None:
                return self.send(401, {"status": False, "message": "Unauthorized"})
            sub = path[len(ONESTREAM_PREFIX):]
            if sub == "xml-epg":
                return self.send(200, panel.xmltv(account), "application/xml")
            if sub.startswith("media/"):
                return self.send(200, ("stand-in %s\n" % sub).encode(), "application/octet-stream")
            answer = panel.onestream(account, sub, query, base)
            if answer is None:
                return self.send(404, {"status": False, "message": "Not found"})
            return self.send(200, answer)

        return self.send(404, {"error": "not found"})


def make_server(host, port, data_file=DATA_FILE):
    with open(data_file, encoding="utf-8") as f:
        handler = type("BoundPanelHandler", (PanelHandler,), {"panel": Panel(json.load(f))})
    return ThreadingHTTPServer((host, port), handler)
