#!/usr/bin/env python3
"""Stand-in for the main server's identity REST API (/identity/...), the service that
dalveza.portfolio.util.IdentityApiProxy calls, and for its /CoreServiceLifecycleServlet, which
dalveza.esp.state.StateManager asks for the server state.

A plain sign-in service: POST /identity/auth/login gives a new session id (refused only when the
named user is stored with another password); every other call, except ports, public-key,
decrypt-string and verify-credentials, needs a live ?session=; auth/logout ends it.
It starts empty and keeps in memory what it is sent: catalogs with their field definitions,
nested and predefined values, metadata mappings, watch folders and settings; users, roles,
memberships, namespaces, metadata definitions, media engines, directory services and identity
mappings. Creates give missing ids (upper-case UUIDs); GETs, PUTs and DELETEs answer from and act on
what is held. Folder calls read the real file system (folder/<absolute path>/_names, with its
slash doubled or not). It holds no key (public-key and decrypt-string are 404), no assets (asset
count 0) and no directory (queries find nothing). GET /CoreServiceLifecycleServlet answers
"[[started]]": it is running.

Start: python3 stubs/main-server.py [port]   (default 8090, listens on 127.0.0.1 only)
"""
import json
import os
import sys
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

lock = threading.Lock()
sessions = {}      # session id -> user name
users = {}         # name -> User
roles = {}         # name -> Role
catalogs = {}      # catalogId -> Catalog
cat_data = {}      # catalogId -> {"fields": {id: FieldDefinition}, "mappings": [], "watchFolders": {}, settings...}
memberships = []   # UserCatalogInfo
settings = {}      # "sso", "upload-settings"
# collections kept by id: path -> (id key, DELETE list parameter)
COLLECTIONS = {"namespace": ("id", "nsIds"), "metadata-definition": ("id", "mdIds"),
               "media-engine": ("uuid", "engineUuids"), "directory-service": ("uuid", None),
               "identity-mapping": ("uuid", "mappingUuids")}
held = {name: {} for name in COLLECTIONS}
OPEN = {"auth/login", "ports", "public-key", "decrypt-string", "verify-credentials"}
USER_DATA = {"Name": "name", "LongName": "longName", "Email": "email", "UUID": "uuid",
             "CreationDate": "creationDate", "LastModifiedDate": "lastModifiedDate",
             "CreatedBy": "createdBy", "ModifiedBy": "modifiedBy", "Notes": "notes",
             "FromLdap": "fromLDAP", "IdentSvcUuid": "identSvcUuid", "LdapSourceDN": "ldapSourceDN",
             "IsToken": "isToken", "Token": "token"}
CATALOG_ADMIN = "Catalog Administrator"


class Fail(Exception):
    def __init__(self, status, message):
        Exception.__init__(self, message)
        self.status = status


def new_id():
    return str(uuid.uuid4()).upper()


def as_list(body):
    return body if isinstance(body, list) else [body]


def stamp(obj, key):
    if not obj.get(key):
        obj[key] = new_id()
    return obj


def find_catalog(key):
    for c in catalogs.values():
        if key in (c.get("catalogId"), c.get("name")):
            return c
    raise Fail(404, "no catalog " + key)


def public_user(u, fields=None):
    u = {k: v for k, v in u.items() if k != "password"}
    if fields and "*" not in fields:
        keep = {USER_DATA[f] for f in fields if f in USER_DATA}
        u = {k: v for k, v in u.items() if k in keep}
    return u


def set_membership(account, catalog_name, role):
    memberships[:] = [m for m in memberships
                      if (m.get("accountName"), m.get("catalogName")) != (account, catalog_name)]
    memberships.append({"accountName": account, "catalogName": catalog_name, "roleName": role})


def find_nested(values, nvid):
    """Returns (node, list holding it) for the nested value with that id, searching the tree."""
    for nv in values or []:
        if nv.get("id") == nvid:
            return nv, values
        found = find_nested(nv.get("children"), nvid)
        if found:
            return found
    return None


def nested_children(fd, parent_id):
    if parent_id is None:
        return fd.setdefault("nestedPredefinedValues", [])
    found = find_nested(fd.get("nestedPredefinedValues"), parent_id)
    if not found:
        raise Fail(404, "no nested value " + parent_id)
    if found[0].get("children") is None:
        found[0]["children"] = []
    return found[0]["children"]


def make_folder(path, create):
    if create and path:
        os.makedirs(path, exist_ok=True)


