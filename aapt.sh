#!/bin/sh
# Unpacks the AARs in $1/aar onto the class path, then builds R and the resource package with aapt
# for the app and each library, and tells Robolectric where they are.
set -e
out=$1
app=$(cd "$(dirname "$0")" && pwd)/src/main
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
cd "$out/aar"
res=""
packages=""
for aar in *.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 reads <id name="x"/> only as <item type="id" name="x"/>
        [ -f "$dir/res/values/values.xml" ] && sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' "$dir/res/values/values.xml"
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M "$app/AndroidManifest.xml" -S "$app/res" $res -A "$app/assets" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "${packages#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$app/AndroidManifest.xml" "$out/resources.ap_" \
    > "$out/test-classes/com/android/tools/test_config.properties"
