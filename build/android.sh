#!/usr/bin/env bash
# The Android steps Maven has no plugin for, called by pom.xml:
#   android.sh unpack OUT  - unpacks every AAR of the lists that dependency:build-classpath wrote;
#                            their classes go to OUT/classes (test-only AARs to OUT/test-classes)
#   android.sh aapt OUT    - aapt over the app's and the libraries' res: R, resource apk, R classes
#                            of the library packages, and Robolectric's test_config.properties
set -euo pipefail
step=$1 out=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars() { tr ':' '\n' < "$out/aars-$1.txt" | grep '\.aar$' || true; }

if [ "$step" = unpack ]; then
  [ "$out/aar/.done" -nt "$out/aars-test.txt" ] && [ "$out/aar/.done" -nt "$0" ] && exit 0
  rm -rf "$out/aar"; mkdir -p "$out/aar" "$out/classes" "$out/test-classes"
  for aar in $(aars test); do
    name=$(basename "$aar" .aar) dir="$out/aar/$(basename "$aar" .aar)"
    dest="$out/test-classes"; grep -q "$aar" "$out/aars-compile.txt" && dest="$out/classes"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' -d "$dest" 2>/dev/null || true
    done
    # aapt1 does not read three aapt2-only forms that library res use.
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)"( *)\/>/<item type="id" name="\1"\2\/>/g' \
      -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
      -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
      -e 's/"@id\//"@+id\//g' {} +
  done
  aars compile | while read -r aar; do echo "$out/aar/$(basename "$aar" .aar)/AndroidManifest.xml"; done \
    | paste -sd: | sed 's/^/aar.manifests=/' > "$out/aar.properties"
  touch "$out/aar/.done"
  exit 0
fi

res=(-S "$root/src/main/res")
for aar in $(aars compile); do
  dir="$out/aar/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
mkdir -p "$out/generated-sources/r" "$root/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$out/AndroidManifest.xml" "${res[@]}" \
  -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.cc1.dashcam -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --output-text-symbols "$out"
python3 "$root/build/library_r.py" "$out"
conf="$out/test-classes/com/android/tools"
mkdir -p "$conf"
cat > "$conf/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$out/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.cc1.dashcam
PROPS
