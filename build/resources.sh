#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied to target/aar-files by Maven), puts their classes on the class path,
# patches their resources for Debian's aapt v1, links all resources with the app's and writes R and the
# configuration Robolectric reads.
set -euo pipefail
t=target
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-config/com/android/tools
for aar in $t/aar-files/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    [ -d "$d" ] && continue
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes
    done
    rm -f $t/classes/module-info.class
    [ -d "$d/res" ] || continue
    rm -rf "$d"/res/*-v3[0-9] "$d"/res/*-v3[0-9]-*
    find "$d/res" -name '*.xml' -exec perl -pi -e '
        s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/;
        s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
        s/<attr format="[^"]*" (name="android:)/<attr $1/g;
        s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item name="$1" type="dimen">$2<\/item>/g;
        s/"\@id\//"\@+id\//g;' {} +
done
res=(-S src/main/res) pkgs=()
for d in $t/aar/*/; do
    [ -d "$d/res" ] || continue
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
if [ ! -f $t/resources.ap_ ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer $t/resources.ap_ | head -1)" ]; then
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
        -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
        --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
fi
cat > $t/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.lanlatia.mypet
PROPS
