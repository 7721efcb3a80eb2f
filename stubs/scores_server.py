#!/usr/bin/env python3
"""Stand-in for the scores server that the app reads (retrofit/ApiServices.kt).

It answers the app's three requests from a JSON data file of matches, read anew on every request so
that an edited score shows on the app's next poll, and serves any other path as a file from stubs/
(the flags). Usage: python3 stubs/scores_server.py [PORT] [DATA_FILE], 8080 and stubs/matches.json
by default; it binds 127.0.0.1.
"""
import json
import os
import sys
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = sys.argv[2] if len(sys.argv) > 2 else os.path.join(HERE, "matches.json")
LIST_FIELDS = ("id", "teamA", "teamB", "teamAflag", "teamBflag")
UPDATE_FIELDS = ("teamAscore", "teamBscore", "over", "matchStatus",
                 "currentPlayer1", "currentPlayer2", "currentBowler")


def answer(query):
    """The body for one request's query parameters."""
    try:
        with open(DATA, encoding="utf-8") as f:
            matches = json.load(f)
    except (OSError, ValueError) as e:
        return {"error": 1, "error_message": f"cannot read the matches: {e}"}
    if "get_live_matches" in query:
        return {"error": 0, "error_message": "",
                "macthes": [{k: m[k] for k in LIST_FIELDS} for m in matches]}
    match = next((m for m in matches if [str(m["id"])] == query.get("id")), None)
    if match is None:
        return {"error": 1, "error_message": f"no match with id {query.get('id', [''])[0]}"}
    if "get_live_score" in query:
        return {"error": 0, "error_message": "",
                "data": {k: v for k, v in match.items() if k != "id"}}
    if "get_live_score_update" in query:
        return dict({"error": 0, "error_message": ""}, **{k: match[k] for k in UPDATE_FIELDS})
    return {"error": 1, "error_message": "unknown request"}


class Handler(SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=HERE, **kwargs)

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != "/":
            return super().do_GET()
        body = json.dumps(answer(parse_qs(url.query))).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print(f"scores server stand-in on http://127.0.0.1:{port}/ with {DATA}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
