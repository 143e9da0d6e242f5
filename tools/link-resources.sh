#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <build>/aar, puts their classes on the class path,
# and links their resources with the app's by Debian's aapt2 into R and <build>/resources.ap_.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
build=${1:-$root/target}
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$build/aar-x" "$build/flat" "$build/generated-sources/r"
mkdir -p "$build/aar-x" "$build/flat" "$build/generated-sources/r" "$build/classes" "$build/test-classes/com/android/tools"
packages=()
overlays=()
for aar in "$build"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$build/aar-x/$name"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$build/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # API 29's framework-res has no android:lStar (API 31); keep the field name core's classes use.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|' {} +
        aapt2 compile --dir "$dir/res" -o "$build/flat/$name.zip"
        overlays+=(-R "$build/flat/$name.zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt2 compile --dir "$root/src/main/res" -o "$build/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link --auto-add-overlay --manifest "$root/src/main/AndroidManifest.xml" -I "$framework" \
    "${overlays[@]}" "$build/flat/app.zip" --java "$build/generated-sources/r" \
    -o "$build/resources.ap_" --extra-packages "$extra"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.dranelor.amoghprogress
PROPS
