#!/usr/bin/env python3
"""Stand-in for the app's backend server, which can't be had.

Does the real work on seed data (seed.json) kept in an in-memory SQLite db.
Usage: python3 stubs/backend/server.py [--port 8765]
"""
import json, mimetypes, os, secrets, sqlite3, sys, tempfile, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(sys.argv[sys.argv.index('--port') + 1]) if '--port' in sys.argv else 8765
BASE = 'http://127.0.0.1:%d' % PORT
SCHEMA = {
    'weddings': 'id TEXT PRIMARY KEY, title TEXT',
    'members': 'id INTEGER PRIMARY KEY, login_id TEXT, name TEXT, phone TEXT, email_address TEXT, user_type TEXT',
    'posts': 'id INTEGER PRIMARY KEY, login_id TEXT, name TEXT, post TEXT, image TEXT, video TEXT, '
             'total_comments INTEGER, created_at TEXT',
    'wishlist': 'id INTEGER PRIMARY KEY, login_id TEXT, title TEXT, image TEXT, status TEXT',
    'sponsors': 'id INTEGER PRIMARY KEY, login_id TEXT, company_name TEXT, url TEXT, description TEXT, logo TEXT',
}
SYNCED = ('posts', 'wishlist', 'sponsors', 'members')


def create(con):
    for table, cols in SCHEMA.items():
        con.execute('CREATE TABLE %s (%s, updated_at TEXT)' % (table, cols))


def insert(con, table, row):
    sql = 'INSERT INTO %s (%s) VALUES (%s)' % (table, ','.join(row), ','.join('?' * len(row)))
    return con.execute(sql, list(row.values())).lastrowid


db = sqlite3.connect(':memory:', check_same_thread=False)
db.row_factory = sqlite3.Row
lock = threading.Lock()
create(db)
with open(os.path.join(HERE, 'seed.json')) as f:
    for table, seed_rows in json.loads(f.read().replace('{base}', BASE)).items():
        for r in seed_rows:
            insert(db, table, dict(r, updated_at='2020-01-01 00:00:00'))
db.commit()
otps = {}    # phone -> last otp sent
tokens = {}  # token -> (member id, wedding id)


def rows(sql, *args):
    return [dict(r) for r in db.execute(sql, args)]


def now():
    return time.strftime('%Y-%m-%d %H:%M:%S')


def login(d):
    phone = str(d.get('phone'))
    weddings = rows('SELECT w.id AS login_id, w.title FROM weddings w JOIN members m ON m.login_id = w.id '
                    'WHERE m.phone = ? ORDER BY w.id', phone)
    if not weddings:
        return {'status': 0, 'msg': 'Phone number is not registered.'}
    otps[phone] = '%04d' % secrets.randbelow(10000)
    print('SMS to %s: OTP %s' % (phone, otps[phone]), flush=True)  # stands in for the text message
    return {'status': 1, 'msg': 'OTP sent', 'otp': otps[phone], 'weddings': weddings}


def chk_otp(d):
    p = str(d.get('phone'))
    m = rows('SELECT * FROM members WHERE (phone = ? OR email_address = ?) AND login_id = ?',
             p, p, str(d.get('login_id')))
    if 'otp' in d and (not m or otps.get(m[0]['phone']) != str(d['otp'])):
        return {'status': 0, 'msg': 'Invalid OTP'}
    if not m:
        return {'status': 0, 'msg': 'You are not a member of this wedding.'}
    token = secrets.token_hex(16)
    tokens[token] = (m[0]['id'], m[0]['login_id'])
    return {'status': 1, 'msg': 'Logged in successfully.', 'file_path': '%s/wedd/%s.db' % (BASE, token)}


def wedd_db(member_id, wid):
    with tempfile.TemporaryDirectory() as tmp:
        path = os.path.join(tmp, 'wedd.db')
        out = sqlite3.connect(path)
        create(out)
        for r in rows('SELECT * FROM weddings WHERE id IN (SELECT login_id FROM members WHERE phone = '
                      '(SELECT phone FROM members WHERE id = ?))', member_id):
            insert(out, 'weddings', r)
        for table in SYNCED:
            for r in rows('SELECT * FROM %s WHERE login_id = ?' % table, wid):
                insert(out, table, r)
        out.commit()
        out.close()
        with open(path, 'rb') as f:
            return f.read()


def sync_updated_data(d):
    args = (str(d.get('login_id')), d.get('offline_datetime') or '')
    data = [{'record': r, 'table': t, 'action': 'insert'} for t in SYNCED
            for r in rows('SELECT * FROM %s WHERE login_id = ? AND updated_at >= ?' % t, *args)]
    return {'status': '1', 'msg': 'ok', 'Data': data}


def create_post(d):
    wid = str(d.get('login_id'))
    m = rows('SELECT name FROM members WHERE email_address = ? AND login_id = ?', d.get('email'), wid)
    if not m:
        return {'status': '0', 'msg': 'Member not found.'}
    t = now()
    pid = insert(db, 'posts', {'login_id': wid, 'name': m[0]['name'], 'post': d.get('post', ''), 'image': '',
                               'video': '', 'total_comments': 0, 'created_at': t, 'updated_at': t})
    db.commit()
    record = rows('SELECT * FROM posts WHERE id = ?', pid)[0]
    return {'status': '1', 'msg': 'Post created successfully.',
            'Data': [{'record': record, 'table': 'posts', 'action': 'insert'}]}


def forgot_password(d):
    if rows('SELECT id FROM members WHERE email_address = ? AND user_type = ?', d.get('email'), 'spouse'):
        return {'status': 1, 'msg': 'A new password has been sent to your email.'}
    return {'status': 0, 'msg': 'Email is not registered.'}


METHODS = {f.__name__: f for f in (login, chk_otp, sync_updated_data, create_post, forgot_password)}


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, ctype):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        req = json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or '{}')
        fn = METHODS.get(req.get('method'))
        with lock:
            answer = fn(req.get('data') or {}) if fn else {'status': 0, 'msg': 'Unknown method'}
        self.reply(200, json.dumps(answer).encode(), 'application/json')

    def do_GET(self):
        path = self.path.split('?')[0]
        body, ctype = None, 'application/octet-stream'
        if path.startswith('/wedd/') and path.endswith('.db') and path[6:-3] in tokens:
            with lock:
                body = wedd_db(*tokens[path[6:-3]])
        elif path.startswith('/media/'):
            name = os.path.join(HERE, 'media', os.path.basename(path))
            if os.path.isfile(name):
                with open(name, 'rb') as f:
                    body = f.read()
                ctype = mimetypes.guess_type(name)[0] or ctype
        if body is None:
            self.reply(404, b'not found', 'text/plain')
        else:
            self.reply(200, body, ctype)


server = ThreadingHTTPServer(('127.0.0.1', PORT), Handler)
print('listening on 127.0.0.1:%d' % PORT, flush=True)
server.serve_forever()
