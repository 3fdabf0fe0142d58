#!/usr/bin/env bash
# Run by Maven (pom.xml) after the AARs are copied to target/aar: puts each AAR's classes on the
# class path, then makes R and the resource APK that Robolectric loads with Debian's aapt2.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/res-zip
mkdir -p $t/aar-x $t/res-zip $t/classes $t/generated-sources/r
packages=()
libraries=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-x/$name
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d $t/classes; fi
  mkdir -p "$dir/res"
  aapt2 compile --dir "$dir/res" -o $t/res-zip/$name.zip
  libraries+=(-R $t/res-zip/$name.zip)
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt2 compile --dir esign2sdk/src/main/res -o $t/res-zip/app.zip
aapt2 link -o $t/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --manifest esign2sdk/src/main/AndroidManifest.xml --java $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" "${libraries[@]}" -R $t/res-zip/app.zip
