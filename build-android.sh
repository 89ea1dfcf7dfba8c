#!/bin/sh
# Stand-in for AGP, run by exec-maven-plugin at generate-sources:
# unpack AARs onto the class path, aapt -> R.java + resources apk, point Robolectric at it.
set -eu
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES="-S src/main/res" PKGS=""
for a in $(tr ':' ' ' < "$T/aars.txt"); do
  d="$T/aar/$(basename "$a" .aar)"
  mkdir -p "$d" && (cd "$d" && "$JAVA_HOME/bin/jar" xf "$a")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$T/classes" && "$JAVA_HOME/bin/jar" xf "$j"); fi
  done
  if [ -d "$d/res" ]; then
    # aapt (v1) rejects AAPT2's <id name="x"/> shorthand
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    RES="$RES -S $d/res"
  fi
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
# app res first (wins over libraries); --extra-packages emits the same R for com.obbevel.common and every AAR package
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -I "$FW" \
  -J "$T/generated-sources/r" --extra-packages "com.obbevel.common$PKGS" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.obbevel.blocks.master
EOP
