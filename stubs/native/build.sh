#!/bin/bash
# Builds the native library stand-ins of this folder (stand-ins for the Windows libraries that the
# client programs load) into the folder given as the first argument, target/native by default:
# one lib<Name>.so per <Name>.c. Needs gcc and a JDK (JAVA_HOME, or the javac on the PATH).
# The stand-ins for the Windows programs that the device service starts (cmd, CameraDetector) are
# shell scripts, copied there.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
out="${1:-$here/../../target/native}"
if [ -z "${JAVA_HOME:-}" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
  JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
fi
mkdir -p "$out"
for src in "$here"/*.c; do
  lib="$out/lib$(basename "$src" .c).so"
  if [ ! -f "$lib" ] || [ "$src" -nt "$lib" ] || [ "$here/standin.h" -nt "$lib" ]; then
    gcc -shared -fPIC -O2 -Wall -Wno-unused-parameter -o "$lib" "$src" \
      -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -lpthread
  fi
done
for prog in cmd CameraDetector; do
  install -m 755 "$here/$prog" "$out/$prog"
done
