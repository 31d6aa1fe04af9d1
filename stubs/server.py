# Stand-in for the app's back end and AI provider: keeps consents, chats and reports in memory.
import json
from http.server import BaseHTTPRequestHandler, HTTPServer

consents, chats, reports = set(), {}, []


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers['Content-Length'])).decode()
        _, kind, *ids = self.path.split('/')
        answer = {'ok': True}
        if kind == 'chat' and body:
            chats.setdefault(ids[1], []).append(body)
            answer['reply'] = f'{ids[0]} read {len(body.split())} words'
        elif kind == 'consent':
            (consents.add if body == 'true' else consents.discard)(ids[0])
        elif kind in ('report', 'conversation') and body in chats:
            (reports.append if kind == 'report' else chats.pop)(body)
        elif kind == 'account':
            consents.clear(), chats.clear(), reports.clear()
        elif kind != 'signout':
            answer = {'error': 'Bad request'}
        self.send_response(400 if 'error' in answer else 200)
        self.end_headers()
        self.wfile.write(json.dumps(answer).encode())


HTTPServer(('127.0.0.1', 8765), Handler).serve_forever()
