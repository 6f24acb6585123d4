#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks the AARs and the apklib that
# maven-dependency-plugin copied, puts their classes on the class paths, and runs Debian's aapt
# over the app's res with every library's res to make com.cyviro.R and the resource APK that
# Robolectric loads (target/test-classes/com/android/tools/test_config.properties).
set -euo pipefail
base=$1 target=$2
x=$target/aar-unpacked
rm -rf "$x" "$target/apklib" "$target/generated-sources/r" "$target/merged-assets"
mkdir -p "$x" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/merged-assets"

res=() pkgs=()
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/merged-assets/"
for scope in main test; do
  out=$target/classes; [ $scope = test ] && out=$target/test-classes
  while IFS= read -r aar; do
    rel=${aar#$target/aar/$scope/}
    [ $scope = test ] && [ -f "$target/aar/main/$rel" ] && continue
    d=$x/$scope/$(echo "$rel" | tr / _)
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qqo "$jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]; }
    done
    if [ $scope = main ]; then
      [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
      [ -d "$d/assets" ] && cp -r "$d/assets/." "$target/merged-assets/"
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done < <(find "$target/aar/$scope" -name '*.aar' 2>/dev/null | sort)
done

apklib=$(find "$target/aar/main" -name '*.apklib' | head -1)
if [ -n "$apklib" ]; then
  unzip -qo "$apklib" -d "$target/apklib"
  res+=(-S "$target/apklib/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$target/apklib/AndroidManifest.xml" | head -1)")
fi

extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^com.cyviro$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  -A "$target/merged-assets" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/cyviro-res.apk"
# The project ships its own com.cyviro.Manifest.
rm -f "$target/generated-sources/r/com/cyviro/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/cyviro-res.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.cyviro
PROPS
