#!/usr/bin/env python3
"""Stand-in for the web backend of the Surat Textile Android app (com.raltafen.surattextile).

This is NOT the real backend (which cannot be had). It was written from what the app sends and
what its screens read (see the app sources under src/main/java). All state lives in
SQLite (schema created at start) and every reply is computed from that state and the request.
Mail and push cannot be sent: they are written to the log as "MAIL ..." and "PUSH ..." lines.

Usage: python3 stubs/server/server.py [--port 8642] [--host 127.0.0.1] [--db :memory:]
                                       [--latest-version 1] [--log PATH]
URL layout (base = http://HOST:PORT):
  POST /ws/<endpoint>        form fields (body and query string), JSON replies
  GET  /version              latest versionCode as plain text
  GET  /images/{product,catalog,design}/<name>   stored images ("thumb_<name>" for products too)
  GET  /thumb?src=<image URL>&x=..&y=..          the source image's bytes
  GET  /activate?code=<token>                    activates an account (link mailed on register)
  GET  /reset?code=<token>                       sets and shows a new password (link mailed by forgotpassword)
"""
import argparse
import base64
import hashlib
import json
import secrets
import signal
import sqlite3
import sys
import threading
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlparse

PAGE_SIZE = 10          # rows per page of every paged list, and devices per broadcast batch
NEW_DAYS = 7            # products / catalogs created within this many days carry tag "new"
MAX_BODY = 32 * 1024 * 1024

DB = None               # the one shared sqlite3 connection
LOCK = threading.Lock()
LOG_LOCK = threading.Lock()
LOG = sys.stderr
LATEST_VERSION = "1"
ENDPOINTS = {}

SCHEMA = """
CREATE TABLE IF NOT EXISTS countries (country_id INTEGER PRIMARY KEY, country_name TEXT, country_code TEXT);
CREATE TABLE IF NOT EXISTS users (
  user_id INTEGER PRIMARY KEY, user_type INTEGER NOT NULL, name TEXT, email TEXT UNIQUE COLLATE NOCASE,
  pw_salt TEXT, pw_hash TEXT, active INTEGER DEFAULT 0, is_block INTEGER DEFAULT 0, activation_code TEXT, reset_code TEXT,
  country_id INTEGER, mobile_no TEXT, shipping_add TEXT, support_email TEXT, created_date TEXT);
CREATE TABLE IF NOT EXISTS devices (
  record_id INTEGER PRIMARY KEY, user_id INTEGER, device_id TEXT, device_type TEXT, device_token TEXT,
  allow_access INTEGER DEFAULT 0, reason TEXT, reason_submitted_date TEXT, logged_date TEXT);
CREATE TABLE IF NOT EXISTS categories (category_id INTEGER PRIMARY KEY, name TEXT, deleted INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS catalogs (
  catalog_id INTEGER PRIMARY KEY, name TEXT, code TEXT, cdesc TEXT, rate REAL, qty INTEGER, category_id INTEGER,
  image TEXT DEFAULT '', hidden INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0, created_date TEXT);
CREATE TABLE IF NOT EXISTS products (
  product_id INTEGER PRIMARY KEY, name TEXT, category_id INTEGER, rate TEXT, unit_name TEXT, pdesc TEXT,
  qty INTEGER, is_qty_display TEXT, hidden INTEGER DEFAULT 0, privacy_type TEXT, wholesale_only TEXT,
  catalog_id INTEGER, image TEXT DEFAULT '', deleted INTEGER DEFAULT 0, created_date TEXT);
CREATE TABLE IF NOT EXISTS wish_retail (id INTEGER PRIMARY KEY, user_id INTEGER, product_id INTEGER,
  UNIQUE(user_id, product_id));
CREATE TABLE IF NOT EXISTS wish_wholesale (id INTEGER PRIMARY KEY, user_id INTEGER, catalog_id INTEGER,
  UNIQUE(user_id, catalog_id));
CREATE TABLE IF NOT EXISTS orders (
  order_id INTEGER PRIMARY KEY, user_id INTEGER, order_date TEXT, total_bill TEXT, country_id INTEGER,
  mobile_no TEXT, shipping_add TEXT, is_admin TEXT, is_viewed INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS order_products (
  id INTEGER PRIMARY KEY, order_id INTEGER, product_id INTEGER, product_name TEXT, product_image TEXT,
  qty TEXT, rate TEXT, total TEXT);
CREATE TABLE IF NOT EXISTS order_catalogs (
  id INTEGER PRIMARY KEY, order_id INTEGER, catalog_id INTEGER, catalog_name TEXT, catalog_image TEXT,
  qty TEXT, rate TEXT, total TEXT, total_pro INTEGER);
CREATE TABLE IF NOT EXISTS order_catalog_products (
  id INTEGER PRIMARY KEY, line_id INTEGER, order_id INTEGER, catalog_id INTEGER, product_id INTEGER,
  product_name TEXT, product_image TEXT);
CREATE TABLE IF NOT EXISTS designs (id INTEGER PRIMARY KEY, email_id TEXT, description TEXT, image TEXT,
  created_date TEXT);
CREATE TABLE IF NOT EXISTS broadcasts (msg_id INTEGER PRIMARY KEY, title TEXT, message TEXT, privacy_type TEXT,
  created_date TEXT, sent INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS broadcast_targets (msg_id INTEGER, seq INTEGER, token TEXT, PRIMARY KEY(msg_id, seq));
CREATE TABLE IF NOT EXISTS messages (id INTEGER PRIMARY KEY, user_id TEXT, subject TEXT, message TEXT,
  message_type TEXT, created_date TEXT);
CREATE TABLE IF NOT EXISTS inquiries (id INTEGER PRIMARY KEY, name TEXT, email TEXT, country_id TEXT,
  mobile_number TEXT, message TEXT, created_date TEXT);
CREATE TABLE IF NOT EXISTS files (kind TEXT, name TEXT, data BLOB, PRIMARY KEY(kind, name));
"""

COUNTRIES = [("India", "+91"), ("United States", "+1"), ("United Kingdom", "+44"),
             ("United Arab Emirates", "+971"), ("Saudi Arabia", "+966"), ("Bangladesh", "+880"),
             ("Sri Lanka", "+94"), ("Nepal", "+977"), ("Singapore", "+65"), ("Australia", "+61"),
             ("Canada", "+1"), ("South Africa", "+27")]
ADMIN_EMAIL, ADMIN_PASSWORD, SUPPORT_EMAIL = "admin@surattextile.test", "admin123", "support@surattextile.test"


# ---------------------------------------------------------------- helpers
def now():
    return datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def log(line):
    with LOG_LOCK:
        LOG.write(line.replace("\r", " ").replace("\n", " | ") + "\n")
        LOG.flush()


def mail(to, subject, body):
    log("MAIL to=%s subject=%s body=%s" % (to, subject, body))


def q(sql, *args):
    return DB.execute(sql, args).fetchall()


def q1(sql, *args):
    return DB.execute(sql, args).fetchone()


def ex(sql, *args):
    return DB.execute(sql, args)


def s(v):
    """Values go out as JSON strings; None stays null."""
    return None if v is None else str(v)


def srow(row, **extra):
    d = {k: s(row[k]) for k in row.keys()}
    d.update(extra)
    return d


def ok(message, **kw):
    return dict(response_code="1", message=message, **kw)


def fail(message, **kw):
    return dict(response_code="0", message=message, **kw)


def to_int(v, default=None):
    try:
        return int(str(v).strip())
    except (TypeError, ValueError):
        return default


def to_num(v, default=None):
    try:
        x = float(str(v).strip())
        return x if x == x and abs(x) != float("inf") else default
    except (TypeError, ValueError):
        return default


def fmt_num(x):
    """Product rates / amounts: "250" for whole numbers, else two decimals."""
    return str(int(x)) if float(x).is_integer() else "%.2f" % x


def id_list(v):
    return [i for i in (to_int(p) for p in str(v or "").split(",")) if i is not None]


def start_of(f):
    return max(0, to_int(f.get("start_limit"), 0))


