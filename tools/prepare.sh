#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aar/<scope>/ into
# target/classes (test scope into target/test-classes), links resources with Debian's aapt 1 (API 29) into
# target/resources.ap_ and R.java files, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"
res=() pkgs=()
for aar in "$T"/aar/*/*.aar; do
  x=$T/aar-x/$(basename "$aar" .aar)
  rm -rf "$x" && unzip -qo "$aar" -d "$x"
  out=$T/classes
  [[ $aar == */test/* ]] && out=$T/test-classes
  for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  if [ -d "$x/res" ]; then
    find "$x/res" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9]|[0-9]{3})' -exec rm -rf {} +
    find "$x/res" -name '*.xml' -exec sed -i -E '/name="android:lStar"/d; s/<id name=/<item type="id" name=/g; s/ android:lStar="[^"]*"//g' {} +
    res+=(-S "$x/res")
  fi
  p=$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' "$x/AndroidManifest.xml")
  [ -s "$x/R.txt" ] && [ "$p" != androidx.viewpager ] && pkgs+=("$p")
done
sed -e 's| android:localeConfig="[^"]*"||' -e 's|</application>|<activity android:name="androidx.activity.ComponentActivity"/></application>|' src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --non-constant-id -M "$T/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  -J "$T/generated-sources/aapt" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.daldevel.colorreference.preview
PROPS
