#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, or target/test-classes for the
# ones only the tests need), builds R.java and the resource apk with Debian's aapt, and makes the stand-in keystore.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p $target/classes $target/test-classes $target/generated-sources/r $target/aar/x
res=() packages=()
for aar in $target/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/x/$name
  classes=$target/test-classes
  [ -f $target/aar/main/$name.aar ] && classes=$target/classes
  rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $classes
  done
  if [ $classes = $target/classes ]; then
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -J $target/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F $target/resources.apk
bash stubs/server/keystore.sh "$PWD/$target" > /dev/null 2>&1
