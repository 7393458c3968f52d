#!/usr/bin/env bash
# Starts the stand-in backend on this machine: PostgreSQL (Debian's) with a fresh database and role
# for the server, then parse-server with the app's cloud code and the link host on
# 127.0.0.1:1337. Installs the npm packages when they are missing. stop.sh stops it.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
cd "$here"
[ -d node_modules ] || npm ci --no-audit --no-fund

version=$(ls /usr/lib/postgresql | sort -n | tail -n 1)
pg_lsclusters -h | grep -q "^$version main" || pg_createcluster "$version" main
pg_lsclusters -h | grep -q "^$version main .* online" || pg_ctlcluster "$version" main start
as_postgres() { su postgres -c "$1"; }
[ -f server.pid ] && kill "$(cat server.pid)" 2> /dev/null
as_postgres "psql -q -c \"DROP DATABASE IF EXISTS mydrumpad WITH (FORCE)\""
as_postgres "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='parse'\"" | grep -q 1 ||
    as_postgres "psql -q -c \"CREATE ROLE parse LOGIN PASSWORD 'parse'\""
as_postgres "createdb -O parse mydrumpad"
rm -rf files

nohup node index.js > server.log 2>&1 &
echo $! > server.pid
for _ in $(seq 90); do
    if grep -q "stub backend on" server.log; then
        echo "stub backend is up"
        exit 0
    fi
    kill -0 "$(cat server.pid)" 2> /dev/null || break
    sleep 1
done
cat server.log
exit 1
