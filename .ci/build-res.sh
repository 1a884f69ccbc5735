#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in
# target/aars (classes into the class paths), then compiles and links the app's and the
# libraries' resources with Debian's aapt2, generating R classes for the app and libraries.
set -euo pipefail
cd "$(dirname "$0")/.."
T="${RES_BUILD_DIR:-target}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/aars/unpacked" "$T/res-compiled" "$T/generated-sources/aapt2"

unjar() { # jar, destination; exit 11 means nothing matched (no META-INF): fine
    unzip -qqo "$1" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]
}

LIBS=() PACKAGES=()
for scope in main test; do
    dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
    for aar in "$T/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        [ "$scope" = test ] && [ -e "$T/aars/main/$name.aar" ] && continue
        dir="$T/aars/unpacked/$name"
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unjar "$dir/classes.jar" "$dest"
        for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unjar "$jar" "$dest"; done
        [ "$scope" = main ] || continue
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            aapt2 compile --dir "$dir/res" -o "$T/res-compiled/$name.zip"
            LIBS+=(-R "$T/res-compiled/$name.zip")
        fi
        if [ -s "$dir/R.txt" ]; then
            PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done

aapt2 compile --dir src/main/res -o "$T/res-compiled/app.zip"
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
    "${LIBS[@]}" -R "$T/res-compiled/app.zip" --auto-add-overlay \
    --java "$T/generated-sources/aapt2" --extra-packages "$EXTRA" -o "$T/app-res.apk"
