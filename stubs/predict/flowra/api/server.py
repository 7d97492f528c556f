# Stand-in for the predict service. The real one is a renderer (it runs model nodes in Python workers) and is
# not rebuilt here. This one speaks the same HTTP protocol (snake_case JSON in {"code","message","data"}) and
# really runs what it is sent: the nodes of a session one short step each, in input-edge order. A node whose
# type contains "img" or "image" (any case) renders a blank 64x64 white PNG, which is stored in MinIO through
# the OSS_* variables (S3 PUT, SigV4); each fetch point on such a node is saved to the library through
# sess_ctx.lib_save_callback. A "video" or "audio" node, or a node without a worker, cannot be run and fails
# the session. Any other node passes its inputs on as its outputs. Python 3.11 standard library only.
import argparse, datetime, hashlib, hmac, json, os, re, signal, struct, sys, threading, time, urllib.parse
import urllib.request, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

STEP = 2.0  # seconds per node, so a run can be paused, resumed or canceled mid-way
FINAL = ('success', 'failed', 'canceled')
LOCK = threading.Condition()
SESSIONS = {}


def now_ms():
    return int(time.time() * 1000)


def blank_png(w=64, h=64):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    raw = (b'\x00' + b'\xff' * (3 * w)) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def _hmac(key, msg):
    return hmac.new(key, msg.encode(), hashlib.sha256).digest()


def s3_put(key, data, content_type):
    """Stores an object with an AWS SigV4 signed PUT and returns its URL."""
    host = re.sub(r'^https?://', '', os.environ['OSS_ENDPOINT']).rstrip('/')
    path = '/%s/%s' % (os.environ['OSS_BUCKET_NAME'], urllib.parse.quote(key))
    amz = datetime.datetime.now(datetime.timezone.utc).strftime('%Y%m%dT%H%M%SZ')
    scope = amz[:8] + '/us-east-1/s3/aws4_request'
    payload = hashlib.sha256(data).hexdigest()
    headers = {'content-type': content_type, 'host': host, 'x-amz-content-sha256': payload, 'x-amz-date': amz}
    signed = ';'.join(sorted(headers))
    canonical = '\n'.join(['PUT', path, '', ''.join('%s:%s\n' % (k, headers[k]) for k in sorted(headers)),
                           signed, payload])
    to_sign = '\n'.join(['AWS4-HMAC-SHA256', amz, scope, hashlib.sha256(canonical.encode()).hexdigest()])
    key_ = ('AWS4' + os.environ['OSS_ACCESS_KEY_SECRET']).encode()
    for part in scope.split('/'):
        key_ = _hmac(key_, part)
    headers['authorization'] = 'AWS4-HMAC-SHA256 Credential=%s/%s, SignedHeaders=%s, Signature=%s' % (
        os.environ['OSS_ACCESS_KEY'], scope, signed, hmac.new(key_, to_sign.encode(), hashlib.sha256).hexdigest())
    url = 'http://' + host + path
    urllib.request.urlopen(urllib.request.Request(url, data, headers, method='PUT'), timeout=30).close()
    return url


def fill(value, marks):
    if isinstance(value, str):
        for mark, text in marks.items():
            value = value.replace('${%s}' % mark, text)
        return value
    if isinstance(value, dict):
        return {k: fill(v, marks) for k, v in value.items()}
    if isinstance(value, list):
        return [fill(v, marks) for v in value]
    return value


def lib_save(callback, url, name, png):
    body = fill(callback.get('body') or {}, {'url': url, 'name': name, 'mediaType': 'IMAGE'})
    for k, v in (('width', 64), ('height', 64), ('size', len(png))):
        body.setdefault(k, v)
    headers = dict(callback.get('headers') or {}, **{'Content-Type': 'application/json'})
    req = urllib.request.Request(callback['url'], json.dumps(body).encode(), headers,
                                 method=(callback.get('method') or 'POST').upper())
    urllib.request.urlopen(req, timeout=30).close()