def collection(name, method, parts, q, body):
    key, delete_param = COLLECTIONS[name]
    items = held[name]
    if method == "GET" and len(parts) == 1 or parts[1:] == ["_custom"]:
        return list(items.values())
    if method == "POST" and len(parts) == 1:
        for obj in as_list(body):
            items[stamp(obj, key)[key]] = obj
        return body
    if method == "PUT" and len(parts) == 1:
        for obj in as_list(body):
            if obj.get(key) not in items:
                raise Fail(404, "no %s %s" % (name, obj.get(key)))
            items[obj[key]] = obj
        return body
    if method == "DELETE":
        for i in (q.get(delete_param, []) if len(parts) == 1 else parts[1:2]):
            if items.pop(i, None) is None:
                raise Fail(404, "no %s %s" % (name, i))
        return ""
    raise Fail(404, "unknown call")


def directory_service(method, parts, q, body):
    if parts[1:] == ["_sync_in_progress"]:
        return False                        # nothing syncs here
    if len(parts) == 3:
        if parts[1] not in held["directory-service"]:
            raise Fail(404, "no directory service " + parts[1])
        if parts[2] == "_mappings":
            return [m for m in held["identity-mapping"].values() if m.get("identityServiceUuid") == parts[1]]
        if parts[2] == "_query":
            return {"items": []}            # no directory behind this stand-in
        if parts[2] == "_sync":
            return ""
    return collection("directory-service", method, parts, q, body)


def catalog_call(method, parts, q, body, user):
    if len(parts) == 1:
        if method == "GET":
            return list(catalogs.values())
        if method == "POST":
            if any(c.get("name") == body.get("name") for c in catalogs.values()):
                raise Fail(409, "catalog exists: %s" % body.get("name"))
            catalogs[stamp(body, "catalogId")["catalogId"]] = body
            cat_data[body["catalogId"]] = {"fields": {}, "mappings": [], "watchFolders": {}}
            if q.get("addAdminUser") == ["true"]:
                set_membership(user, body["name"], CATALOG_ADMIN)
            return body
        if method == "PUT":
            c = find_catalog(body.get("catalogId") or body.get("name"))
            c.update({k: v for k, v in body.items() if k != "catalogId"})
            return c
    if parts[1] == "membership":
        names = q.get("catalogNames")
        return [m for m in memberships if not names or m.get("catalogName") in names]
    c = find_catalog(parts[1])
    data = cat_data[c["catalogId"]]
    what = parts[2] if len(parts) > 2 else None
    if what is None and method == "DELETE":
        del catalogs[c["catalogId"]], cat_data[c["catalogId"]]
        memberships[:] = [m for m in memberships if m.get("catalogName") != c["name"]]
        return ""
    if what == "details":
        wanted = q.get("detail", [])
        details = [a for a in c.get("details") or [] if a.get("name") in wanted]
        if "numberOfMembers" in wanted:
            count = sum(1 for m in memberships if m.get("catalogName") == c["name"])
            details = [a for a in details if a.get("name") != "numberOfMembers"]
            details.append({"name": "numberOfMembers", "value": str(count)})
        return dict(c, details=details)
    if what == "_asset_count":
        return 0                            # this stand-in holds no assets
    if what in ("cataloging-options", "disk-preview-info", "exclusion-info", "ingest-config"):
        if method == "GET":
            if what not in data:
                raise Fail(404, "no %s for catalog %s" % (what, c["name"]))
            return data[what]
        if what == "disk-preview-info":
            if q.get("create") != ["true"] and what not in data:
                raise Fail(404, "no disk-preview-info for catalog " + c["name"])
            make_folder(body.get("diskPreviewPath"), q.get("create") == ["true"])
        data[what] = body
        return body
    if what == "watch-folder":
        make_folder(body.get("path"), q.get("create") == ["true"])
        data["watchFolders"][stamp(body, "watchFolderId")["watchFolderId"]] = body
        return body
    if what == "_set_catalog_admin":
        set_membership(q["userName"][0], c["name"], CATALOG_ADMIN)
        return ""
    if what == "memberships":
        names = q.get("userNames", [])
        memberships[:] = [m for m in memberships
                          if m.get("catalogName") != c["name"] or m.get("accountName") not in names]
        return ""
    if what == "metadata-mapping":
        pairs = {(m.get("fieldDefinitionId"), m.get("metadataDefinitionId")) for m in body or []}
        kept = [m for m in data["mappings"] if (m.get("fieldDefinitionId"), m.get("metadataDefinitionId")) not in pairs]
        if method == "GET":
            return data["mappings"]
        data["mappings"] = kept + ([] if parts[3:] == ["_delete"] else body)
        return ""
    if what == "field-definition":
        return field_call(method, parts[3:], q, body, data["fields"])
    raise Fail(404, "unknown call")


