#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and runs Debian's aapt: it makes R (final ids) for the app and
# for every library package, and packs the resource APK (assets included) that Robolectric loads with the manifest.
# Usage: android-res.sh <basedir> <target> <aapt> <framework-res.apk>
set -eu
base=$1 target=$2 aapt=$3 framework=$4

rm -rf "$target/aar" "$target/aar-test" "$target/generated-sources/r" "$target/android"
mkdir -p "$target/aar" "$target/aar-test" "$target/classes" "$target/generated-sources/r" "$target/android" \
         "$target/test-classes/com/android/tools"

res_dirs=() packages=()
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        # design first, so that it wins over appcompat
        if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            if [[ $name == *design ]]; then res_dirs=(-S "$dir/res" "${res_dirs[@]}"); else res_dirs+=(-S "$dir/res"); fi
        fi
    fi
done
rm -rf "$target/classes/META-INF"
# androidx.test (Robolectric's) goes to the test classes only
for aar in "$target"/aar-test-files/*.aar; do
    [ -f "$aar" ] || continue
    dir="$target/aar-test/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d "$target/test-classes"
done
rm -rf "$target/test-classes/META-INF"

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

"$aapt" package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    "${assets[@]}" \
    -F "$target/android/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_custom_package=com.elnotec.lade
EOF
