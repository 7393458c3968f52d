#!/usr/bin/env bash
# Stops the stand-in backend that start.sh started (parse-server and PostgreSQL).
here=$(cd "$(dirname "$0")" && pwd)
if [ -f "$here/server.pid" ]; then
    kill "$(cat "$here/server.pid")" 2> /dev/null || true
    rm -f "$here/server.pid"
fi
version=$(ls /usr/lib/postgresql | sort -n | tail -n 1)
pg_ctlcluster "$version" main stop 2> /dev/null || true
