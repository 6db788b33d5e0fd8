"""Starts the stand-in servers together (python3 stdlib only); they replace servers that are not
reachable here:

  panel  http://HOST:8765   Xtream-codes player_api.php / xmltv.php and the OneStream API (panel.py)
  TMDB   http://HOST:8766/3/ the TMDB API (tmdb.py)
  demo   http://HOST:8767   the demo activation of LoginActivity.DemoThread, always refusing (demo.py)

Usage: python3 stubs/servers/run.py [--host 127.0.0.1]
Prints "ready" once all listen; SIGTERM or SIGINT (Ctrl-C) stops them all.
"""

import argparse
import os
import signal
import sys
import threading

sys.dont_write_bytecode = True
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))

import demo  # noqa: E402
import panel  # noqa: E402
import tmdb  # noqa: E402

PANEL_PORT, TMDB_PORT, DEMO_PORT = 8765, 8766, 8767


def main():
    parser = argparse.ArgumentParser(description="Stand-in panel, TMDB and demo-activation servers")
    parser.add_argument("--host", default="127.0.0.1")
    host = parser.parse_args().host

    servers = [panel.make_server(host, PANEL_PORT), tmdb.make_server(host, TMDB_PORT), demo.make_server(host, DEMO_PORT)]
    stop = threading.Event()
    signal.signal(signal.SIGTERM, lambda *_: stop.set())
    signal.signal(signal.SIGINT, lambda *_: stop.set())
    threads = [threading.Thread(target=s.serve_forever, daemon=True) for s in servers]
    for t in threads:
        t.start()
    print("ready", flush=True)
    while not stop.wait(0.5):
        pass
    for s in servers:
        s.shutdown()
        s.server_close()


if __name__ == "__main__":
    main()
