#!/usr/bin/env python3
"""Stand-in for the model hub, the shop and the OSS bucket (modelscope.http.url), standard library only.

Serves what the data folder holds (python3 server.py --port 18090 --data DIR):
  GET /api/...            DIR/api/.../<each query value in order>.json, inside the hub envelope
                          {"Code","Data","Message","RequestId","Success"}; under the shop path
                          (modelscope.http.path, /api/v1/muse) Data is the shop envelope
                          {"code","data","message","requestId","success"}. No file: HTTP 404.
  GET /api/v1/models/<owner>/<repo>/repo/files?Revision=R   Data.Files listed from DIR/models/<owner>/<repo>/R/
  GET /api/v1/models/<owner>/<repo>/repo?Revision=R&FilePath=P   raw bytes of DIR/models/<owner>/<repo>/R/P
  GET /api/v1/organizations/isOrg/<name>   the file if there is one, else {"Name": name, "IsOrg": false}
  GET /api/v1/muse/tool/getTempCred?type=T&fileName=F   DIR/api/v1/muse/tool/getTempCred.json plus
                          filePath "T/F" (unless the file sets filePath)
  PUT /<path>             (the OSS upload, path style /<bucket>/<key>) stores the body in DIR/files/<path>
  GET /<path>             any other path: DIR/files/<path>, with Range support
The Cookie header is not checked; it is logged with each request.
"""
import argparse
import hashlib
import json
import mimetypes
import os
import re
import sys
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

args = None
SHOP_PATH = '/api/v1/muse'  # modelscope.http.path


def query(qs):
    """Query pairs in request order; values are unquoted but '+' is kept (the callers do not encode)."""
    pairs = []
    for part in filter(None, qs.split('&')):
        k, _, v = part.partition('=')
        pairs.append((unquote(k), unquote(v)))
    return pairs


