#!/usr/bin/env bash
# Starts the places/geocode stand-in in the background (PLACES_PORT, default 8788) and waits until it answers.
set -e
cd "$(dirname "$0")"
PORT=${PLACES_PORT:-8788}
mkdir -p run
if [ -f run/server.pid ] && kill -0 "$(cat run/server.pid)" 2>/dev/null; then exit 0; fi
PLACES_PORT=$PORT nohup node server.js >run/server.log 2>&1 &
echo $! >run/server.pid
for _ in $(seq 50); do
  curl -sf "http://127.0.0.1:$PORT/maps/api/geocode/json?latlng=0,0" >/dev/null && exit 0
  sleep 0.2
done
echo "places-server did not start, see run/server.log" >&2
exit 1