def page(sql, args, f, end_msg, first_msg):
    """Runs a list query at the start_limit offset; returns (rows, None) or (None, failure reply)."""
    start = start_of(f)
    rows = q(sql + " LIMIT ? OFFSET ?", *args, PAGE_SIZE, start)
    if rows:
        return rows, None
    return None, fail(first_msg if start == 0 else end_msg, data=[])


def cat_filter(v):
    v = str(v or "").strip().lower()
    return None if v in ("", "0", "all", "null") else to_int(v, -1)


def is_new(created):
    try:
        return datetime.strptime(created, "%Y-%m-%d %H:%M:%S") > datetime.now() - timedelta(days=NEW_DAYS)
    except (TypeError, ValueError):
        return False


def pw_hash(password, salt):
    return hashlib.sha256((salt + password).encode("utf-8")).hexdigest()


def set_password(user_id, password):
    salt = secrets.token_hex(8)
    ex("UPDATE users SET pw_salt=?, pw_hash=? WHERE user_id=?", salt, pw_hash(password, salt), user_id)


def pw_ok(u, password):
    return u["pw_hash"] == pw_hash(password, u["pw_salt"] or "")


def user(uid):
    return q1("SELECT * FROM users WHERE user_id=?", to_int(uid, -1))


def user_by_email(email):
    return q1("SELECT * FROM users WHERE email=? COLLATE NOCASE", str(email or "").strip())


def support_email():
    r = q1("SELECT support_email, email FROM users WHERE user_type=1 ORDER BY user_id LIMIT 1")
    return (r["support_email"] or r["email"]) if r else SUPPORT_EMAIL


def base_url(h):
    return "http://" + (h.headers.get("Host") or "%s:%d" % h.server.server_address[:2])


def save_image(kind, b64, prefix):
    """Decodes base64 image data and stores it; returns the new file name, "" for none, None if bad."""
    b64 = str(b64 or "").strip()
    if not b64 or b64.lower() == "null":
        return ""
    if b64.startswith("data:") and "," in b64:
        b64 = b64.split(",", 1)[1]
    b64 = "".join(b64.replace(" ", "+").split()).replace("-", "+").replace("_", "/")
    try:
        data = base64.b64decode(b64 + "=" * (-len(b64) % 4))
    except (ValueError, TypeError):
        return None
    if not data:
        return None
    name = "%s_%s.jpg" % (prefix, secrets.token_hex(6))
    ex("INSERT INTO files(kind, name, data) VALUES (?,?,?)", kind, name, sqlite3.Binary(data))
    return name


def read_file(kind, name):
    if not name or "/" in name:
        return None
    r = q1("SELECT data FROM files WHERE kind=? AND name=?", kind, name)
    if r is None and kind == "product" and name.startswith("thumb_"):
        r = q1("SELECT data FROM files WHERE kind=? AND name=?", kind, name[6:])
    return bytes(r["data"]) if r else None


def ep(name):
    def deco(fn):
        ENDPOINTS[name] = fn
        return fn
    return deco


def f1(f, *keys, default=""):
    for k in keys:
        if k in f:
            return f[k]
    return default


def flag(v, default="0"):
    v = str(v if v is not None else default).strip()
    return "1" if v == "1" else "0"


# ---------------------------------------------------------------- devices
def device_row(uid, device_id):
    if uid is None:
        return q1("SELECT * FROM devices WHERE user_id IS NULL AND device_id=?", device_id)
    return q1("SELECT * FROM devices WHERE user_id=? AND device_id=?", uid, device_id)


def record_device(uid, device_id, device_type, token, logged=True):
    """Creates or refreshes the device record; a user's first device is allowed, later ones wait."""
    device_id = str(device_id or "")
    r = device_row(uid, device_id)
    if r:
        ex("UPDATE devices SET device_type=COALESCE(NULLIF(?,''),device_type), "
           "device_token=COALESCE(NULLIF(?,''),device_token), logged_date=? WHERE record_id=?",
           device_type or "", token or "", now() if logged else r["logged_date"], r["record_id"])
        return device_row(uid, device_id)
    allow = 1
    if uid is not None and q1("SELECT 1 FROM devices WHERE user_id=?", uid):
        allow = 0
    ex("INSERT INTO devices(user_id, device_id, device_type, device_token, allow_access, logged_date) "
       "VALUES (?,?,?,?,?,?)", uid, device_id, device_type or "android", token or "", allow, now() if logged else None)
    return device_row(uid, device_id)


# ---------------------------------------------------------------- accounts
def send_activation(h, u):
    code = secrets.token_hex(16)
    ex("UPDATE users SET activation_code=? WHERE user_id=?", code, u["user_id"])
    mail(u["email"], "Activate your Surat Textile account",
         "Hi %s, click ACTIVATE ACCOUNT to activate your account: %s/activate?code=%s"
         % (u["name"], base_url(h), code))


def login_fields(u):
    c = q1("SELECT country_code FROM countries WHERE country_id=?", u["country_id"]) if u["mobile_no"] else None
    return dict(user_id=s(u["user_id"]), name=s(u["name"]), email_id=s(u["email"]),
                user_type=s(u["user_type"]), country_id=s(u["country_id"]) if u["mobile_no"] else None,
                mobile_no=u["mobile_no"] or None, country_code=c["country_code"] if c else None,
                shipping_address=u["shipping_add"] or "")


@ep("register")
def register(f, h):
    name, email, pw = f.get("name", "").strip(), f.get("email", "").strip(), f.get("password", "").strip()
    if not name or "@" not in email or "." not in email.split("@")[-1]:
        return fail("Please enter your name and a valid email address.")
    if len(pw) < 6:
        return fail("Password must be at least 6 characters.")
    if user_by_email(email):
        return fail("This email is already registered.")
    cur = ex("INSERT INTO users(user_type, name, email, active, created_date) VALUES (2,?,?,0,?)", name, email, now())
    uid = cur.lastrowid
    set_password(uid, pw)
    record_device(uid, f.get("deviceid", f.get("device_id", "")), f.get("device_type", "android"),
                  f.get("device_token", ""), logged=False)
    send_activation(h, user(uid))
    return ok("Registration successful. Please check your email and click the activation link.",
              user_id=str(uid))


@ep("resend_activation_link")
def resend_activation_link(f, h):
    u = user_by_email(f.get("email"))
    if not u:
        return fail("No account found for this email.")
    if u["active"]:
        return fail("This account is already active. Please log in.")
    send_activation(h, u)
    return ok("A new activation link has been sent to your email.")


@ep("login")
def login(f, h):
    empty = dict(user_id=None, name=None, email_id=None, user_type=None, country_id=None, mobile_no=None,
                 country_code=None, shipping_address=None)
    u = user_by_email(f.get("email"))
    if not u or not pw_ok(u, f.get("password", "").strip()):
        return fail("Invalid email or password.", **empty)
    if u["user_type"] != 1:
        if not u["active"]:
            return fail("Your account is not activated yet. Please click the activation link sent to your email.",
                        **empty)
        if u["is_block"]:
            return fail("Your account has been blocked. Please contact the shop.", **empty)
        d = record_device(u["user_id"], f.get("deviceid", f.get("device_id", "")), f.get("device_type", "android"),
                          f.get("device_token", ""))
        if d["allow_access"] != 1:
            return fail("This device is not allowed yet. Please wait until the shop allows it.", **empty)
    return ok("Login successful.", **login_fields(u))


@ep("forgotpassword")
def forgotpassword(f, h):
    u = user_by_email(f.get("email"))
    if not u:
        return dict(success="0", msg="No account found for this email.", response_code="0")
    code = secrets.token_hex(16)      # the password changes only when the mailed link is opened
    ex("UPDATE users SET reset_code=? WHERE user_id=?", code, u["user_id"])
    mail(u["email"], "Reset your Surat Textile password",
         "Hi %s, open this link to get a new password: %s/reset?code=%s" % (u["name"], base_url(h), code))
    return dict(success="1", msg="A password reset link has been sent to your email.", response_code="1")


