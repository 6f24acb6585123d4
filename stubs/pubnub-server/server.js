// Stands in for PubNub's network as the Java SDK 3.7.10 calls it: publish, subscribe (v2 and v1 long poll), history v2, time, presence leave.
const http = require('http');

const POLL_MS = 280000;
const log = []; // published messages, oldest first: {t, k: subKey/channel, c, d: JSON text, i: uuid, store}
let waiters = [];
let last = 0n;

// 17-digit timetoken (ms * 10000); bump gives one above every token handed out so far.
function token(bump) {
  const t = BigInt(Date.now()) * 10000n;
  return last = t > last ? t : bump ? last + 1n : last;
}

const send = (res, body, code = 200) => {
  res.writeHead(code, {'Content-Type': 'application/json; charset=UTF-8'});
  res.end(body);
};

// Answers at once when messages newer than `from` exist (or from is 0), else waits for one or for the timeout.
function poll(res, ks, from, reply) {
  const found = () => log.filter(m => m.t > from && ks.includes(m.k)).slice(0, 100);
  const tokenOf = (msgs, t) => msgs.length ? msgs[msgs.length - 1].t : t;
  const msgs = from ? found() : [];
  if (msgs.length || !from) return reply(msgs, tokenOf(msgs, token()));
  const drop = () => { clearTimeout(timer); waiters = waiters.filter(x => x !== w); };
  const w = {ks, wake() { drop(); const m = found(); reply(m, tokenOf(m, from)); }};
  const timer = setTimeout(w.wake, POLL_MS);
  waiters.push(w);
  res.on('close', drop);
}

function subscribe(res, sub, chs, tt, v2) {
  const names = chs.split(',').filter(Boolean);
  poll(res, names.map(c => sub + '/' + c), BigInt(tt || 0), v2
    ? (msgs, t) => send(res, `{"t":{"t":"${t}","r":1},"m":[${msgs.map(m => `{"a":"1","f":0,"i":${JSON.stringify(m.i)},`
      + `"p":{"t":"${m.t}","r":1},"k":${JSON.stringify(sub)},"c":${JSON.stringify(m.c)},"d":${m.d}}`).join(',')}]}`)
    : (msgs, t) => send(res, `[[${msgs.map(m => m.d).join(',')}],"${t}"`
      + (names.length > 1 && msgs.length ? ',' + JSON.stringify(msgs.map(m => m.c).join(',')) : '') + ']'));
}

function publish(res, sub, c, d, q) {
  try { JSON.parse(d); } catch (e) { return send(res, '[0,"Invalid JSON"]', 400); }
  const m = {t: token(true), k: sub + '/' + c, c, d, i: q.get('uuid') || '', store: q.get('store') !== '0'};
  log.push(m);
  waiters.filter(w => w.ks.includes(m.k)).forEach(w => w.wake());
  send(res, `[1,"Sent","${m.t}"]`);
}

// start is exclusive, end inclusive; one bound alone points back in time, or forward with reverse.
function history(sub, c, q) {
  const s = q.get('start') && BigInt(q.get('start')), e = q.get('end') && BigInt(q.get('end'));
  const rev = q.get('reverse') === 'true', n = Math.min(Number(q.get('count')) || 100, 100);
  const inRange = t => s && e ? (s > e ? t < s && t >= e : t > s && t <= e)
    : s ? (rev ? t > s : t < s) : e ? (rev ? t <= e : t >= e) : true;
  const all = log.filter(m => m.k === sub + '/' + c && m.store && inRange(m.t));
  const msgs = rev ? all.slice(0, n) : all.slice(-n);
  const item = q.get('include_token') === 'true' ? m => `{"message":${m.d},"timetoken":${m.t}}` : m => m.d;
  const ends = msgs.length ? `${msgs[0].t},${msgs[msgs.length - 1].t}` : '0,0';
  return `[[${msgs.map(item).join(',')}],${ends}]`;
}

http.createServer((req, res) => {
  const [path, qs] = req.url.split('?');
  const p = path.split('/').slice(1).map(decodeURIComponent), q = new URLSearchParams(qs);
  const at = (...parts) => parts.every((x, i) => x === null || p[i] === x);
  if (at('time')) send(res, `[${token()}]`);
  else if (at('publish') && p.length === 7) publish(res, p[2], p[4], p[6], q);
  else if (at('v2', 'subscribe')) subscribe(res, p[2], p[3], q.get('tt'), true);
  else if (at('subscribe')) subscribe(res, p[1], p[2], p[4], false);
  else if (at('v2', 'history', 'sub-key', null, 'channel')) send(res, history(p[3], p[5], q));
  else if (at('v2', 'presence', 'sub_key', null, 'channel', null, 'leave')) {
    send(res, '{"status":200,"message":"OK","action":"leave","service":"Presence"}');
  } else send(res, '{"status":404,"error":true,"message":"Not Found"}', 404);
}).listen(Number(process.env.PUBNUB_PORT) || 8787, '127.0.0.1');