def inside(root, rel):
    """Path of rel under root, or None if it leaves root."""
    path = os.path.realpath(os.path.join(root, rel.lstrip('/')))
    return path if path == root or path.startswith(root + os.sep) else None


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *a):
        sys.stderr.write('%s %s cookie=%r\n' % (self.log_date_time_string(), fmt % a, self.headers.get('Cookie')))

    def send(self, status, body, ctype='application/json', extra=()):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for k, v in extra:
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    def envelope(self, path, data, message=''):
        rid = str(uuid.uuid4())
        ok = data is not None
        if path.startswith(SHOP_PATH + '/'):
            data = {'code': 0 if ok else 404, 'data': data, 'message': message, 'requestId': rid, 'success': ok}
        body = {'Code': 200 if ok else 404, 'Data': data, 'Message': message, 'RequestId': rid, 'Success': ok}
        self.send(200 if ok else 404, json.dumps(body, ensure_ascii=False).encode())

    def read_json(self, rel):
        path = inside(args.data, rel)
        if path and os.path.isfile(path):
            with open(path, encoding='utf-8') as f:
                return json.load(f)
        return None

    def do_GET(self):
        path, _, qs = self.path.partition('?')
        path = unquote(path)
        params = query(qs)
        q = dict(params)
        m = re.fullmatch(r'/api/v1/models/(.+)/repo(/files)?', path)
        if m:
            rev = q.get('Revision') or q.get('revision') or 'master'
            root = inside(args.data, 'models/%s/%s' % (m.group(1), rev))
            if m.group(2):
                files = []
                for d, dirs, names in os.walk(root or '/nonexistent'):
                    dirs.sort()
                    for n in sorted(names):
                        rel = os.path.relpath(os.path.join(d, n), root).replace(os.sep, '/')
                        files.append({'Name': n, 'Path': rel, 'Size': os.path.getsize(os.path.join(d, n)),
                                      'Type': 'blob', 'Revision': rev})
                return self.envelope(path, {'Files': files} if files else None, '' if files else 'repo not found')
            return self.send_file(inside(root, q.get('FilePath', '')) if root else None)
        m = re.fullmatch(r'/api/v1/organizations/isOrg/([^/]+)', path)
        if m:
            return self.envelope(path, self.read_json(path + '.json') or {'Name': m.group(1), 'IsOrg': False})
        if path == SHOP_PATH + '/tool/getTempCred':
            cred = self.read_json(path + '.json')
            if cred is not None:
                cred.setdefault('filePath', '%s/%s' % (q.get('type'), q.get('fileName')))
            return self.envelope(path, cred, '' if cred else 'no credentials in data')
        if path.startswith('/api/'):
            rel = '/'.join([path.rstrip('/')] + [v for _, v in params]) + '.json'
            data = self.read_json(rel)
            return self.envelope(path, data, '' if data is not None else 'not found: ' + rel)
        return self.send_file(inside(os.path.join(args.data, 'files'), path))

    def send_file(self, fpath):
        if not fpath or not os.path.isfile(fpath):
            return self.send(404, b'not found', 'text/plain')
        size = os.path.getsize(fpath)
        start, end, status = 0, size - 1, 200
        m = re.fullmatch(r'bytes=(\d*)-(\d*)', self.headers.get('Range', ''))
        if m and (m.group(1) or m.group(2)):
            if m.group(1):
                start = int(m.group(1))
                end = min(int(m.group(2)), size - 1) if m.group(2) else size - 1
            else:
                start = max(size - int(m.group(2)), 0)
            if start > end:
                return self.send(416, b'', 'text/plain', [('Content-Range', 'bytes */%d' % size)])
            status = 206
        self.send_response(status)
        self.send_header('Content-Type', mimetypes.guess_type(fpath)[0] or 'application/octet-stream')
        self.send_header('Content-Length', str(end - start + 1))
        self.send_header('Accept-Ranges', 'bytes')
        if status == 206:
            self.send_header('Content-Range', 'bytes %d-%d/%d' % (start, end, size))
        self.end_headers()
        with open(fpath, 'rb') as f:
            f.seek(start)
            left = end - start + 1
            while left > 0:
                chunk = f.read(min(left, 1 << 20))
                if not chunk:
                    break
                self.wfile.write(chunk)
                left -= len(chunk)

    def do_PUT(self):
        fpath = inside(os.path.join(args.data, 'files'), unquote(self.path.partition('?')[0]))
        if not fpath or fpath.endswith('/'):
            return self.send(400, b'bad path', 'text/plain')
        os.makedirs(os.path.dirname(fpath), exist_ok=True)
        md5 = hashlib.md5()
        with open(fpath + '.part', 'wb') as f:
            for chunk in self.body():
                md5.update(chunk)
                f.write(chunk)
        os.replace(fpath + '.part', fpath)
        self.send(200, b'', 'text/plain', [('ETag', '"%s"' % md5.hexdigest().upper()),
                                           ('x-oss-request-id', uuid.uuid4().hex)])

    def body(self):
        """Yields the request body, plain (Content-Length) or chunked."""
        if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
            while True:
                n = int(self.rfile.readline().split(b';')[0].strip(), 16)
                if n == 0:
                    while self.rfile.readline().strip():
                        pass
                    return
                left = n
                while left > 0:
                    chunk = self.rfile.read(min(left, 1 << 20))
                    left -= len(chunk)
                    yield chunk
                self.rfile.readline()
        else:
            left = int(self.headers.get('Content-Length') or 0)
            while left > 0:
                chunk = self.rfile.read(min(left, 1 << 20))
                if not chunk:
                    return
                left -= len(chunk)
                yield chunk


def main():
    global args
    p = argparse.ArgumentParser(description='Model hub, shop and OSS stand-in')
    p.add_argument('--port', type=int, default=18090)
    p.add_argument('--data', required=True)
    args = p.parse_args()
    args.data = os.path.realpath(args.data)
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    server.daemon_threads = True
    sys.stderr.write('hub stand-in on http://127.0.0.1:%d serving %s\n' % (args.port, args.data))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
