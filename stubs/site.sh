#!/usr/bin/env bash
# Starts the stand-in for the MotD and download sites (MotdSite.java serving stubs/site) on a loopback
# port, points the JVM's HTTP proxy at it for CMD (and the Updater and viewer that CMD starts), runs CMD
# and keeps the stand-in up until it is interrupted.
# Usage: stubs/site.sh CMD [ARG...]   (port: MOTD_SITE_PORT, default 8765)
here=$(dirname "$0")
port=${MOTD_SITE_PORT:-8765}
java "$here/MotdSite.java" "$port" "$here/site" & site=$!
until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
JAVA_TOOL_OPTIONS="-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port" "$@"
wait $site
