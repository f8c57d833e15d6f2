#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AAR libraries that copy-dependencies put
# in target/aar, adds their classes to target/classes (Maven puts no AAR on a class path) and makes
# R for the app and for every library that has resources, with Debian's aapt.
# Usage: aapt.sh <target folder> <framework-res.apk>
set -e
target=$1
framework=$2
cd "$target"
rm -rf aar-unpacked generated-sources/r
mkdir -p aar-unpacked classes generated-sources/r
res=()
packages=()
for aar in aar/*.aar; do
    dir=aar-unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../$aar")
    for lib in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$lib" ]; then
            (cd classes && jar xf "../$lib")
        fi
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        # androidx 1.0.0 holds the support library 28.0.0's resources under the same names, which
        # aapt refuses twice: the support library's copy serves both, and R is made for each.
        case $aar in
            aar/androidx.*) ;;
            *) res+=(-S "$dir/res") ;;
        esac
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
# androidx.test's Kotlin module file is of a newer Kotlin than the one that builds the app
rm -f classes/META-INF/*.kotlin_module
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I "$framework" --extra-packages "$extra" -J generated-sources/r -F resources.ap_
