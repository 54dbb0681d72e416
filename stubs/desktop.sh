#!/usr/bin/env bash
# Stand-in for the user's desktop and its notification area (system tray), for machines with none:
# when DISPLAY is unset, starts Xvfb with trayer (Debian's xvfb, trayer and x11-utils), waits until
# trayer holds the tray, runs CMD on that display and ends what it started.
# Usage: stubs/desktop.sh CMD [ARG...]
[ -n "${DISPLAY:-}" ] && exec "$@"
out=$(mktemp)
Xvfb -displayfd 3 -screen 0 1280x800x24 -nolisten tcp 3>"$out" 2>/dev/null & xvfb=$!
until [ -s "$out" ]; do sleep 0.1; done
export DISPLAY=:$(cat "$out")
rm -f "$out"
trayer --edge top --align right --widthtype request --height 24 >/dev/null 2>&1 & tray=$!
trap 'kill $tray $xvfb 2>/dev/null' EXIT
until xwininfo -root -tree 2>/dev/null | grep -q '"panel"'; do sleep 0.1; done
"$@"
