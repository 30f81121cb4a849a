#!/bin/bash
# Compile Android resources with Debian's aapt (v1) for a plain Maven build.
# Run by maven-antrun-plugin in generate-sources, after maven-dependency-plugin copied the AARs to target/aar/{main,test}
# (and Jetify.java rewrote the pre-AndroidX ones).
# Produces: target/generated-sources/r/**/R.java, target/resources.ap_ (binary resources + manifest + assets),
#           target/test-classes/com/android/tools/test_config.properties (read by Robolectric).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}                           # the build directory (Maven's project.build.directory)
APP_PKG=com.example.huoying
OWN_PKGS=com.norbenor:com.cast           # further own R packages (':'-separated), linked from the same resources
OWN_RES="src/main/res"                   # own resource dirs, highest priority first
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# unpack every AAR into a folder of its own (target/aar/main/<group.artifact-version>/)
for a in $T/aar/*/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] && [ "$d" -nt "$a" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  if command -v unzip >/dev/null; then unzip -q -o "$a" -d "$d"; else (cd "$d" && jar xf "$OLDPWD/$a"); fi
done

S=(); PKGS=$OWN_PKGS
for d in $OWN_RES; do S+=(-S "$d"); done
# every unpacked AAR that carries resources: add its res dir and its package
while IFS= read -r m; do
  d=$(dirname "$m")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # AARs are made for aapt2; rewrite the three aapt2-only forms met so far so that aapt v1 accepts them:
  #  <id name="x"/>  -> <item type="id" name="x"/>            (lifecycle, savedstate: "Found tag id where item is expected")
  #  <attr format="f" name="android:x"/> in a styleable -> no format (constraintlayout: "Attribute "android:alpha" has already been defined")
  #  @id/x referring to an id first declared in another file -> @+id/x (material: "No resource found that matches the given name")
  #  <attr name="android:lStar"/> (API 31; core >= 1.7: "In <declare-styleable> ColorStateListItem, unable to find attribute
  #    android:lStar") -> a local placeholder attr; its R.styleable index is renamed back below
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<attr name="android:lStar"/>#<attr name="lStarPlaceholderForAapt1" format="float"/>#g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  S+=(-S "$d/res")
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)"
done < <(find $T/aar/main -mindepth 2 -maxdepth 2 -name AndroidManifest.xml | sort)

rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" \
  "${S[@]}" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
  --extra-packages "$PKGS" \
  -J $T/generated-sources/r \
  -F $T/resources.ap_

# core's ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar: give it the placeholder's index
grep -rl lStarPlaceholderForAapt1 $T/generated-sources/r | xargs -r sed -i 's/ColorStateListItem_lStarPlaceholderForAapt1/ColorStateListItem_android_lStar/g'

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=$APP_PKG
P
