#!/usr/bin/env python3
"""Stand-in for the Elasticsearch (2.x REST API) server that dalveza.portfolio.util.ElasticSearch
talks to (its `elasticsearch.url` preference, http://localhost:9200 by default).

Start: python3 stubs/elasticsearch.py [port [address]]   (port 9200 and address 127.0.0.1 by default)

Indices, mappings and documents are kept in memory and every answer is computed from them:
create/delete index, put mapping, _bulk (index/create/update/delete), _mget, _search with from/size
or scroll, _search/scroll and clearing a scroll (DELETE with a body), _update, _count,
_cluster/health, _cat/shards and _cat/indices. Queries: match_all, filtered and the server-side
script files the code names:
  filter-assets-by-doc-text-size  keeps documents whose params.kKeyDocText field is longer than
                                  params.maxSize characters;
  truncate-doc-text (update)      cuts that field to params.maxSize characters, and every input of
                                  the params.kKeyAllSuggest completion field longer than that.
One node: primaries are started, replicas stay unassigned (health yellow when an index has them).
Each connection carries one request.
"""
import fnmatch
import json
import sys
import threading
import time
import uuid
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit, unquote

indices = {}   # name -> {"shards": n, "replicas": n, "mappings": {type: mapping}, "docs": {(type, id): doc}}
scrolls = {}   # scroll id -> {"hits": [...], "pos": n, "size": n, "keep": seconds, "expires": time}
lock = threading.Lock()


class EsError(Exception):
    def __init__(self, status, etype, reason, index=None):
        Exception.__init__(self, reason)
        self.status, self.etype, self.reason, self.index = status, etype, reason, index

    def body(self):
        e = {"type": self.etype, "reason": self.reason}
        if self.index:
            e["index"] = self.index
        return {"error": dict(e, root_cause=[e]), "status": self.status}


def missing_index(name):
    return EsError(404, "index_not_found_exception", "no such index", name)


def resolve(expr, must_exist=True):
    """Index names for an expression such as _all, *, a,b or cat_*."""
    if expr in (None, "", "_all", "*"):
        return sorted(indices)
    names = []
    for part in expr.split(","):
        if "*" in part or "?" in part:
            names += [n for n in sorted(indices) if fnmatch.fnmatchcase(n, part) and n not in names]
        elif part in indices:
            names.append(part)
        elif must_exist:
            raise missing_index(part)
    return names


def new_index(name, body=None):
    if name in indices:
        raise EsError(400, "index_already_exists_exception", "already exists", name)
    body = body or {}
    settings = body.get("settings", body)
    settings = settings.get("index", settings)
    indices[name] = {"shards": int(settings.get("number_of_shards", 5)),
                     "replicas": int(settings.get("number_of_replicas", 1)),
                     "mappings": dict(body.get("mappings", {})), "docs": {}}
    return indices[name]


def shard_of(index, doc_id):
    return zlib.crc32(doc_id.encode("utf-8")) % indices[index]["shards"]


def hit(index, key, doc, fields=None, source=None):
    h = {"_index": index, "_type": key[0], "_id": key[1], "_version": doc["_version"]}
    src = doc["_source"]
    if fields is not None:
        h["fields"] = {f: (src[f] if isinstance(src[f], list) else [src[f]]) for f in fields if f in src}
    elif source is not False:
        h["_source"] = {f: src[f] for f in source if f in src} if isinstance(source, list) else src
    return h


def script_filter(spec, src):
    spec = spec.get("script", spec)
    params = spec.get("params", {})
    if spec.get("file") == "filter-assets-by-doc-text-size":
        return len(str(src.get(params["kKeyDocText"], ""))) > int(params["maxSize"])
    raise EsError(400, "query_parsing_exception", "Failed to parse query: unknown script [%s]" % spec.get("file"))


def matches(q, src):
    if not q:
        return True
    (kind, arg), = q.items()
    if kind == "match_all":
        return True
    if kind == "filtered":
        return matches(arg.get("query"), src) and matches(arg.get("filter"), src)
    if kind == "script":
        return script_filter(arg, src)
    raise EsError(400, "query_parsing_exception", "Failed to parse query: no query registered for [%s]" % kind)


def search(index_expr, doc_type, body):
    query = body.get("query")
    found = []
    for name in resolve(index_expr):
        for key, doc in indices[name]["docs"].items():
            if doc_type in (None, "_all", key[0]) and matches(query, doc["_source"]):
                found.append(hit(name, key, doc, body.get("fields"), body.get("_source")))
    for h in found:
        h["_score"] = 1.0
    return found