def change_pwd(f, h):
    u = user(f.get("user_id"))
    if not u:
        return fail("User not found.")
    if not pw_ok(u, f.get("old_pwd", "")):
        return fail("Old password is incorrect.")
    if len(f.get("new_pwd", "").strip()) < 6:
        return fail("New password must be at least 6 characters.")
    set_password(u["user_id"], f.get("new_pwd", "").strip())
    return ok("Your password has been changed successfully.")


ENDPOINTS["change_pwd_user"] = ENDPOINTS["change_pwd_admin"] = change_pwd


def phone_args(f):
    cid, mob = to_int(f.get("country_id")), str(f.get("mobile_no", "")).strip()
    if cid is not None and not q1("SELECT 1 FROM countries WHERE country_id=?", cid):
        return None, None, "Please choose a valid country."
    return cid, mob or None, None


@ep("edit_profile")
def edit_profile(f, h):
    u = user(f.get("user_id"))
    if not u:
        return fail("User not found.")
    name = f.get("name", "").strip()
    if not name:
        return fail("Please enter your name.")
    cid, mob, err = phone_args(f)
    if err:
        return fail(err)
    ex("UPDATE users SET name=?, country_id=?, mobile_no=? WHERE user_id=?", name, cid, mob, u["user_id"])
    if "shipping_add" in f:
        ex("UPDATE users SET shipping_add=? WHERE user_id=?", f["shipping_add"].strip(), u["user_id"])
    return ok("Your Profile updated Successfully")


@ep("edit_profile_admin")
def edit_profile_admin(f, h):
    u = user(f.get("user_id"))
    if not u:
        return fail("User not found.")
    name, email = f.get("name", "").strip(), f.get("email_id", "").strip() or u["email"]
    if not name or "@" not in email:
        return fail("Please enter a name and a valid email address.")
    other = user_by_email(email)
    if other and other["user_id"] != u["user_id"]:
        return fail("This email is already used by another account.")
    cid, mob, err = phone_args(f)
    if err:
        return fail(err)
    ex("UPDATE users SET name=?, email=?, support_email=?, country_id=?, mobile_no=? WHERE user_id=?", name, email,
       f.get("support_email", "").strip() or u["support_email"], cid, mob, u["user_id"])
    return ok("Your profile has been updated successfully.")


@ep("get_profile_details")
def get_profile_details(f, h):
    u = user(f.get("user_id"))
    if not u:
        return fail("User not found.", name=None, email_id=None, support_email_id=None, mobile_no=None,
                    country_code=None, country_id=None, saddress=None)
    lf = login_fields(u)
    return ok("", name=lf["name"], email_id=lf["email_id"], support_email_id=s(u["support_email"]),
              mobile_no=lf["mobile_no"], country_code=lf["country_code"], country_id=lf["country_id"],
              saddress=u["shipping_add"] or "")


@ep("get_admin_detail")
def get_admin_detail(f, h):
    return ok("", admin_email=support_email())


@ep("get_country_list")
def get_country_list(f, h):
    rows = q("SELECT country_id, country_name, country_code FROM countries ORDER BY country_name")
    if not rows:
        return fail("No country found.", success="No country found.", data=[])
    return ok("", success="1", data=[srow(r) for r in rows])


# ---------------------------------------------------------------- devices / blocking
@ep("update_device_token")
def update_device_token(f, h):
    raw = str(f.get("user_id", "")).strip()
    uid = None if raw in ("", "null") else to_int(raw)
    if uid is not None and not user(uid):
        return fail("User not found.")
    record_device(uid, f.get("device_id", f.get("deviceid", "")), f.get("device_type", "android"),
                  f.get("device_token", ""), logged=False)     # allow_access sent here is ignored
    return ok("Device token updated.")


@ep("get_block_details")
def get_block_details(f, h):
    u = user(f.get("user_id"))
    allow = "0"
    if u and u["user_type"] == 1:
        allow = "1"
    elif u and u["active"] and not u["is_block"]:
        d = device_row(u["user_id"], str(f.get("device_id", f.get("deviceid", ""))))
        allow = "1" if d and d["allow_access"] == 1 else "0"
    return dict(response_code="1", allow_login=allow,
                message="" if allow == "1" else "Sorry!! You are blocked. Please contact the shop.")


@ep("post_login_issue")
def post_login_issue(f, h):
    u = user_by_email(f.get("email"))
    if not u:
        return fail("No account found for this email.")
    reason = f.get("reason", "").strip()
    if not reason:
        return fail("Please choose a reason.")
    d = record_device(u["user_id"], f.get("deviceid", f.get("device_id", "")), f.get("device_type", "android"),
                      f.get("device_token", ""), logged=False)
    ex("UPDATE devices SET reason=?, reason_submitted_date=? WHERE record_id=?", reason, now(), d["record_id"])
    mail(support_email(), "Login issue from %s" % u["email"], "Device %s: %s" % (d["device_id"], reason))
    return ok("Your request has been sent. The shop will contact you soon.")


@ep("allow_access")
def allow_access(f, h):
    d = q1("SELECT * FROM devices WHERE record_id=?", to_int(f.get("record_id"), -1))
    uid = to_int(f.get("user_id"))
    if not d or (uid is not None and d["user_id"] != uid):
        return fail("Device not found.")
    a = flag(f.get("allow_access"))
    ex("UPDATE devices SET allow_access=? WHERE record_id=?", int(a), d["record_id"])
    return ok("Device access allowed." if a == "1" else "Device access revoked.")


@ep("block_user")
def block_user(f, h):
    u = user(f.get("user_id"))
    if not u or u["user_type"] == 1:
        return fail("User not found.")
    b = flag(f.get("is_block"))
    ex("UPDATE users SET is_block=? WHERE user_id=?", int(b), u["user_id"])
    return ok("User blocked successfully." if b == "1" else "User unblocked successfully.")


@ep("get_all_users")
def get_all_users(f, h):
    rows, err = page("SELECT user_id, name, email AS email_id, is_block FROM users WHERE user_type=2 "
                     "ORDER BY user_id DESC", (), f, "No more users.", "No user found.")
    return err or ok("", data=[srow(r) for r in rows])


@ep("get_user_detail_admin")
def get_user_detail_admin(f, h):
    u = user(f.get("user_id"))
    if not u:
        return fail("User not found.", name=None, email_id=None, total_orders="0", devices=[])
    devs = q("SELECT record_id, device_id, allow_access, device_type, reason, logged_date, reason_submitted_date "
             "FROM devices WHERE user_id=? ORDER BY record_id", u["user_id"])
    n = q1("SELECT COUNT(*) c FROM orders WHERE user_id=?", u["user_id"])["c"]
    return ok("", name=u["name"], email_id=u["email"], total_orders=str(n), is_block=str(u["is_block"]),
              devices=[srow(d) for d in devs])


# ---------------------------------------------------------------- categories
@ep("add_category")
def add_category(f, h):
    name = f.get("name", "").strip()
    if not name:
        return fail("Please enter a category name.")
    if q1("SELECT 1 FROM categories WHERE name=? COLLATE NOCASE AND deleted=0", name):
        return fail("This category already exists.")
    cur = ex("INSERT INTO categories(name) VALUES (?)", name)
    return ok("Category added successfully.", cat_id=str(cur.lastrowid))


@ep("delete_category")
def delete_category(f, h):
    c = q1("SELECT * FROM categories WHERE category_id=? AND deleted=0", to_int(f.get("category_id"), -1))
    if not c:
        return fail("Category not found.")
    if flag(f.get("is_delete")) == "1":
        ex("UPDATE categories SET deleted=1 WHERE category_id=?", c["category_id"])
        return ok("Category deleted successfully.")
    name = f.get("name", "")
    if not name.strip():
        return fail("Please enter a category name.")
    if q1("SELECT 1 FROM categories WHERE name=? COLLATE NOCASE AND deleted=0 AND category_id<>?",
          name.strip(), c["category_id"]):
        return fail("This category already exists.")
    ex("UPDATE categories SET name=? WHERE category_id=?", name, c["category_id"])
    return ok("Category renamed successfully.")