class Session:
    def __init__(self, req):
        self.id = str(req['sess_id'])
        self.req = req
        self.nodes = req.get('nodes') or {}
        self.state, self.error, self.start, self.finish = 'pending', None, now_ms(), None
        self.node_status = {n: {'state': 'pending', 'progress': 0.0} for n in self.nodes}
        self.fetched = {}

    def order(self):
        """Nodes in input-edge order: a node runs after every node its input edges read from."""
        deps = {}
        for nid, node in self.nodes.items():
            deps[nid] = set()
            for var, src in (node.get('input_edges') or {}).items():
                up = str(src).split('.')[0]
                if up not in self.nodes:
                    raise ValueError('input %s of node %s reads %s, which is not in the graph' % (var, nid, src))
                deps[nid].add(up)
        done = []
        while len(done) < len(deps):
            ready = [n for n in deps if n not in done and deps[n] <= set(done)]
            if not ready:
                raise ValueError('the graph has a cycle')
            done.append(ready[0])
        return done

    def step(self):
        """Waits one step; holds while paused. Returns False once the session is canceled."""
        left = STEP
        with LOCK:
            while True:
                if self.state == 'canceled':
                    return False
                if self.state == 'paused':
                    LOCK.wait()
                    continue
                if left <= 0:
                    return True
                t = time.time()
                LOCK.wait(left)
                left -= time.time() - t

    def mark(self, nid, **kw):
        with LOCK:
            self.node_status[nid].update(kw)

    def run(self):
        with LOCK:
            if self.state == 'pending':
                self.state = 'processing'
        outputs, feed = {}, self.req.get('feed_points') or {}
        workers = {w.get('name') for w in self.req.get('worker_args') or []}
        fetch = [str(f) for f in self.req.get('fetch_points') or []]
        nid = None
        try:
            for nid in self.order():
                node = self.nodes[nid]
                self.mark(nid, state='processing', start_time=now_ms())
                if not self.step():
                    self.mark(nid, state='canceled', finish_time=now_ms())
                    return
                kind = str(node.get('node_type') or '').lower()
                if 'video' in kind or 'audio' in kind:
                    raise ValueError('node type %s cannot be run by the predict stand-in' % node.get('node_type'))
                if node.get('worker_name') not in workers:
                    raise ValueError('node %s has no worker %s' % (nid, node.get('worker_name')))
                out = {k.split('.', 2)[2]: v for k, v in feed.items() if k.startswith(nid + '.input.')}
                for var, src in (node.get('input_edges') or {}).items():
                    up, _, upvar = str(src).split('.', 2)
                    out[var] = outputs[up].get(upvar)
                mine = [f for f in fetch if f.startswith(nid + '.output.')]
                if 'img' in kind or 'image' in kind:
                    png = blank_png()
                    url = s3_put('predict/%s/%s.png' % (self.id, nid), png, 'image/png')
                    wanted = {e.split('.', 2)[2] for n in self.nodes.values()
                              for e in (n.get('input_edges') or {}).values() if e.startswith(nid + '.output.')}
                    out = {var: url for var in wanted | {f.split('.', 2)[2] for f in mine} | {'image'}}
                    for f in mine:
                        try:
                            lib_save((self.req.get('sess_ctx') or {})['lib_save_callback'], url,
                                     '%s_%s.png' % (self.id, f.replace('.', '_')), png)
                        except Exception as e:
                            raise ValueError('lib_save_callback for %s failed: %s' % (f, e))
                outputs[nid] = out
                with LOCK:
                    self.fetched.update({f: out.get(f.split('.', 2)[2]) for f in mine})
                self.mark(nid, state='success', progress=1.0, finish_time=now_ms(), outputs=out)
            with LOCK:
                if self.state != 'canceled':
                    self.state = 'success'
        except Exception as e:
            with LOCK:
                if self.state != 'canceled':
                    self.state = 'failed'
                    self.error = str(e) if isinstance(e, ValueError) else '%s: %s' % (type(e).__name__, e)
                if nid in self.node_status and self.error:
                    self.node_status[nid].update(state='failed', error_message=self.error, finish_time=now_ms())
        finally:
            self.finish = self.finish or now_ms()
            print('session %s %s %s' % (self.id, self.state, self.error or ''), flush=True)

    def view(self):
        count = lambda *s: sum(1 for n in self.node_status.values() if n['state'] in s)
        return {'sess_id': self.id, 'fetch_points': dict(self.fetched),
                'sess_status': {'state': self.state, 'total_nodes': len(self.nodes),
                                'pending_nodes': count('pending'), 'processing_nodes': count('processing'),
                                'finished_nodes': count('success', 'failed', 'canceled'),
                                'start_time': self.start, 'current_time': now_ms(), 'finish_time': self.finish,
                                'error_message': self.error},
                'node_status': {k: dict(v) for k, v in self.node_status.items()}}