def shards_info(names):
    total = sum(indices[n]["shards"] for n in names)
    return {"total": total, "successful": total, "failed": 0}


def page(hits, start, size, names, scroll_id=None):
    r = {"took": 1, "timed_out": False, "_shards": shards_info(names),
         "hits": {"total": len(hits), "max_score": 1.0 if hits else None, "hits": hits[start:start + size]}}
    if scroll_id:
        r = dict({"_scroll_id": scroll_id}, **r)
    return r


def seconds(t):
    for unit, mult in (("ms", 0.001), ("s", 1), ("m", 60), ("h", 3600), ("d", 86400)):
        if t.endswith(unit) and t[:-len(unit)].isdigit():
            return int(t[:-len(unit)]) * mult
    raise EsError(400, "parse_exception", "failed to parse setting [scroll] with value [%s]" % t)


def live_scroll(sid):
    now = time.time()
    for k in [k for k, s in scrolls.items() if s["expires"] < now]:
        del scrolls[k]
    if sid not in scrolls:
        raise EsError(404, "search_context_missing_exception", "No search context found for id [%s]" % sid)
    return scrolls[sid]


def scroll_ids(raw, qs):
    if "scroll_id" in qs:
        return qs["scroll_id"][0].split(",")
    raw = raw.strip()
    if raw.startswith("{"):
        ids = json.loads(raw).get("scroll_id", [])
        return ids if isinstance(ids, list) else [ids]
    return [s for s in raw.split(",") if s]


def update_doc(index, key, body):
    if index not in indices or key not in indices[index]["docs"]:
        raise EsError(404, "document_missing_exception", "[%s][%s]: document missing" % key, index)
    doc = indices[index]["docs"][key]
    src = doc["_source"]
    if "doc" in body:
        src.update(body["doc"])
    else:
        script = body.get("script", {})
        name = body.get("script_file") or (script.get("file") if isinstance(script, dict) else None)
        params = body.get("params") or (script.get("params", {}) if isinstance(script, dict) else {})
        if name != "truncate-doc-text":
            raise EsError(400, "illegal_argument_exception", "unable to find script [%s]" % name)
        size = int(params["maxSize"])
        text_key, suggest_key = params["kKeyDocText"], params.get("kKeyAllSuggest")
        if isinstance(src.get(text_key), str):
            src[text_key] = src[text_key][:size]
        if suggest_key in src:
            s = src[suggest_key]
            holder, k = (s, "input") if isinstance(s, dict) else (src, suggest_key)
            v = holder.get(k)
            holder[k] = [x[:size] if isinstance(x, str) else x for x in v] if isinstance(v, list) else (
                v[:size] if isinstance(v, str) else v)
    doc["_version"] += 1
    return {"_index": index, "_type": key[0], "_id": key[1], "_version": doc["_version"],
            "_shards": {"total": 1 + indices[index]["replicas"], "successful": 1, "failed": 0}}


def bulk(lines, d_index, d_type):
    items, errors, i = [], False, 0
    lines = [l for l in lines if l.strip()]
    while i < len(lines):
        (action, meta), = json.loads(lines[i]).items()
        i += 1
        index, doc_type = meta.get("_index", d_index), meta.get("_type", d_type)
        doc_id = meta.get("_id") or uuid.uuid4().hex
        key = (doc_type, str(doc_id))
        item = {"_index": index, "_type": doc_type, "_id": key[1]}
        try:
            if action in ("index", "create", "update"):
                source = json.loads(lines[i])
                i += 1
            if index not in indices:
                if action == "delete":
                    raise missing_index(index)
                new_index(index)
            docs = indices[index]["docs"]
            if action in ("index", "create"):
                if action == "create" and key in docs:
                    raise EsError(409, "document_already_exists_exception", "document already exists", index)
                version = docs[key]["_version"] + 1 if key in docs else 1
                item["status"] = 200 if key in docs else 201
                docs[key] = {"_source": source, "_version": version}
                item["_version"] = version
            elif action == "update":
                item.update(update_doc(index, key, source), status=200)
            elif action == "delete":
                item["status"] = 200 if docs.pop(key, None) else 404
            else:
                raise EsError(400, "illegal_argument_exception", "unknown action [%s]" % action)
        except EsError as e:
            errors = True
            item.update(status=e.status, error=e.body()["error"])
        items.append({action: item})
    return {"took": 1, "errors": errors, "items": items}


