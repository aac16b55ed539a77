#!/usr/bin/env bash
# Compiles the whole tree (mvn -Pwhole compile, in target-whole) and lists the errors left, with a count.
cd "$(dirname "$0")/.."
mvn -B -q -Pwhole -Dbuild.dir="$PWD/target-whole" compile > target-whole.log 2>&1
grep -E '^\[ERROR\] .*/main-src/.*\.(kt|java)' target-whole.log | sed 's#.*/main-src/##' | sort -u | tee /dev/stderr | wc -l | sed 's/^/errors left: /'
