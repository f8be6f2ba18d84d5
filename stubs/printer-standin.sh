#!/usr/bin/env bash
# Stand-in for a receipt printer on this machine: makes a socat pseudo-terminal pair for MODEL and runs the printer
# stand-in (stubs/printer/PrinterStandIn.java) on its /tmp/posprinter/MODEL.standin end, paper to
# /tmp/posprinter/MODEL.paper. The service opens /tmp/posprinter/MODEL: TH180 and WNPP0x as their `port`, TH250 and
# WNVKP80III through the JnaFactory stand-in (-Dcom.wn.retail.io.jna.device=/tmp/posprinter/MODEL).
# State words on stdin: cover-open, cover-closed, paper-out, paper-near-end, paper-ok. Ctrl-C stops it and socat.
# Usage: stubs/printer-standin.sh TH180|TH250|WNPP0x|WNVKP80III
set -eu
model=${1:-}
case "$model" in
  TH180|TH250|WNPP0x|WNVKP80III) ;;
  *) echo "usage: $0 TH180|TH250|WNPP0x|WNVKP80III" >&2; exit 2 ;;
esac
cd "$(dirname "$0")/.."
dir=/tmp/posprinter
# the stand-in needs no dependencies, target/classes is enough
[ -f target/classes/printer/PrinterStandIn.class ] || mvn -q -B compile
mkdir -p "$dir"
rm -f "$dir/$model" "$dir/$model.standin"
: > "$dir/$model.paper"
socat "pty,raw,echo=0,link=$dir/$model" "pty,raw,echo=0,link=$dir/$model.standin" &
socat_pid=$!
trap 'kill "$socat_pid" 2>/dev/null || true' EXIT
for _ in $(seq 50); do
  [ -e "$dir/$model" ] && [ -e "$dir/$model.standin" ] && break
  sleep 0.1
done
echo "printer stand-in $model: service end $dir/$model, paper $dir/$model.paper" >&2
java -cp target/classes printer.PrinterStandIn "$model" "$dir/$model.standin" "$dir/$model.paper"