def system_usage():
    mem = {}
    with open('/proc/meminfo') as f:
        for line in f:
            k, v = line.split(':', 1)
            mem[k] = int(v.split()[0]) * 1024
    name = 'cpu'
    with open('/proc/cpuinfo') as f:
        name = next((l.split(':', 1)[1].strip() for l in f if l.startswith('model name')), name)
    load = os.getloadavg()[0] / (os.cpu_count() or 1)
    return [{'device': 'cpu', 'name': name, 'memory_total': mem['MemTotal'],
             'memory_used': mem['MemTotal'] - mem.get('MemAvailable', mem.get('MemFree', 0)),
             'utilization': round(min(load, 1.0) * 100, 1)}]


def act(op, sid):
    with LOCK:
        s = SESSIONS.get(sid)
        done = False
        if s and op == 'pause' and s.state in ('pending', 'processing'):
            s.state, done = 'paused', True
        elif s and op == 'resume' and s.state == 'paused':
            s.state, done = 'processing', True
        elif s and op == 'cancel' and s.state not in FINAL:
            s.state, done, s.finish = 'canceled', True, now_ms()
        LOCK.notify_all()
    return {{'pause': 'paused', 'resume': 'resumed', 'cancel': 'cancelled'}[op]: done, 'sess_id': sid}


class Handler(BaseHTTPRequestHandler):
    def reply(self, data, code=200, message='ok'):
        body = json.dumps({'code': 0 if code == 200 else code, 'message': message, 'data': data}).encode()
        self.send_response(code)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        path = urllib.parse.urlsplit(self.path).path.rstrip('/')
        m = re.fullmatch(r'/async/(status|pause|resume|cancel)/([^/]+)', path)
        if path == '/health':
            self.reply({'status': 'ok'})
        elif path == '/system_usage':
            self.reply(system_usage())
        elif m and m[1] == 'status':
            with LOCK:
                s = SESSIONS.get(m[2])
                data = s.view() if s else {'sess_id': m[2], 'sess_status': {
                    'state': 'failed', 'error_message': 'unknown session ' + m[2]}}
            self.reply(data)
        elif m:
            self.reply(act(m[1], m[2]))
        else:
            self.reply(None, 404, 'not found')

    def do_POST(self):
        if urllib.parse.urlsplit(self.path).path.rstrip('/') != '/async/run':
            return self.reply(None, 404, 'not found')
        try:
            req = json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or b'{}')
            sid = str(req['sess_id'])
        except (ValueError, KeyError, TypeError) as e:
            return self.reply(None, 400, 'bad request: %s' % e)
        with LOCK:
            fresh = sid not in SESSIONS
            if fresh:
                SESSIONS[sid] = Session(req)
        if fresh:
            threading.Thread(target=SESSIONS[sid].run, daemon=True).start()
        self.reply({'sess_id': sid})

    def log_message(self, fmt, *args):
        pass


if __name__ == '__main__':
    parser = argparse.ArgumentParser()
    parser.add_argument('--port', type=int, required=True)
    args = parser.parse_args()
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    server.daemon_threads = True
    print('predict stand-in listening on %d' % args.port, flush=True)
    server.serve_forever()
