#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs and the apklib that the dependency plugin copied
# to target/aar, puts their classes into target/classes, makes R for the app and every library with
# aapt, and writes the test_config.properties through which Robolectric reads the resources.
set -e
cd "$(dirname "$0")/.."
lib=target/aar gen=target/generated-sources/android
mkdir -p target/classes/com/android/tools $gen/com/viewpagerindicator
res=(-S src/main/res) pkgs=com.viewpagerindicator
for f in $lib/*.aar; do
  d=${f%.aar}
  rm -rf "$d" && unzip -q "$f" -d "$d"
  unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d target/classes >/dev/null 2>&1 || [ $? = 11 ]
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
# The apklib ships sources: CirclePageIndicator needs only PageIndicator beside it.
rm -rf $lib/vpi && unzip -q $lib/com.viewpagerindicator.library-*.apklib -d $lib/vpi
cp $lib/vpi/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java $gen/com/viewpagerindicator/
res+=(-S $lib/vpi/res)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -J $gen -F target/resources.ap_
cat > target/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.talrato
PROPS
