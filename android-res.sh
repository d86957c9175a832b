#!/bin/sh
# Run by Maven (generate-sources) after maven-dependency-plugin copied the AARs to target/aar: unzips each,
# puts its classes.jar into target/classes, and runs Debian's aapt for the R classes and target/app.apk,
# the resources that Robolectric loads.
set -eu
T=target
rm -rf $T/classes $T/gen; mkdir -p $T/classes $T/gen
S=""; P=""
for aar in $T/aar/*.aar; do
  d=${aar%.aar}; unzip -q "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  [ -s "$d/R.txt" ] || continue  # library without resources: needs no R class
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  [ -d "$d/res" ] || continue
  # aapt (v1) knows neither <id name=".."/> nor android:lStar (API 31; Debian's framework-res is API 29)
  find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/"android:lStar"/"android_lStar" format="float"/g' {} +
  S="$S -S $d/res"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}" -J $T/gen -F $T/app.apk
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
rm -rf $T/aar
