#!/bin/bash
# Unzips the compile-scope aars (their classes into the classes folder), the classes of the
# test-scope ones into the test classes folder, runs aapt once for R and
# the resources apk, and writes the test_config.properties that Robolectric reads.
# Arguments: target folder, classes folder, test classes folder, generated sources folder.
set -e
T=$1; C=$2; TC=$3; R=$4; A=$T/aar
mkdir -p "$C" "$TC/com/android/tools" "$R"
for f in "$A"/*.aar; do
    d=${f%.aar}
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && unzip -qo "$f")
    if [ -f "$d/classes.jar" ]; then (cd "$C" && unzip -qo "$d/classes.jar" -x 'META-INF/*'); fi
done
for f in "$T"/test-aar/*.aar; do
    d=${f%.aar}
    if [ ! -f "$f" ] || [ -e "$A/$(basename "$f")" ]; then continue; fi
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && unzip -qo "$f" classes.jar && cd "$TC" && unzip -qo "$d/classes.jar" -x 'META-INF/*')
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
    -S "$A/design/res" -S "$A/appcompat-v7/res" -S "$A/recyclerview-v7/res" -S "$A/transition/res" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$R" \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.transition \
    -F "$T/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.velvabex.sleepjane\n' \
    "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" > "$TC/com/android/tools/test_config.properties"
