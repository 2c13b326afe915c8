#!/usr/bin/env bash
# Runs at generate-sources, after maven-dependency-plugin copied every AAR to target/aar-files/.
#  0. unzips each AAR to target/aars/<groupId.artifactId>/;
#  1. puts each AAR's classes.jar (and libs/*.jar) into target/classes, so javac, kotlinc and surefire see them;
#  2. runs aapt (Debian package aapt + android-framework-res) over src/main/res plus every AAR's res/,
#     writing R.java for the app package and for every AAR package that has resources, and resources.ap_;
#  3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric;
#  4. copies src/main/java into target/app-src, less the files that build-excludes.txt names (one path a line).
set -euo pipefail
BASE="$1"; TARGET="$BASE/target"; AARS="$TARGET/aars"
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$TARGET/classes" "$TARGET/aar-classes" "$TARGET/generated-sources/r" "$TARGET/test-classes/com/android/tools"

for f in "$TARGET"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  [ -d "$AARS/$n" ] && [ "$AARS/$n" -nt "$f" ] || { rm -rf "$AARS/$n"; mkdir -p "$AARS/$n"; unzip -qo "$f" -d "$AARS/$n"; }
done
res_args=(); pkgs=()
for d in "$AARS"/*/; do
  d=${d%/}
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$TARGET/aar-classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
# javac and surefire take them from target/classes (kotlinc can't: see the pom)
cp -a "$TARGET/aar-classes/." "$TARGET/classes/"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$TARGET/generated-sources/r" \
  -F "$TARGET/resources.ap_"

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
PROPS
rm -rf "$TARGET/app-src"; cp -a "$BASE/src/main/java" "$TARGET/app-src"
if [ -f "$BASE/build-excludes.txt" ]; then
  sed 's|^src/main/java/||' "$BASE/build-excludes.txt" | while read -r f; do [ -z "$f" ] || rm -f "$TARGET/app-src/$f"; done
fi
echo "aapt: R for $(echo "$extra" | tr ':' '\n' | wc -l) library packages + app"
