#!/usr/bin/env bash
# Unpacks the project's AARs, puts their classes on Maven's class paths, compiles all
# resources with aapt (1) into one resources apk plus R classes, and writes the
# com/android/tools/test_config.properties that Robolectric reads.
#
# usage: android-res.sh BASEDIR BUILD_DIR APP_PACKAGE
# input: BUILD_DIR/aar/main.txt, provided.txt and test.txt, ':'-separated AAR paths
#        (maven-dependency-plugin:build-classpath with includeTypes=aar)
set -euo pipefail

BASE=${1:?basedir}
OUT=${2:?build directory}
PKG=${3:?application package}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
# aapt uses these too (e.g. for version qualifiers); take them from the manifest's <uses-sdk>
MIN_SDK=$(sed -n 's/.*android:minSdkVersion="\([0-9]*\)".*/\1/p' "$MANIFEST" | head -1)
TARGET_SDK=$(sed -n 's/.*android:targetSdkVersion="\([0-9]*\)".*/\1/p' "$MANIFEST" | head -1)
MIN_SDK=${MIN_SDK:-21}
TARGET_SDK=${TARGET_SDK:-$MIN_SDK}
AAR_DIR=$OUT/aar
GEN=$OUT/generated-sources/aapt
CLASSES=$OUT/classes
TEST_CLASSES=$OUT/test-classes

command -v unzip >/dev/null || { echo "android-res.sh: no unzip; run: apt-get install -y unzip" >&2; exit 1; }
command -v "$AAPT" >/dev/null || { echo "android-res.sh: no $AAPT; run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: no $FRAMEWORK_RES; run: apt-get install -y android-framework-res" >&2; exit 1; }

list() { [ -s "$1" ] && tr ':' '\n' <"$1" | grep -v '^$' || true; }
mapfile -t MAIN_AARS < <(list "$AAR_DIR/main.txt")
mapfile -t TEST_ONLY_AARS < <(list "$AAR_DIR/test.txt" | grep -vxF -f <(list "$AAR_DIR/main.txt") || true)

# unzip_ok: unzip exits 11 when a pattern matched nothing (e.g. an AAR without res/)
unzip_ok() { unzip -q -o "$@" 2>/dev/null || [ $? -eq 11 ]; }

# unpack AAR_FILE CLASS_DIR -> prints the folder it was unpacked to
unpack() {
  local aar=$1 dest=$2 d
  d=$AAR_DIR/exploded/$(basename "$aar" .aar)
  rm -rf "$d"; mkdir -p "$d" "$dest"
  unzip_ok "$aar" -d "$d" classes.jar 'libs/*' 'res/*' 'assets/*' AndroidManifest.xml R.txt
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip_ok "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF'
  done
  echo "$d"
}

# start clean, so that no class of an AAR version used before stays on a class path
# (javac recompiles everything anyway, since the R classes are written anew)
rm -rf "$AAR_DIR/exploded" "$CLASSES" "$TEST_CLASSES"

RES_ARGS=(-S "$BASE/src/main/res")
ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS+=(-A "$BASE/src/main/assets")
PACKAGES=()
for aar in "${MAIN_AARS[@]}"; do
  d=$(unpack "$aar" "$CLASSES")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then ASSET_ARGS+=(-A "$d/assets"); fi
  # an R class for every library that has resources (its R.txt is not empty)
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$PKG" ] && [[ " ${PACKAGES[*]-} " != *" $p "* ]]; then PACKAGES+=("$p"); fi
  fi
done
# provided AARs: classes only, to compile against
for aar in $(list "$AAR_DIR/provided.txt"); do unpack "$aar" "$CLASSES" >/dev/null; done
# test-only AARs (androidx.test:monitor, espresso-idling-resource): classes only, on the test class path
for aar in "${TEST_ONLY_AARS[@]}"; do unpack "$aar" "$TEST_CLASSES" >/dev/null; done

rm -rf "$GEN"; mkdir -p "$GEN"
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
AAPT_CMD=("$AAPT" package -f -m --auto-add-overlay
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK"
  -M "$MANIFEST" -I "$FRAMEWORK_RES"
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}"
  -J "$GEN" --extra-packages "$EXTRA" --output-text-symbols "$AAR_DIR"
  -F "$OUT/resources.ap_")
printf '%q ' "${AAPT_CMD[@]}" >"$AAR_DIR/aapt-command.txt"; echo >>"$AAR_DIR/aapt-command.txt"
"${AAPT_CMD[@]}" || { echo "android-res.sh: aapt failed; the command is in $AAR_DIR/aapt-command.txt" >&2; exit 1; }

# surefire's java.io.tmpdir (Robolectric unpacks fonts and ICU data there)
mkdir -p "$OUT/tmp" "$TEST_CLASSES/com/android/tools"
cat >"$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
EOF
echo "android-res.sh: ${#MAIN_AARS[@]} AARs (+${#TEST_ONLY_AARS[@]} test-only), R classes for $PKG and ${#PACKAGES[@]} libraries"
