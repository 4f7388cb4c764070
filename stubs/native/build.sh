#!/usr/bin/env bash
# Builds each native stand-in stubs/native/<name>.c into <out>/lib<name>.so.
# Usage: build.sh <java.home> <out dir>
set -euo pipefail
java_home=$1
out=$2
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
for src in "$here"/*.c; do
  [ -e "$src" ] || continue
  name=$(basename "$src" .c)
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o "$out/lib$name.so" "$src"
done