@ep("get_category_list")
def get_category_list(f, h):
    rows = q("SELECT category_id, name AS category_name FROM categories WHERE deleted=0 ORDER BY category_id")
    return ok("", data=[srow(r) for r in rows]) if rows else fail("Category Not Found", data=[])


@ep("get_all_categories_admin")
def get_all_categories_admin(f, h):
    rows, err = page(
        "SELECT c.category_id, c.name AS category_name, "
        "(SELECT COUNT(*) FROM products p WHERE p.category_id=c.category_id AND p.deleted=0) AS total_products, "
        "(SELECT COUNT(*) FROM catalogs k WHERE k.category_id=c.category_id AND k.deleted=0) AS total_catalogs "
        "FROM categories c WHERE c.deleted=0 ORDER BY c.category_id DESC", (), f,
        "No more categories.", "No category found.")
    return err or ok("", data=[srow(r) for r in rows])


# ---------------------------------------------------------------- products
P_SELECT = ("SELECT p.*, c.name AS category_name, k.name AS catalog_name, k.code AS catalog_code, "
            "k.hidden AS catalog_hidden, k.deleted AS catalog_deleted FROM products p "
            "LEFT JOIN categories c ON c.category_id=p.category_id "
            "LEFT JOIN catalogs k ON k.catalog_id=p.catalog_id ")


def product(pid):
    return q1(P_SELECT + "WHERE p.product_id=? AND p.deleted=0", to_int(pid, -1))


def catalog_count(cid, visible_only=False):
    return q1("SELECT COUNT(*) c FROM products WHERE catalog_id=? AND deleted=0" +
              (" AND hidden=0" if visible_only else ""), cid)["c"]


def list_item(r):
    return dict(product_id=s(r["product_id"]), product_name=r["name"], rate=r["rate"], unit_name=r["unit_name"],
                product_image=r["image"], tag="new" if is_new(r["created_date"]) else "")


def product_list(f, privacy):
    sql, args = P_SELECT + "WHERE p.deleted=0 AND p.hidden=0", []
    if privacy in ("0", "1"):
        sql += " AND p.privacy_type=?"
        args.append(privacy)
    cat = cat_filter(f.get("cat_id", f.get("category_id")))
    if cat is not None:
        sql += " AND p.category_id=?"
        args.append(cat)
    rows, err = page(sql + " ORDER BY p.product_id DESC", args, f, "No more products.", "No Product Found")
    return err or ok("", data=[list_item(r) for r in rows])


@ep("get_product_list")
def get_product_list(f, h):
    return product_list(f, "1")


@ep("get_product_list_user")
def get_product_list_user(f, h):
    v = str(f.get("is_public", "2")).strip()
    return product_list(f, v if v in ("0", "1") else "2")


@ep("get_product_detail")
def get_product_detail(f, h):
    r = product(f.get("pro_id", f.get("product_id")))
    if not r:
        return fail("No Product found", data=[])
    in_cat = r["catalog_id"] is not None
    retail = q1("SELECT COUNT(*) c FROM order_products WHERE product_id=?", r["product_id"])["c"]
    whole = q1("SELECT COUNT(*) c FROM order_catalog_products WHERE product_id=?", r["product_id"])["c"]
    d = dict(product_id=s(r["product_id"]), product_name=r["name"], rate=r["rate"], unit_name=r["unit_name"],
             product_desc=r["pdesc"], qty=s(r["qty"]), is_qty_display=r["is_qty_display"],
             privacy_type=r["privacy_type"], category_id=s(r["category_id"]), category_name=r["category_name"] or "",
             product_visible=s(r["hidden"]), wholesale_count=str(whole), retail_count=str(retail),
             wholesale_only=r["wholesale_only"], catalog_id=s(r["catalog_id"]) if in_cat else "",
             catalog_name=r["catalog_name"] if in_cat else "",
             catalog_show=s(1 if r["catalog_hidden"] or r["catalog_deleted"] else 0) if in_cat else "",
             admin_email=support_email(), product_image=r["image"], tag="new" if is_new(r["created_date"]) else "")
    return ok("", data=[d])


@ep("get_all_products_admin")
def get_all_products_admin(f, h):
    sql, args = P_SELECT + "WHERE p.deleted=0", []
    cat = cat_filter(f.get("category_id", f.get("cat_id")))
    if cat is not None:
        sql += " AND p.category_id=?"
        args.append(cat)
    rows, err = page(sql + " ORDER BY p.product_id DESC", args, f, "No more products.", "No Product Found")
    return err or ok("", data=[dict(product_id=s(r["product_id"]), name=r["name"], rate=r["rate"],
                                    unit_name=r["unit_name"], product_img=r["image"],
                                    catalog_name=r["catalog_name"] or "", catalog_code=r["catalog_code"] or "",
                                    product_visible=s(r["hidden"]), category_id=s(r["category_id"]))
                               for r in rows])


def product_values(f, pid=None):
    """Validates the add/update product form; returns (values dict, None) or (None, error message)."""
    name = f1(f, "product_name", "name").strip()
    if not name:
        return None, "Please enter the product name."
    cat = to_int(f.get("category_id"), -1)
    if not q1("SELECT 1 FROM categories WHERE category_id=? AND deleted=0", cat):
        return None, "Please choose a valid category."
    rate = to_num(f.get("rate") or "0")
    qty = to_int(f.get("qty") or "0")
    if rate is None or rate < 0:
        return None, "Please enter a valid rate."
    if qty is None or qty < 0:
        return None, "Please enter a valid quantity."
    raw = str(f.get("catalog_id", "")).strip()
    kid = None if raw in ("", "0", "null") else to_int(raw, -1)
    if kid is not None:
        k = q1("SELECT * FROM catalogs WHERE catalog_id=? AND deleted=0", kid)
        if not k:
            return None, "Catalog not found."
        n = q1("SELECT COUNT(*) c FROM products WHERE catalog_id=? AND deleted=0 AND product_id<>?",
               kid, pid or -1)["c"]
        if n >= k["qty"]:
            return None, "This catalog already has all its %d products." % k["qty"]
    return dict(name=name, category_id=cat, rate=fmt_num(rate), unit_name=f.get("unit_name", "").strip(),
                pdesc=f1(f, "product_desc", "description").strip(), qty=qty,
                is_qty_display=flag(f.get("is_qty_display")), hidden=int(flag(f.get("product_visible"))),
                privacy_type=flag(f.get("privacy_type"), "1"), wholesale_only=flag(f.get("wholesale_only")),
                catalog_id=kid), None


@ep("add_product")
def add_product(f, h):
    v, err = product_values(f)
    if err:
        return fail(err, product_id="")
    img = save_image("product", f.get("product_image"), "p")
    if img is None:
        return fail("The product image could not be read.", product_id="")
    v.update(image=img, created_date=now())
    cur = ex("INSERT INTO products(%s) VALUES (%s)" % (",".join(v), ",".join("?" * len(v))), *v.values())
    return ok("Product added successfully.", product_id=str(cur.lastrowid))


@ep("update_product")
def update_product(f, h):
    r = product(f.get("product_id", f.get("pro_id")))
    if not r:
        return fail("Product not found.", hidden="0", product_id="")
    pid = r["product_id"]
    if flag(f.get("is_delete")) == "1":
        ex("UPDATE products SET deleted=1 WHERE product_id=?", pid)
        if r["catalog_id"] is not None:
            ex("UPDATE catalogs SET hidden=1 WHERE catalog_id=?", r["catalog_id"])
            return ok("Product deleted successfully. Its catalog has been hidden.", hidden="1", product_id=str(pid))
        return ok("Product deleted successfully.", hidden="0", product_id=str(pid))
    v, err = product_values(f, pid)
    if err:
        return fail(err, hidden="0", product_id=str(pid))
    img = save_image("product", f.get("product_image"), "p")
    if img is None:
        return fail("The product image could not be read.", hidden="0", product_id=str(pid))
    if img:
        v["image"] = img
    ex("UPDATE products SET %s WHERE product_id=?" % ",".join(k + "=?" for k in v), *v.values(), pid)
    k = q1("SELECT hidden FROM catalogs WHERE catalog_id=?", v["catalog_id"]) if v["catalog_id"] else None
    return ok("Product updated successfully.", hidden=s(k["hidden"]) if k else "0", product_id=str(pid))


