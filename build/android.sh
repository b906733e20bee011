#!/bin/bash
# Part of the Maven build (generate-sources): unpacks the AARs that Maven copied into target/aars, puts their classes
# on the class path (target/classes), then runs aapt over the app's res and the libraries' res: R for the app and for
# each library package, and target/resources.ap_ for Robolectric. The old support AARs give their classes only.
set -e
t=$1; a=$t/aar; r=$t/generated-sources/r
mkdir -p "$a" "$t/classes" "$r"
res=(); pk=()
for f in "$t"/aars/*.aar; do
  n=$(basename "$f" .aar); d=$a/$n
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"; done
  case $n in com.android.support.*|android.arch.*) continue;; esac
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res"); pk+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
rm -f "$t/classes/fm/jiecao/jcvideoplayer_lib/BuildConfig.class"
# The jcvideoplayer AAR refers to the old support AppCompatActivity; the app's activities are androidx ones. Map the
# names as a jetified build does (same length, so the class files stay valid).
perl -pi -e 's#android/support/v7/(app|view)/#androidx/appcompat/$1/#g' "$t"/classes/fm/jiecao/jcvideoplayer_lib/*.class
aapt package -f -m --auto-add-overlay -J "$r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pk[*]}")" -F "$t/resources.ap_"