def size_text(n):
    for unit in ("b", "kb", "mb", "gb"):
        if n < 1024 or unit == "gb":
            return ("%d%s" if unit == "b" else "%.1f%s") % (n, unit)
        n /= 1024.0


def table(rows, header, verbose):
    rows = ([header] if verbose else []) + [[str(c) for c in r] for r in rows]
    widths = [max((len(r[i]) for r in rows if i < len(r)), default=0) for i in range(len(header))]
    return "".join(" ".join(c.ljust(widths[i]) for i, c in enumerate(r)).rstrip() + "\n" for r in rows)


def shard_stats(name):
    idx = indices[name]
    docs, sizes = [0] * idx["shards"], [0] * idx["shards"]
    for key, doc in idx["docs"].items():
        s = shard_of(name, key[1])
        docs[s] += 1
        sizes[s] += len(json.dumps(doc["_source"]))
    return docs, sizes


def cat_shards(expr, verbose):
    rows = []
    for name in resolve(expr):
        docs, sizes = shard_stats(name)
        for s in range(indices[name]["shards"]):
            rows.append([name, s, "p", "STARTED", docs[s], size_text(sizes[s]), "127.0.0.1", "stand-in"])
            rows += [[name, s, "r", "UNASSIGNED"]] * indices[name]["replicas"]
    return table(rows, ["index", "shard", "prirep", "state", "docs", "store", "ip", "node"], verbose)


def cat_indices(expr, verbose):
    rows = []
    for name in resolve(expr):
        idx = indices[name]
        size = size_text(sum(shard_stats(name)[1]))
        rows.append(["yellow" if idx["replicas"] else "green", "open", name, idx["shards"], idx["replicas"],
                     len(idx["docs"]), 0, size, size])
    return table(rows, ["health", "status", "index", "pri", "rep", "docs.count", "docs.deleted",
                        "store.size", "pri.store.size"], verbose)


def health(level):
    per_index, totals = {}, dict(active_primary_shards=0, active_shards=0, unassigned_shards=0)
    for name in sorted(indices):
        idx = indices[name]
        h = {"status": "yellow" if idx["replicas"] else "green", "number_of_shards": idx["shards"],
             "number_of_replicas": idx["replicas"], "active_primary_shards": idx["shards"],
             "active_shards": idx["shards"], "relocating_shards": 0, "initializing_shards": 0,
             "unassigned_shards": idx["shards"] * idx["replicas"]}
        per_index[name] = h
        for k in totals:
            totals[k] += h[k]
    all_shards = totals["active_shards"] + totals["unassigned_shards"]
    r = {"cluster_name": "elasticsearch", "status": "yellow" if totals["unassigned_shards"] else "green",
         "timed_out": False, "number_of_nodes": 1, "number_of_data_nodes": 1,
         "active_primary_shards": totals["active_primary_shards"], "active_shards": totals["active_shards"],
         "relocating_shards": 0, "initializing_shards": 0, "unassigned_shards": totals["unassigned_shards"],
         "delayed_unassigned_shards": 0, "number_of_pending_tasks": 0, "number_of_in_flight_fetch": 0,
         "task_max_waiting_in_queue_millis": 0,
         "active_shards_percent_as_number": 100.0 * totals["active_shards"] / all_shards if all_shards else 100.0}
    if level in ("indices", "shards"):
        r["indices"] = per_index
    return r