@ep("hide_product")
def hide_product(f, h):
    r = product(f.get("pro_id", f.get("product_id")))
    if not r:
        return fail("Product not found.", hidden="0")
    hide = flag(f.get("is_hide"))
    ex("UPDATE products SET hidden=? WHERE product_id=?", int(hide), r["product_id"])
    if hide == "1" and r["catalog_id"] is not None:
        ex("UPDATE catalogs SET hidden=1 WHERE catalog_id=?", r["catalog_id"])
        return ok("Product hidden. Its catalog has been hidden too.", hidden="1")
    return ok("Product hidden successfully." if hide == "1" else "Product is visible now.", hidden="0")


# ---------------------------------------------------------------- catalogs
def catalog(cid):
    return q1("SELECT k.*, c.name AS category_name FROM catalogs k LEFT JOIN categories c "
              "ON c.category_id=k.category_id WHERE k.catalog_id=? AND k.deleted=0", to_int(cid, -1))


def catalog_values(f, cid=None):
    name = f1(f, "catalog_name", "name").strip()
    if not name:
        return None, "Please enter the catalog name."
    cat = to_int(f.get("category_id"), -1)
    if not q1("SELECT 1 FROM categories WHERE category_id=? AND deleted=0", cat):
        return None, "Please choose a valid category."
    rate = to_num(f.get("rate") or "0")
    qty = to_int(f1(f, "qty", "total_qty") or "0")
    if rate is None or rate < 0:
        return None, "Please enter a valid rate."
    if qty is None or qty < 1:
        return None, "Please enter the number of products (at least 1)."
    if cid is not None and catalog_count(cid) > qty:
        return None, "This catalog already has %d products." % catalog_count(cid)
    return dict(name=name, code=f1(f, "catalog_code", "code").strip(), cdesc=f1(f, "catalog_desc", "cdesc").strip(),
                rate=rate, qty=qty, category_id=cat), None


@ep("add_catalog")
def add_catalog(f, h):
    v, err = catalog_values(f)
    if err:
        return fail(err, catalog_id="")
    img = save_image("catalog", f1(f, "catalog_image", "catalog_img"), "c")
    if img is None:
        return fail("The catalog image could not be read.", catalog_id="")
    v.update(image=img, hidden=1, created_date=now())
    cur = ex("INSERT INTO catalogs(%s) VALUES (%s)" % (",".join(v), ",".join("?" * len(v))), *v.values())
    return ok("Catalog added successfully. Add its products, then make it live.", catalog_id=str(cur.lastrowid))


@ep("update_catalog")
def update_catalog(f, h):
    k = catalog(f.get("catalog_id"))
    if not k:
        return fail("Catalog not found.", catalog_id="")
    v, err = catalog_values(f, k["catalog_id"])
    if err:
        return fail(err, catalog_id=str(k["catalog_id"]))
    img = save_image("catalog", f1(f, "catalog_image", "catalog_img"), "c")
    if img is None:
        return fail("The catalog image could not be read.", catalog_id=str(k["catalog_id"]))
    if img:
        v["image"] = img
    ex("UPDATE catalogs SET %s WHERE catalog_id=?" % ",".join(x + "=?" for x in v), *v.values(), k["catalog_id"])
    return ok("Catalog updated successfully.", catalog_id=str(k["catalog_id"]))


@ep("hide_catalog")
def hide_catalog(f, h):
    k = catalog(f.get("catalog_id"))
    if not k:
        return fail("Catalog not found.")
    hide = flag(f.get("is_hide"))
    ex("UPDATE catalogs SET hidden=? WHERE catalog_id=?", int(hide), k["catalog_id"])
    return ok("Catalog hidden successfully." if hide == "1" else "Catalog is live now.")


@ep("make_catalog_live")
def make_catalog_live(f, h):
    k = catalog(f.get("catalog_id"))
    if not k:
        return fail("Catalog not found.")
    ex("UPDATE catalogs SET hidden=0 WHERE catalog_id=?", k["catalog_id"])
    return ok("Your catalog is live now.")


@ep("get_all_catalogs_admin")
def get_all_catalogs_admin(f, h):
    sql, args = ("SELECT k.*, c.name AS cat_name FROM catalogs k LEFT JOIN categories c "
                 "ON c.category_id=k.category_id WHERE k.deleted=0"), []
    cat = cat_filter(f.get("category_id", f.get("cat_id")))
    if cat is not None:
        sql += " AND k.category_id=?"
        args.append(cat)
    rows, err = page(sql + " ORDER BY k.catalog_id DESC", args, f, "No more catalogs.", "No catalog found.")
    return err or ok("", data=[dict(catalog_id=s(r["catalog_id"]), name=r["name"], rate="%.2f" % r["rate"],
                                    code=r["code"], catalog_img=r["image"], category_id=s(r["category_id"]),
                                    cat_name=r["cat_name"] or "", catalog_visible=s(r["hidden"]),
                                    product_count=s(catalog_count(r["catalog_id"])), qty=s(r["qty"]))
                               for r in rows])


@ep("get_catalog_detail")
def get_catalog_detail(f, h):
    k = catalog(f.get("catalog_id"))
    if not k:
        return fail("Catalog not found.", data=[])
    return ok("", data=[dict(catalog_id=s(k["catalog_id"]), catalog_name=k["name"], catalog_code=k["code"],
                             catalog_desc=k["cdesc"], rate="%.2f" % k["rate"], qty=s(k["qty"]),
                             category_name=k["category_name"] or "", category_id=s(k["category_id"]),
                             product_count=s(catalog_count(k["catalog_id"])), catalog_show=s(k["hidden"]),
                             admin_email=support_email(), catalog_image=k["image"])])


@ep("get_catalog_products")
def get_catalog_products(f, h):
    k = catalog(f.get("catalog_id"))
    if not k:
        return fail("Catalog not found.", total_qty="0", is_show="1", products=[])
    rows = q("SELECT product_id, image, name, hidden AS product_visible FROM products "
             "WHERE catalog_id=? AND deleted=0 ORDER BY product_id", k["catalog_id"])
    extra = dict(total_qty=s(k["qty"]), is_show=s(k["hidden"]), products=[srow(r) for r in rows])
    return ok("", **extra) if rows else fail("No product in this catalog yet.", **extra)


@ep("get_catalog_list_front")
def get_catalog_list_front(f, h):
    sql, args = "SELECT * FROM catalogs WHERE deleted=0 AND hidden=0", []
    cat = cat_filter(f.get("cat_id", f.get("category_id")))
    if cat is not None:
        sql += " AND category_id=?"
        args.append(cat)
    rows, err = page(sql + " ORDER BY catalog_id DESC", args, f, "No more catalogs.", "No Catalog Found")
    return err or ok("", data=[dict(catalog_id=s(r["catalog_id"]), catalog_name=r["name"], rate="%.2f" % r["rate"],
                                    code=r["code"], catalog_image=r["image"], cdesc=r["cdesc"],
                                    tag="new" if is_new(r["created_date"]) else "",
                                    product_count=s(catalog_count(r["catalog_id"], True)),
                                    category_id=s(r["category_id"])) for r in rows])


@ep("get_catalog_detail_front")
def get_catalog_detail_front(f, h):
    k = catalog(f.get("catalog_id"))
    if not k:
        return fail("Catalog not found.", data=[], products=None)
    rows = q("SELECT name, image, product_id FROM products WHERE catalog_id=? AND deleted=0 AND hidden=0 "
             "ORDER BY product_id", k["catalog_id"])
    d = dict(catalog_id=s(k["catalog_id"]), catalog_name=k["name"], catalog_code=k["code"], catalog_desc=k["cdesc"],
             rate="%.2f" % k["rate"], category_name=k["category_name"] or "", category_id=s(k["category_id"]),
             admin_email=support_email(), product_count=str(len(rows)), catalog_show=s(k["hidden"]),
             catalog_image=k["image"], qty=s(k["qty"]))
    return ok("", data=[d], products=[srow(r) for r in rows] or None)


