#!/usr/bin/env bash
# Starts the stand-in server (stubs/) with the built plugin in run/, reading console lines from standard input.
# On the first start it writes config.yml with the update check pointed at this machine.
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$root/run/plugins/LeavesReports" && cd "$root/run"
if [ ! -f plugins/LeavesReports/config.yml ]; then
    sed 's#^update-check-url:.*#update-check-url: "http://127.0.0.1:8089/update?resource="#' \
        "$root/src/main/resources/config.yml" > plugins/LeavesReports/config.yml
fi
exec java -cp "$root/target/LeavesReports.jar:$(cat "$root/target/classpath.txt")" standin.StandInServer