def handle(method, path, qs, raw):
    """Returns (status, body): a dict for JSON, a str for text."""
    p = [unquote(x) for x in path.split("/") if x]
    if p and p[-1] == "_bulk" and method in ("POST", "PUT"):
        return 200, bulk(raw.split("\n"), *(p[:-1] + [None, None])[:2])
    body = json.loads(raw) if raw.strip().startswith("{") else {}
    read = method in ("GET", "POST")
    if p[:2] == ["_search", "scroll"]:
        ids = scroll_ids(raw, qs)
        if method == "DELETE":
            freed = 0
            for sid in (list(scrolls) if p[2:] == ["_all"] else ids):
                freed += 1 if scrolls.pop(sid, None) else 0
            return (200 if freed or not ids else 404), {"succeeded": True, "num_freed": freed}
        sid = ids[0] if ids else None
        s = live_scroll(sid)
        if "scroll" in qs or "scroll" in body:
            s["keep"] = seconds(qs.get("scroll", [body.get("scroll")])[0])
        s["expires"] = time.time() + s["keep"]
        r = page(s["hits"], s["pos"], s["size"], s["names"], sid)
        s["pos"] += s["size"]
        return 200, r
    if p and p[0] == "_cluster" and p[1:2] == ["health"]:
        return 200, health(qs.get("level", ["cluster"])[0])
    if p and p[0] == "_cat" and len(p) > 1:
        verbose = "v" in qs
        if p[1] == "shards":
            return 200, cat_shards(p[2] if len(p) > 2 else None, verbose)
        if p[1] == "indices":
            return 200, cat_indices(p[2] if len(p) > 2 else None, verbose)
    if p and p[-1] == "_mget" and read:
        d_index, d_type = (p[:-1] + [None, None])[:2]
        specs = body.get("docs") or [{"_id": i} for i in body.get("ids", [])]
        docs = []
        for spec in specs:
            index, doc_type, doc_id = spec.get("_index", d_index), spec.get("_type", d_type), str(spec["_id"])
            found = None
            if index in indices:
                for key, doc in indices[index]["docs"].items():
                    if key[1] == doc_id and doc_type in (None, "_all", key[0]):
                        found = hit(index, key, doc, spec.get("fields", body.get("fields")),
                                    spec.get("_source", body.get("_source")))
                        break
            elif index is not None:
                raise missing_index(index)
            docs.append(dict(found, found=True) if found else
                        {"_index": index, "_type": doc_type or "_all", "_id": doc_id, "found": False})
        return 200, {"docs": docs}
    if p and p[-1] in ("_search", "_count") and read:
        index_expr, doc_type = (p[:-1] + [None, None])[:2]
        names = resolve(index_expr)
        hits = search(index_expr, doc_type, body)
        if p[-1] == "_count":
            return 200, {"count": len(hits), "_shards": shards_info(names)}
        size = int(qs.get("size", [body.get("size", 10)])[0])
        if "scroll" in qs:
            sid = uuid.uuid4().hex
            keep = seconds(qs["scroll"][0])
            scrolls[sid] = {"hits": hits, "pos": size, "size": size, "names": names,
                            "keep": keep, "expires": time.time() + keep}
            return 200, page(hits, 0, size, names, sid)
        return 200, page(hits, int(qs.get("from", [body.get("from", 0)])[0]), size, names)
    if len(p) == 4 and p[3] == "_update" and method == "POST":
        return 200, update_doc(p[0], (p[1], p[2]), body)
    if len(p) == 3 and p[2] == "_mapping" or len(p) == 3 and p[1] == "_mapping":
        if method in ("PUT", "POST"):
            doc_type = p[1] if p[2] == "_mapping" else p[2]
            for name in resolve(p[0]):
                indices[name]["mappings"][doc_type] = body.get(doc_type, body)
            return 200, {"acknowledged": True}
    if len(p) == 1 and not p[0].startswith("_"):
        if method == "PUT":
            new_index(p[0], body)
            return 200, {"acknowledged": True}
        if method == "DELETE":
            for name in resolve(p[0]):
                del indices[name]
            return 200, {"acknowledged": True}
    return 400, "No handler found for uri [%s] and method [%s]" % (path, method)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def answer(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8") if length else ""
        url = urlsplit(self.path)
        qs = parse_qs(url.query, keep_blank_values=True)
        try:
            with lock:
                status, body = handle(self.command, url.path, qs, raw)
        except EsError as e:
            status, body = e.status, e.body()
        except (ValueError, KeyError, TypeError, AttributeError) as e:
            status, body = 400, EsError(400, "parse_exception", "Failed to parse request: %s" % e).body()
        if isinstance(body, str):
            data, ctype = body.encode("utf-8"), "text/plain; charset=UTF-8"
        else:
            data = json.dumps(body, indent=2 if "pretty" in qs else None).encode("utf-8")
            ctype = "application/json; charset=UTF-8"
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.send_header("Connection", "close")  # no kept connection outlives a restarted stand-in
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_DELETE = answer

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 9200
    ThreadingHTTPServer((sys.argv[2] if len(sys.argv) > 2 else "127.0.0.1", port), Handler).serve_forever()