# ---------------------------------------------------------------- wishlists
def wish_change(f, table, col, key, add):
    u = user(f.get("user_id"))
    if not u:
        return fail("Please log in first.")
    raw = str(f.get(key, "")).strip()
    if not add and raw.lower() == "delete_all":
        ex("DELETE FROM %s WHERE user_id=?" % table, u["user_id"])
        return ok("Wishlist cleared.")
    ids = id_list(raw)
    src = "products WHERE product_id" if col == "product_id" else "catalogs WHERE catalog_id"
    for i in ids:
        if add:
            if q1("SELECT 1 FROM %s=? AND deleted=0" % src, i):
                ex("INSERT OR IGNORE INTO %s(user_id, %s) VALUES (?,?)" % (table, col), u["user_id"], i)
        else:
            ex("DELETE FROM %s WHERE user_id=? AND %s=?" % (table, col), u["user_id"], i)
    return ok("Added to wishlist." if add else "Removed from wishlist.")


@ep("add_wishlist_retail")
def add_wishlist_retail(f, h):
    return wish_change(f, "wish_retail", "product_id", "pro_id_str", True)


@ep("delete_wishlist_retail")
def delete_wishlist_retail(f, h):
    return wish_change(f, "wish_retail", "product_id", "pro_id_str", False)


@ep("add_wishlist_wholesale")
def add_wishlist_wholesale(f, h):
    return wish_change(f, "wish_wholesale", "catalog_id", "cat_id_str", True)


@ep("delete_wishlist_wholesale")
def delete_wishlist_wholesale(f, h):
    return wish_change(f, "wish_wholesale", "catalog_id", "cat_id_str", False)


@ep("get_wishlist_retail")
def get_wishlist_retail(f, h):
    rows, err = page("SELECT p.* FROM wish_retail w JOIN products p ON p.product_id=w.product_id "
                     "WHERE w.user_id=? AND p.deleted=0 AND p.hidden=0 ORDER BY w.id DESC",
                     (to_int(f.get("user_id"), -1),), f, "No more favourite products.", "No favourite product found.")
    return err or ok("", data=[dict(product_id=s(r["product_id"]), product_name=r["name"], rate=r["rate"],
                                    unit_name=r["unit_name"], product_image=r["image"],
                                    product_visible=s(r["hidden"])) for r in rows])


@ep("get_wishlist_wholesale")
def get_wishlist_wholesale(f, h):
    rows, err = page("SELECT k.* FROM wish_wholesale w JOIN catalogs k ON k.catalog_id=w.catalog_id "
                     "WHERE w.user_id=? AND k.deleted=0 AND k.hidden=0 ORDER BY w.id DESC",
                     (to_int(f.get("user_id"), -1),), f, "No more favourite catalogs.", "No favourite catalog found.")
    return err or ok("", data=[dict(catalog_id=s(r["catalog_id"]), name=r["name"], rate="%.2f" % r["rate"],
                                    code=r["code"], catalog_image=r["image"]) for r in rows])


# ---------------------------------------------------------------- orders
def product_state(pid, logged_in=True):
    """(available, wholesale_only) for a cart product."""
    r = q1("SELECT * FROM products WHERE product_id=?", pid)
    if not r:
        return False, "0", None
    okay = not r["deleted"] and not r["hidden"] and (logged_in or r["privacy_type"] == "1")
    return okay, r["wholesale_only"], r


def unavailable(product_ids, catalog_ids):
    for pid in product_ids:
        okay, wonly, r = product_state(pid)
        if not okay or wonly == "1":
            return "%s is not available any more. Please remove it from your cart." % (
                '"%s"' % r["name"] if r else "Product %d" % pid)
    for cid in catalog_ids:
        k = q1("SELECT * FROM catalogs WHERE catalog_id=?", cid)
        if not k or k["deleted"] or k["hidden"]:
            return "%s is out of stock. Please remove it from your cart." % (
                'Catalog "%s"' % k["name"] if k else "Catalog %d" % cid)
    return None


@ep("check_order")
def check_order(f, h):
    logged = str(f.get("is_login", "")).strip() == "1"
    prods = []
    for pid in id_list(f.get("product_str")):
        okay, wonly, _ = product_state(pid, logged)
        prods.append(dict(product_id=str(pid), is_approved="1" if okay else "0", wholesaleonly=wonly or "0"))
    cats = []
    for cid in id_list(f.get("catalog_str")):
        k = q1("SELECT * FROM catalogs WHERE catalog_id=?", cid)
        cats.append(dict(catalog_id=str(cid), is_show="1" if not k or k["deleted"] or k["hidden"] else "0",
                         total_products=str(catalog_count(cid, True) if k else 0)))
    return ok("", products=prods, data=cats)


@ep("send_order_login")
def send_order_login(f, h):
    pids, cids = id_list(f.get("product_str")), id_list(f.get("catalog_str"))
    if not pids and not cids:
        return fail("Your cart is empty.")
    err = unavailable(pids, cids)
    return fail(err) if err else ok("Please log in to send your order.")


def json_list(v):
    try:
        x = json.loads(v) if v and str(v).strip() else []
        return x if isinstance(x, list) else []
    except ValueError:
        return None


def money(v, default=0.0):
    x = to_num(str(v).replace(",", "")) if v is not None and str(v).strip() not in ("-", "") else None
    return default if x is None else x


@ep("send_order")
def send_order(f, h):
    keys = dict(updated_add="0", updated_mobile="0", order_id="")
    u = user(f.get("user_id"))
    if not u:
        return fail("Please log in to send your order.", **keys)
    if u["user_type"] != 1 and (u["is_block"] or not u["active"]):
        return fail("Your account cannot place orders. Please contact the shop.", **keys)
    prods, cats = json_list(f.get("products")), json_list(f.get("catalogs"))
    if prods is None or cats is None:
        return fail("The cart could not be read.", **keys)
    prods = [p for p in prods if isinstance(p, dict) and to_int(p.get("product_id")) is not None]
    cats = [c for c in cats if isinstance(c, dict) and to_int(c.get("catalog_id")) is not None]
    if not prods and not cats:
        return fail("Your cart is empty.", **keys)
    err = unavailable([to_int(p["product_id"]) for p in prods], [to_int(c["catalog_id"]) for c in cats])
    if err:
        return fail(err, **keys)
    cid, mob = to_int(f.get("country_id")), str(f.get("mobile_no", "")).strip()
    if str(f.get("is_mobile_edited", "0")) == "1":
        ex("UPDATE users SET country_id=?, mobile_no=? WHERE user_id=?", cid, mob or None, u["user_id"])
        keys["updated_mobile"] = "1"
    if str(f.get("is_edit", "0")) == "1":
        ex("UPDATE users SET shipping_add=? WHERE user_id=?", str(f.get("shipping_add", "")).strip(), u["user_id"])
        keys["updated_add"] = "1"
    total = money(f.get("total_bill"), None)
    lines = []
    for p in prods:
        r = q1("SELECT * FROM products WHERE product_id=?", to_int(p["product_id"]))
        qty, rate = max(1, int(money(p.get("qty"), 1))), money(p.get("rate"), to_num(r["rate"], 0))
        lines.append((r, qty, rate, money(p.get("product_total_amount"), qty * rate)))
    clines = []
    for c in cats:
        k = q1("SELECT * FROM catalogs WHERE catalog_id=?", to_int(c["catalog_id"]))
        qty, rate = max(1, int(money(c.get("catalog_qty", c.get("qty")), 1))), money(c.get("rate"), k["rate"])
        clines.append((k, qty, rate, money(c.get("catalog_total_amount"), qty * rate)))
    if total is None:
        total = sum(x[3] for x in lines) + sum(x[3] for x in clines)
    cur = ex("INSERT INTO orders(user_id, order_date, total_bill, country_id, mobile_no, shipping_add, is_admin, "
             "is_viewed) VALUES (?,?,?,?,?,?,?,0)", u["user_id"], now(), fmt_num(total),
             cid if cid is not None else u["country_id"], mob or u["mobile_no"],
             str(f.get("shipping_add", "")).strip() or u["shipping_add"] or "",
             flag(f.get("is_admin", "1" if u["user_type"] == 1 else "0")))
    oid = cur.lastrowid
    for r, qty, rate, amt in lines:
        ex("INSERT INTO order_products(order_id, product_id, product_name, product_image, qty, rate, total) "
           "VALUES (?,?,?,?,?,?,?)", oid, r["product_id"], r["name"], r["image"], str(qty), fmt_num(rate),
           fmt_num(amt))
    for k, qty, rate, amt in clines:
        snap = q("SELECT product_id, name, image FROM products WHERE catalog_id=? AND deleted=0 AND hidden=0 "
                 "ORDER BY product_id", k["catalog_id"])
        lid = ex("INSERT INTO order_catalogs(order_id, catalog_id, catalog_name, catalog_image, qty, rate, total, "
                 "total_pro) VALUES (?,?,?,?,?,?,?,?)", oid, k["catalog_id"], k["name"], k["image"], str(qty),
                 "%.2f" % rate, fmt_num(amt), len(snap)).lastrowid
        for sp in snap:
            ex("INSERT INTO order_catalog_products(line_id, order_id, catalog_id, product_id, product_name, "
               "product_image) VALUES (?,?,?,?,?,?)", lid, oid, k["catalog_id"], sp["product_id"], sp["name"],
               sp["image"])
    mail(support_email(), "New order #%d from %s" % (oid, u["email"]),
         "%d product line(s), %d catalog line(s), total %s" % (len(lines), len(clines), fmt_num(total)))
    keys["order_id"] = str(oid)
    return ok("Your order has been sent successfully. Order no. %d" % oid, **keys)


