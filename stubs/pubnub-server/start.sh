#!/usr/bin/env bash
# Starts the PubNub stand-in in the background (PUBNUB_PORT, default 8787) and waits until it answers.
set -e
cd "$(dirname "$0")"
PORT=${PUBNUB_PORT:-8787}
mkdir -p run
if [ -f run/server.pid ] && kill -0 "$(cat run/server.pid)" 2>/dev/null; then exit 0; fi
PUBNUB_PORT=$PORT nohup node server.js >run/server.log 2>&1 &
echo $! >run/server.pid
for _ in $(seq 50); do
  curl -sf "http://127.0.0.1:$PORT/time/0" >/dev/null && exit 0
  sleep 0.2
done
echo "pubnub-server did not start, see run/server.log" >&2
exit 1
