#!/usr/bin/env bash
# Build step that Maven runs in generate-sources (see pom.xml): unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the class path (target/classes, and
# target/test-classes for the test AARs), and runs Debian's aapt once over the app's resources and
# every AAR's, which makes R.java for the app and each library package, and the resource apk that
# Robolectric loads.
# Usage: android-build.sh <target dir> <R source dir> <resource apk>
set -euo pipefail
target=$1 gen=$2 apk=$3
root=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "android-build.sh: $framework is missing (apt-get install aapt android-framework-res)" >&2; exit 1; }

res=() packages=()
for kind in main test; do
    classes=$target/classes
    [ "$kind" = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for aar in "$target"/aars/$kind/*.aar; do
        dir=$target/aars/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        rm -rf "$classes/META-INF"
        if [ "$kind" = main ] && [ -d "$dir/res" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
    -I "$framework" -J "$gen" -F "$apk" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
