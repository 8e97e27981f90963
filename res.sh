#!/usr/bin/env bash
# Android resources for the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (target/classes), compiles their res/ with src/main/res by Debian's aapt v1 into one
# resource package, writes the R classes of every library package, and the Robolectric
# configuration of the app (com.torrelin.app) and of the admin app (com.torrelin.admin).
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar $T/generated-sources/r

packages=() resdirs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar) dir=$T/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes || true
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 (Android 10) can't read these: newer qualifiers, bare <id>, format on android: attrs,
      # percent dimens, android:lStar (API 31), and forward references to ids.
      find "$dir/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
      find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
        s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/<id name="([^"]+)"\s*>\s*<\/id>/<item type="id" name="$1"\/>/g;
        s/<attr format="[^"]*" (name="android:)/<attr $1/g;
        s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
        s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
        s/\s*<attr name="android:lStar"\s*\/>//g;' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    packages+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")")
  fi
done

rm -rf $T/generated-sources/r/*
aapt_package() {
  aapt package -f --auto-add-overlay --non-constant-id -I $FRAMEWORK -S src/main/res "${resdirs[@]}" "$@"
}
aapt_package -m -M src/main/AndroidManifest.xml --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $T/generated-sources/r -F $T/resources-app.ap_
# The committed R.java keeps the app's numbers.
rm -f $T/generated-sources/r/com/torrelin/app/R.java

# androidx.core reads ColorStateListItem_android_lStar (0x0101063a), dropped above: put it back.
grep -rl 'int\[\] ColorStateListItem = ' $T/generated-sources/r | xargs -r perl -0pi -e '
  s/(int\[\] ColorStateListItem = \{\s*0x010101a5,\s*0x0101031f,)/$1 0x0101063a,/;
  s/(ColorStateListItem_(?:alpha|lStar) = )(\d+);/$1 . ($2 + 1) . ";"/ge;
  s/(public static int ColorStateListItem_android_color)/public static int ColorStateListItem_android_lStar = 2;\n    $1/;'

# Robolectric's configuration, one folder for each app (the pom puts one of them on the class path).
# The admin app is the same app under the application id com.torrelin.admin; its R stays com.torrelin.app.
for app in app admin; do
  out=$T/robolectric/$app
  mkdir -p $out/com/android/tools $out/aapt
  sed "s/com.torrelin.app.androidx-startup/com.torrelin.$app.androidx-startup/" src/main/AndroidManifest.xml > $out/aapt/AndroidManifest.xml
  sed "s/package=\"com.torrelin.app\"/package=\"com.torrelin.$app\"/" $out/aapt/AndroidManifest.xml > $out/AndroidManifest.xml
  [ $app = app ] || aapt_package -M $out/aapt/AndroidManifest.xml --rename-manifest-package com.torrelin.$app -F $T/resources-$app.ap_
  cat > $out/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$out/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources-$app.ap_
android_custom_package=com.torrelin.app
EOF
done
