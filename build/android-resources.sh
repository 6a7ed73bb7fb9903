#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
# unpacks the support-library AARs (their classes.jar onto the class path), compiles the app's resources
# together with theirs with Debian's aapt (R classes for every package, the resource apk) and writes the
# configuration Robolectric reads to find the manifest and the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AAPT_FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aars/unpacked

res_dirs=()
packages=()
for scope_dir in $T/aars/*/; do
  scope=$(basename "$scope_dir")
  [ "$scope" = unpacked ] && continue
  dest=$T/classes
  [ "$scope" = test ] && dest=$T/test-classes
  for aar in "$scope_dir"*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    out=$T/aars/unpacked/$name
    if [ ! -f "$out/.done" ] || [ "$aar" -nt "$out/.done" ]; then
      rm -rf "$out" && mkdir -p "$out"
      (cd "$out" && jar xf "$OLDPWD/$aar")
      for j in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -f "$j" ] && (cd "$dest" && jar xf "$OLDPWD/$j")
      done
      rm -rf "$dest/META-INF/MANIFEST.MF"
      touch "$out/.done"
    fi
    if [ "$scope" != test ]; then
      if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        res_dirs+=(-S "$out/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$AAPT_FRAMEWORK" \
  -S src/main/res "${res_dirs[@]}" "${assets[@]}" -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/app-res.apk

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app-res.apk
android_custom_package=com.calledor.mentaldoctor
CONF
