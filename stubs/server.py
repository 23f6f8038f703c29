#!/usr/bin/env python3
"""Stand-in for the news portal's web service, which can't be had here.

A small HTTP server (standard library only) that answers the app's requests from the data files
in stubs/data, computing each answer from the request. stubs/hosts points the app's hosts at it.

    python3 stubs/server.py [--port 80] [--advert 1]

--advert is the status the advert endpoint answers: "2" picks the Facebook banner, anything else
the Google one.
"""
import argparse
import datetime
import json
import os
import re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
API = "/web_services/index.php/index/"


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


MENU = load("menu.json")
NEWS = load("articles.json")
HOROSCOPE = load("horoscope.json")
# Newest first: a higher id is a newer article.
ARTICLES = sorted(NEWS["articles"], key=lambda a: a["id"], reverse=True)
BY_ID = {a["id"]: a for a in ARTICLES}
ALIASES = {c["alias"] for c in MENU}
SUBCATEGORIES = {s["id"] for c in MENU for s in c["subcategory"]}
with open(os.path.join(DATA, "image.png"), "rb") as f:
    IMAGE = f.read()


class Handler(BaseHTTPRequestHandler):
    advert = "1"

    def image(self, name):
        return "http://%s/images/%s.png" % (self.headers.get("Host", "services.example"), name)

    def item(self, article, **extra):
        out = {"id": article["id"], "title": article["title"],
               "image_name": self.image(article["id"])}
        out.update(extra)
        return out

    def front_page(self, form):
        size = int(form.get("packet_size", "15"))
        start = int(form.get("start", form.get("offset", "0")))
        slides = [self.item(BY_ID[i], type="vest") for i in NEWS["featured"]]
        tile = NEWS["horoscope_tile"]
        slides.append({"id": "horoskop", "title": tile["title"], "type": tile["type"],
                       "image_name": self.image("horoskop")})
        page = [self.item(a, type="vest") for a in ARTICLES[start:start + size]]
        return {"slides": slides, "front_page": page}

    def category(self, form):
        alias = form.get("category")
        if alias not in ALIASES:
            return None
        size = int(form.get("packet_size", "100"))
        return [self.item(a) for a in ARTICLES if a["category"] == alias][:size]

    def subcategory(self, form):
        if form.get("id") not in SUBCATEGORIES:
            return None
        return [self.item(a) for a in ARTICLES if a["subcategory"] == form["id"]]

    def article(self, form):
        article = BY_ID.get(form.get("id"))
        if article is None:
            return None
        gallery = [article["id"]] + article.get("gallery", [])
        return self.item(article, text=article["text"],
                         gallery=[self.image(name) for name in gallery])

    def horoscope(self, form):
        sign = HOROSCOPE.get(form.get("horoscope_sign"))
        if sign is None:
            return None
        today = datetime.date.today()
        monday = today - datetime.timedelta(days=today.weekday())
        return {
            "daily": {"text": sign["daily"], "day": today.isoformat()},
            "weekly": {"text": sign["weekly"], "love": sign["love"], "work": sign["work"],
                       "health": sign["health"], "start_date": monday.isoformat(),
                       "end_date": (monday + datetime.timedelta(days=6)).isoformat()},
            "monthly": {"text": sign["monthly"], "month": today.month, "year": today.year},
            "yearly": {"text": sign["yearly"], "year": str(today.year)},
        }

    def do_POST(self):
        length = int(self.headers.get("Content-Length", "0"))
        body = self.rfile.read(length).decode("utf-8")
        form = {k: v[0] for k, v in parse_qs(body).items()}
        routes = {
            API + "menu": lambda f: MENU,
            API + "index": self.front_page,
            API + "category": self.category,
            API + "subcategory": self.subcategory,
            API + "article": self.article,
            API + "horoscope": self.horoscope,
            "/quiz/advert": lambda f: {"status": self.advert},
        }
        route = routes.get(self.path)
        answer = route(form) if route else None
        if answer is None:
            self.send("404 Not Found".encode(), "text/plain", 404)
        else:
            self.send(json.dumps(answer, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def do_GET(self):
        if re.fullmatch(r"/images/[\w-]+\.png", self.path):
            self.send(IMAGE, "image/png")
        else:
            self.send("404 Not Found".encode(), "text/plain", 404)

    def send(self, body, content_type, status=200):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=80)
    parser.add_argument("--advert", default="1", help='advert status: "2" is Facebook')
    args = parser.parse_args()
    Handler.advert = args.advert
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("serving on 127.0.0.1:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