def field_call(method, parts, q, body, fields):
    if not parts:
        if method == "GET":
            names = q.get("fieldNames")
            found = [dict(f) for f in fields.values() if not names or f.get("systemName") in names]
            if q.get("getpredefined") != ["true"]:
                for f in found:
                    f.pop("predefinedValues", None)
                    f.pop("nestedPredefinedValues", None)
            return found
        if method == "POST":
            for fd in body:
                fields[stamp(fd, "id")["id"]] = fd
            return body
        if method == "PUT":
            for fd in body:
                if fd.get("id") not in fields:
                    raise Fail(404, "no field definition %s" % fd.get("id"))
                fields[fd["id"]] = fd
            return ""
        if method == "DELETE":
            for i in q.get("fdIds", []):
                fields.pop(i, None)
            return ""
    if parts == ["predefined-values"]:
        for i in q.get("fdIds", []):
            if i in fields:
                fields[i]["predefinedValues"] = []
        return ""
    if parts[0] not in fields:
        raise Fail(404, "no field definition " + parts[0])
    fd = fields[parts[0]]
    if parts[1:] == ["predefined-value"]:
        values = [v for v in fd.get("predefinedValues") or [] if v not in body.get("removePredefinedValues", [])]
        fd["predefinedValues"] = values + [v for v in body.get("addPredefinedValues", []) if v not in values]
        return ""
    if parts[1:2] != ["nested-value"]:
        raise Fail(404, "unknown call")
    if len(parts) == 2 and method == "POST":
        parent = q.get("parentId", [None])[0]
        siblings = nested_children(fd, parent)
        for nv in body:
            stamp(nv, "id")["parentId"] = parent
            siblings.append(nv)
        return body
    if len(parts) == 2 and method == "DELETE":
        for i in q.get("ids", []):
            found = find_nested(fd.get("nestedPredefinedValues"), i)
            if found:
                found[1].remove(found[0])
        return ""
    found = find_nested(fd.get("nestedPredefinedValues"), parts[2])
    if not found:
        raise Fail(404, "no nested value " + parts[2])
    if len(parts) == 3:
        found[0]["value"] = q["name"][0]
    elif parts[3:] == ["_move"]:
        parent = q.get("newParentId", [None])[0]
        siblings = nested_children(fd, parent)
        found[1].remove(found[0])
        found[0]["parentId"] = parent
        siblings.append(found[0])
    return ""


def user_call(method, parts, q, body):
    if method == "GET":
        names = None
        if "catalogName" in q:
            names = {m.get("accountName") for m in memberships if m.get("catalogName") == q["catalogName"][0]}
        return [public_user(u, q.get("userDataToReturn")) for u in users.values()
                if names is None or u.get("name") in names]
    if method == "POST":
        if body.get("name") in users:
            raise Fail(409, "user exists: %s" % body.get("name"))
        users[body.get("name")] = stamp(body, "uuid")
        return public_user(body)
    if method == "PUT":
        done = []
        for u in body:
            old = next((o for o in users.values() if u.get("uuid") and o.get("uuid") == u["uuid"]), None) \
                or users.get(u.get("name"))
            if old is None:
                raise Fail(404, "no user %s" % (u.get("uuid") or u.get("name")))
            del users[old["name"]]
            old.update({k: v for k, v in u.items() if v is not None})
            users[old["name"]] = old
            done.append(public_user(old))
        return done
    if method == "DELETE":
        tokens = q.get("cleanupTokens", [])
        gone = {n for n, u in users.items() if n in q.get("userNames", []) or u.get("token") in tokens}
        for n in gone:
            del users[n]
        memberships[:] = [m for m in memberships if m.get("accountName") not in gone]
        return ""
    raise Fail(404, "unknown call")


def role_call(method, parts, q, body):
    if method == "GET":
        return list(roles.values())
    if method == "POST":
        if body.get("name") in roles:
            raise Fail(409, "role exists: %s" % body.get("name"))
        roles[body.get("name")] = stamp(body, "uuid")
        return body
    name = parts[1] if len(parts) > 1 else q.get("roleName", [None])[0]
    if name not in roles:
        raise Fail(404, "no role %s" % name)
    if method == "DELETE":
        del roles[name]
        return ""
    if method == "PUT":
        perms = [p for p in roles[name].get("enabledPerms") or [] if p not in body.get("disabledPerms", [])]
        roles[name]["enabledPerms"] = perms + [p for p in body.get("enabledPerms", []) if p not in perms]
        return ""
    raise Fail(404, "unknown call")


