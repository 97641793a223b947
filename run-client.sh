#!/usr/bin/env bash
# Builds the mod and starts the stand-in client in the game directory given (default: ./run);
# console lines are read from standard input.
set -euo pipefail
root="$(cd "$(dirname "$0")" && pwd)"
export JAVA_HOME="${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-*-jdk-* | sort -V | tail -1)}"
(cd "$root" && mvn -q -B package -DskipTests >&2)
module="$root/rollingtones/target"
exec "$JAVA_HOME/bin/java" -cp "$module/classes:$(cat "$module/client-classpath.txt")" standin.boot.Main "${1:-run}"
