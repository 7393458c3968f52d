#!/usr/bin/env bash
# ./run.sh test  - builds the app and runs every test against the stand-in backend
# ./run.sh start - starts the app as the launcher icon does and saves a picture of its first screen
# Both start the stand-in backend (stubs/parse-server) first and stop it after.
set -u
here=$(cd "$(dirname "$0")" && pwd)
cd "$here"
case "${1:-}" in
    test) tests=() ;;
    start) tests=(-Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false) ;;
    *) echo "usage: $0 test|start" >&2; exit 2 ;;
esac
stubs/parse-server/start.sh || { stubs/parse-server/stop.sh; exit 1; }
mvn -B test "${tests[@]}"
rc=$?
[ "$1" = start ] && grep -h "saved to" target/surefire-reports/*StartExample-output.txt
stubs/parse-server/stop.sh
exit $rc