def folder_call(parts, q):
    if parts[-1] == "_names":
        parent = "/" + "/".join(parts[1:-1]).lstrip("/")
        return sorted(n for n in os.listdir(parent)
                      if os.path.isdir(os.path.join(parent, n)) and not n.startswith("."))
    parent = q.get("parentFolder", [""])[0]
    show_files = q.get("showFiles") == ["true"]
    suffixes = [s.lower().lstrip(".") for s in q.get("suffixes", [])]
    found = []
    for n in sorted(os.listdir(parent or "/")):
        p = os.path.join(parent or "/", n)
        kind = "directory" if os.path.isdir(p) else "file" if os.path.isfile(p) else "unknown"
        if n.startswith(".") or (kind != "directory" and not show_files):
            continue
        if kind == "file" and suffixes and n.rsplit(".", 1)[-1].lower() not in suffixes:
            continue
        found.append({"name": n if parent else os.path.abspath(p), "type": kind, "attributes": []})
    return found


def check_password(name, password, unknown_ok):
    u = users.get(name)
    if (u is None and not unknown_ok) or (u is not None and u.get("password") != password):
        raise Fail(401, "wrong user name or password")


def identity(handler, method, parts, q, body):
    call = "/".join(parts)
    user = None
    if call not in OPEN:
        user = sessions.get((q.get("session") or [None])[0])
        if user is None:
            raise Fail(401, "no valid session")
    head = parts[0] if parts else ""
    if call == "auth/login":
        check_password(body.get("userName"), body.get("password"), True)
        sid = new_id()
        sessions[sid] = body.get("userName")
        return sid
    if call == "auth/logout":
        del sessions[q["session"][0]]
        return ""
    if call == "verify-credentials":
        check_password(body.get("userName"), body.get("password"), False)
        return ""
    if call == "ports":
        return [{"port": handler.server.server_address[1], "token": "http"}]
    if call in ("public-key", "decrypt-string"):
        raise Fail(404, "this stand-in holds no key")
    if call == "verify-folder":
        make_folder(body, q.get("create") == ["true"])
        if not os.path.isdir(body):
            raise Fail(404, "no folder " + body)
        return os.path.realpath(body) if q.get("returnInternalFormat") == ["true"] else body
    if head in ("global-stats", "system-info", "features", "catalog-type"):
        return []
    if head in ("sso", "upload-settings"):
        if method == "GET":
            return (settings.get(head) or {}).get("accountName", "")
        settings[head] = body
        return ""
    if head == "membership":
        for info in body:
            set_membership(info.get("accountName"), info.get("catalogName"), info.get("roleName"))
            memberships[-1].update(info)
        return ""
    if head == "catalog":
        return catalog_call(method, parts, q, body, user)
    if head == "user":
        return user_call(method, parts, q, body)
    if head == "role":
        return role_call(method, parts, q, body)
    if head == "folder":
        return folder_call(parts, q)
    if head == "directory-service":
        return directory_service(method, parts, q, body)
    if head in COLLECTIONS:
        return collection(head, method, parts, q, body)
    raise Fail(404, "unknown call")


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, data, content_type="application/json"):
        text = data if isinstance(data, str) else json.dumps(data)
        raw = text.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def handle_call(self):
        url = urlsplit(self.path)
        q = parse_qs(url.query, keep_blank_values=True)
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        try:
            if url.path == "/CoreServiceLifecycleServlet" and self.command == "GET":
                return self.answer(200, "[[started]]", "text/plain")
            if not url.path.startswith("/identity/"):
                raise Fail(404, "unknown path " + url.path)
            parts = [unquote(p) for p in url.path[len("/identity/"):].strip("/").split("/")]
            try:
                body = json.loads(raw) if raw.strip() else None
            except ValueError:
                body = raw                  # a bare string (verify-folder sends its path so)
            with lock:
                result = identity(self, self.command, parts, q, body)
            self.answer(200, result)
        except Fail as f:
            self.answer(f.status, {"error": str(f)})
        except (KeyError, TypeError, AttributeError, OSError) as e:
            self.answer(400, {"error": "bad request: %r" % e})

    do_GET = do_POST = do_PUT = do_DELETE = handle_call

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8090
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