def order_count_sql():
    return ("(SELECT COUNT(*) FROM order_products x WHERE x.order_id=o.order_id) + "
            "(SELECT COUNT(*) FROM order_catalogs y WHERE y.order_id=o.order_id)")


@ep("get_my_orders")
def get_my_orders(f, h):
    rows, err = page("SELECT o.order_id, o.order_date AS order_on, %s AS total_products, o.total_bill "
                     "FROM orders o WHERE o.user_id=? ORDER BY o.order_id DESC" % order_count_sql(),
                     (to_int(f.get("user_id"), -1),), f, "No more orders.", "No order found.")
    return err or ok("", data=[srow(r) for r in rows])


@ep("get_order_inquiry")
def get_order_inquiry(f, h):
    rows, err = page("SELECT o.order_id, o.order_date, u.email AS email_id, o.total_bill, o.is_viewed, "
                     "COALESCE(o.mobile_no, '') AS mobile_no, %s AS total_products FROM orders o "
                     "LEFT JOIN users u ON u.user_id=o.user_id ORDER BY o.order_id DESC" % order_count_sql(),
                     (), f, "No more orders.", "No order found.")
    return err or ok("", data=[srow(r) for r in rows])


@ep("get_order_detail")
def get_order_detail(f, h):
    o = q1("SELECT o.*, u.email, u.name, c.country_name FROM orders o LEFT JOIN users u ON u.user_id=o.user_id "
           "LEFT JOIN countries c ON c.country_id=o.country_id WHERE o.order_id=?", to_int(f.get("order_id"), -1))
    if not o:
        return fail("Order not found.", products=[], catalogs=[])
    if str(f.get("user_type", "")).strip() == "1":
        ex("UPDATE orders SET is_viewed=1 WHERE order_id=?", o["order_id"])
    prods = [dict(product_id=s(r["product_id"]), product_name=r["product_name"], type="Product",
                  product_image=r["product_image"], qty=r["qty"], rate=r["rate"], total_purchase_bill=r["total"])
             for r in q("SELECT * FROM order_products WHERE order_id=? ORDER BY id", o["order_id"])]
    cats = [dict(type="Catalog", qty=r["qty"], rate=r["rate"], total_purchase_bill=r["total"],
                 catalog_id=s(r["catalog_id"]), catalog_name=r["catalog_name"], catalog_image=r["catalog_image"],
                 total_pro=s(r["total_pro"]))
            for r in q("SELECT * FROM order_catalogs WHERE order_id=? ORDER BY id", o["order_id"])]
    return ok("", order_id=s(o["order_id"]), order_date=o["order_date"], email_id=o["email"] or "",
              name=o["name"] or "", total_bill=o["total_bill"], mobile_no=o["mobile_no"] or "",
              country=o["country_name"] or "", shipping_add=o["shipping_add"] or "",
              is_viewed="1" if str(f.get("user_type", "")).strip() == "1" else s(o["is_viewed"]),
              products=prods, catalogs=cats)


@ep("get_order_product_details")
def get_order_product_details(f, h):
    rows = q("SELECT product_id, product_name, product_image FROM order_catalog_products "
             "WHERE order_id=? AND catalog_id=? ORDER BY id", to_int(f.get("order_id"), -1),
             to_int(f.get("catalog_id"), -1))
    return ok("", products=[srow(r) for r in rows]) if rows else fail("No product found for this catalog.",
                                                                       products=[])


# ---------------------------------------------------------------- design requests, messages, enquiries
@ep("request_design_quote")
def request_design_quote(f, h):
    email = str(f1(f, "email_id", "email")).strip()
    if "@" not in email:
        return fail("Please enter a valid email address.")
    if not str(f.get("design_image", "")).strip():
        return fail("Please choose a design image.")
    img = save_image("design", f.get("design_image"), "d")
    if not img:
        return fail("The design image could not be read.")
    ex("INSERT INTO designs(email_id, description, image, created_date) VALUES (?,?,?,?)", email,
       str(f.get("description", "")).strip(), img, now())
    mail(support_email(), "Design quote request from %s" % email, str(f.get("description", "")).strip())
    return ok("Your design request has been sent. We will contact you soon.")


@ep("get_request_design")
def get_request_design(f, h):
    rows, err = page("SELECT email_id, description, created_date, image AS design_image FROM designs "
                     "ORDER BY id DESC", (), f, "No more design requests.", "No design request found.")
    return err or ok("", data=[srow(r) for r in rows])


@ep("user_message")
def user_message(f, h):
    subject, msg = str(f.get("subject", "")).strip(), str(f.get("message", "")).strip()
    if not subject or not msg:
        return fail("Please enter a subject and a message.")
    mtype = flag(f.get("message_type"))
    ex("INSERT INTO messages(user_id, subject, message, message_type, created_date) VALUES (?,?,?,?,?)",
       str(f.get("user_id", "")), subject, msg, mtype, now())
    u = user(f.get("user_id"))
    mail(support_email(), "%s: %s" % ("Bug report" if mtype == "1" else "Suggestion", subject),
         "From %s: %s" % (u["email"] if u else "guest", msg))
    return ok("Thank you! Your %s has been sent." % ("bug report" if mtype == "1" else "suggestion"))


@ep("app_inquiry_email")
def app_inquiry_email(f, h):
    name, email, msg = (str(f.get(k, "")).strip() for k in ("name", "email", "message"))
    if not name or "@" not in email or not msg:
        return fail("Please enter your name, a valid email and a message.")
    ex("INSERT INTO inquiries(name, email, country_id, mobile_number, message, created_date) VALUES (?,?,?,?,?,?)",
       name, email, str(f.get("country_id", "")), str(f.get("mobile_number", "")).strip(), msg, now())
    mail(support_email(), "App inquiry from %s" % name,
         "%s <%s> phone %s (country %s): %s" % (name, email, f.get("mobile_number", ""), f.get("country_id", ""), msg))
    return ok("Thank you! Your inquiry has been sent. We will contact you soon.")


# ---------------------------------------------------------------- broadcasts
def broadcast_tokens(privacy):
    """Push tokens of the audience: "1" guest devices, "0" devices of active clients, "2" both."""
    guest = "d.user_id IS NULL"
    client = ("d.user_id IN (SELECT user_id FROM users WHERE user_type=2 AND active=1 AND is_block=0) "
              "AND d.allow_access=1")
    cond = {"1": guest, "0": client}.get(privacy, "(%s) OR (%s)" % (guest, client))
    return [r["device_token"] for r in q("SELECT d.device_token FROM devices d WHERE d.device_token<>'' AND (%s) "
                                         "GROUP BY d.device_token ORDER BY MIN(d.record_id)" % cond)]


