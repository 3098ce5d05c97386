#!/bin/sh
# Unpacks the AARs that Maven copied into $1/aars (and $1/test-aars), puts their classes into $1/classes
# (and $1/test-classes), and has Debian's aapt make R for the app and every AAR package.
set -e
T=$1
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES=""; PKGS=""
for f in "$T"/aars/*.aar; do
  d=${f%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$f" -d "$d"
    [ -d "$d/res" ] && find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)" *\/>/<item type="id" name="\1"\/>/g' {} +
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != androidx.cardview ] && PKGS="$PKGS:$p"
done
for f in "$T"/test-aars/*.aar; do
  [ -f "$f" ] || continue
  d=${f%.aar}; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/test-classes" -x 'META-INF/*'
done
AR=""; [ -d src/main/res ] && AR="-S src/main/res"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml $AR $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" -F "$T/resources.ap_"
