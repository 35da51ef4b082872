#!/usr/bin/env bash
# Unpacks every AAR that maven-dependency-plugin copied to target/aar: the classes of its classes.jar
# go to target/classes (the main class path); then Debian's aapt makes R for the app and every library
# package from src/main/res plus each AAR's res/, and the resource table Robolectric reads.
set -e
cd "$(dirname "$0")/.."
out=target/aar-unpacked
mkdir -p "$out" target/classes target/generated-sources/r
res=()
pkgs=()
for aar in target/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        (cd target/classes && unzip -qq -o "../../$dir/classes.jar" -x 'META-INF/*' >/dev/null 2>&1 || [ $? = 11 ])
    fi
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd target/classes && unzip -qq -o "../../$jar" -x 'META-INF/*' >/dev/null 2>&1 || [ $? = 11 ])
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    --extra-packages "$extra" -F target/resources.ap_
