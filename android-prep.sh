#!/bin/sh
# Run by exec-maven-plugin in generate-sources, from the project directory, right after
# maven-dependency-plugin has copied every AAR dependency to target/aar/.
#  1. puts the classes of each AAR (classes.jar, libs/*.jar) into target/classes
#  2. runs aapt: R.java for the app and for each AAR that has resources
#     (-> target/generated-sources/r) and target/app.ap_, the resource package that
#     Robolectric loads (src/test/resources/com/android/tools/test_config.properties)
set -eu
T=target
mkdir -p $T/classes $T/generated-sources/r
res="-S src/main/res"
pkgs=""
for aar in $T/aar/*.aar; do
  [ -f "$aar" ] || continue
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  rm -f "$aar"   # copied afresh each build, so an old version never lingers here
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes; fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs${pkgs:+:}$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
assets=""
if [ -d src/main/assets ]; then assets="-A src/main/assets"; fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/app.ap_ \
  ${pkgs:+--extra-packages $pkgs}
# the app has its own com.zentetor.sdcx.Manifest (its permission name) in src/main/java, so
# aapt's generated one would be a duplicate class
rm -f $T/generated-sources/r/com/zentetor/sdcx/Manifest.java
