#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes or target/test-classes, resources for
# aapt), links the app's resources with Debian's aapt into R classes and target/resources.ap_, and
# builds the JNI stand-in of libencode.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes" "$t/aar-res" "$t/generated-sources/r" "$t/native"
res_args=()
packages=()
unpack() { # aar, classes folder
    local aar=$1 out=$2 name
    name=$(basename "$aar" .aar)
    local dir="$t/aar-res/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then (cd "$out" && unzip -q -o "../../$dir/classes.jar"); fi
    if [ -d "$dir/libs" ]; then for j in "$dir"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && unzip -q -o "../../$j"); done; fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}
for aar in "$t"/aar/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/aar-test/*.aar; do
    [ -f "$t/aar/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --custom-package com.drametec.monking.base --extra-packages "$extra" -F "$t/resources.ap_"
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -o "$t/native/libencode.so" -I"$jh/include" -I"$jh/include/linux" stubs/native/encode.c