@ep("send_broadcastmsg")
def send_broadcastmsg(f, h):
    start = start_of(f)
    mid = to_int(f.get("msg_id"))
    if mid is None:
        title, msg = str(f.get("title", "")).strip(), str(f.get("message", "")).strip()
        if not title or not msg:
            return fail("Please enter a title and a message.", data_found="0", msg_id="", total_sent="0")
        privacy = str(f.get("privacy_type", "2")).strip()
        privacy = privacy if privacy in ("0", "1", "2") else "2"
        mid = ex("INSERT INTO broadcasts(title, message, privacy_type, created_date) VALUES (?,?,?,?)",
                 title, msg, privacy, now()).lastrowid
        for i, t in enumerate(broadcast_tokens(privacy)):
            ex("INSERT INTO broadcast_targets(msg_id, seq, token) VALUES (?,?,?)", mid, i, t)
        first = True
    else:
        first = False
    b = q1("SELECT * FROM broadcasts WHERE msg_id=?", mid)
    if not b:
        return fail("Message not found.", data_found="0", msg_id=str(mid), total_sent="0")
    batch = q("SELECT token FROM broadcast_targets WHERE msg_id=? AND seq>=? ORDER BY seq LIMIT ?",
              mid, start, PAGE_SIZE)
    for r in batch:
        log("PUSH token=%s msg_id=%d title=%s message=%s" % (r["token"], mid, b["title"], b["message"]))
    if batch:
        ex("UPDATE broadcasts SET sent=MAX(sent, ?) WHERE msg_id=?", start + len(batch), mid)
        return ok("Sending your message.", data_found="1", msg_id=str(mid), total_sent=str(len(batch)))
    if first:
        return ok("Your message has been sent successfully.", data_found="0", msg_id=str(mid), total_sent="0")
    return fail("Your message has been sent to all devices.", data_found="0", msg_id=str(mid), total_sent="0")


# ---------------------------------------------------------------- HTTP
class Handler(BaseHTTPRequestHandler):
    server_version = "SuratTextileStandIn/1.0"

    def log_request(self, code="-", size="-"):
        log("HTTP %s %s %s" % (self.command, urlparse(self.path).path, code))

    def log_message(self, fmt, *args):
        log("HTTP %s" % (fmt % args))

    def reply(self, code, body, ctype):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_json(self, obj, code=200):
        self.reply(code, json.dumps(obj), "application/json; charset=utf-8")

    def do_GET(self):
        self.route()

    def do_POST(self):
        self.route()

    def do_HEAD(self):
        self.route()

    def route(self):
        u = urlparse(self.path)
        path = unquote(u.path)
        try:
            if path.startswith("/ws/"):
                return self.service(path[4:].strip("/"), u.query)
            if path == "/version":
                return self.reply(200, LATEST_VERSION, "text/plain; charset=utf-8")
            if path.startswith("/images/"):
                return self.image(path)
            if path == "/thumb":
                src = dict(parse_qsl(u.query, keep_blank_values=True)).get("src", "")
                return self.image(unquote(urlparse(src.replace(" ", "%20")).path))
            if path in ("/activate", "/reset"):
                return self.account_link(path, dict(parse_qsl(u.query, keep_blank_values=True)).get("code", ""))
            self.reply(404, "Not found", "text/plain; charset=utf-8")
        except (BrokenPipeError, ConnectionResetError):
            pass

    def image(self, path):
        parts = path.split("/")      # "", "images", kind, name
        data = None
        if len(parts) == 4 and parts[1] == "images" and parts[2] in ("product", "catalog", "design"):
            with LOCK:
                data = read_file(parts[2], parts[3])
        if data is None:
            return self.reply(404, "Image not found", "text/plain; charset=utf-8")
        ctype = "image/png" if data[:4] == b"\x89PNG" else "image/gif" if data[:3] == b"GIF" else "image/jpeg"
        self.reply(200, data, ctype)

    def account_link(self, path, code):
        """The mailed links: /activate activates the account, /reset sets and shows a new password."""
        col = "activation_code" if path == "/activate" else "reset_code"
        with LOCK:
            u = q1("SELECT * FROM users WHERE %s=?" % col, code) if code else None
            if u and col == "activation_code":
                ex("UPDATE users SET active=1, activation_code=NULL WHERE user_id=?", u["user_id"])
                text = "<h2>Your account is activated.</h2><p>You can now log in to the Surat Textile app.</p>"
            elif u:
                pw = secrets.token_hex(4)
                set_password(u["user_id"], pw)
                ex("UPDATE users SET reset_code=NULL WHERE user_id=?", u["user_id"])
                text = "<h2>Your password has been reset.</h2><p>Your new password is: <b>%s</b></p>" % pw
            DB.commit()
        if not u:
            return self.reply(404, "<html><body><h2>This link is not valid or was already used.</h2></body></html>",
                              "text/html; charset=utf-8")
        log("%s user_id=%d email=%s" % ("ACTIVATED" if col == "activation_code" else "PASSWORD_RESET",
                                        u["user_id"], u["email"]))
        self.reply(200, "<html><body>%s</body></html>" % text, "text/html; charset=utf-8")

    def service(self, name, query):
        fields = dict(parse_qsl(query, keep_blank_values=True))
        n = int(self.headers.get("Content-Length") or 0)
        if n > MAX_BODY:
            return self.send_json(fail("Request too large."), 413)
        if n:
            body = self.rfile.read(n).decode("utf-8", "replace")
            if "json" in (self.headers.get("Content-Type") or ""):
                try:
                    fields.update({k: s(v) for k, v in json.loads(body).items()})
                except (ValueError, AttributeError):
                    pass
            else:
                fields.update(parse_qsl(body, keep_blank_values=True))
        fn = ENDPOINTS.get(name)
        if not fn:
            return self.send_json(fail("Unknown service: %s" % name), 404)
        with LOCK:
            try:
                res = fn(fields, self)
                DB.commit()
            except Exception as e:          # report instead of dropping the connection
                DB.rollback()
                log("ERROR %s: %r" % (name, e))
                res = fail("Server error: %s" % e)
        self.send_json(res)


def init_db(path):
    global DB
    DB = sqlite3.connect(path, check_same_thread=False)
    DB.row_factory = sqlite3.Row
    DB.executescript(SCHEMA)
    if not q1("SELECT 1 FROM countries"):
        DB.executemany("INSERT INTO countries(country_name, country_code) VALUES (?,?)", COUNTRIES)
    if not q1("SELECT 1 FROM users WHERE user_type=1"):
        uid = ex("INSERT INTO users(user_type, name, email, active, support_email, created_date) "
                 "VALUES (1,'Admin',?,1,?,?)", ADMIN_EMAIL, SUPPORT_EMAIL, now()).lastrowid
        set_password(uid, ADMIN_PASSWORD)
    DB.commit()


def main():
    global LOG, LATEST_VERSION
    ap = argparse.ArgumentParser(description="Stand-in backend for the Surat Textile app (not the real one).")
    ap.add_argument("--port", type=int, default=8642)
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--db", default=":memory:")
    ap.add_argument("--latest-version", default="1")
    ap.add_argument("--log", default=None, help="log file (default: stderr)")
    a = ap.parse_args()
    LATEST_VERSION = str(a.latest_version)
    if a.log:
        LOG = open(a.log, "a", encoding="utf-8")
    init_db(a.db)
    httpd = ThreadingHTTPServer((a.host, a.port), Handler)

    def stop(*_):
        threading.Thread(target=httpd.shutdown, daemon=True).start()
    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    log("START listening on %s:%d db=%s" % (a.host, httpd.server_address[1], a.db))
    print("READY %d" % httpd.server_address[1], flush=True)
    try:
        httpd.serve_forever()
    finally:
        httpd.server_close()
        with LOCK:
            DB.close()
        log("STOP")
        if LOG is not sys.stderr:
            LOG.close()


if __name__ == "__main__":
    main()
