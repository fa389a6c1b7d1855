#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied (target/aar, target/aar-test) where javac and
# surefire find them, then has aapt make the R classes and the resource table.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
work="$target/aar-unpacked"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # folder of AARs, folder for their classes
    local aar name out jar
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        out="$work/$name"
        if [ ! -d "$out" ]; then
            mkdir -p "$out"
            unzip -qo "$aar" -d "$out"
        fi
        for jar in "$out"/classes.jar "$out"/libs/*.jar; do
            # an empty jar (an umbrella AAR's) makes unzip exit 11
            [ -e "$jar" ] && { unzip -qqo "$jar" -d "$2" || [ $? -eq 11 ]; }
        done
    done
    return 0
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

res_args=() packages=(net.bribenor.resources net.bribenor.service androidx.core)
for aar in "$target"/aar/*.aar; do
    out="$work/$(basename "$aar" .aar)"
    [ -d "$out/res" ] && res_args+=(-S "$out/res")
    packages+=("$(grep -o 'package="[^"]*"' "$out/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${packages[*]}")

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
