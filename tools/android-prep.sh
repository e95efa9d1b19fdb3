#!/bin/bash
# Android build steps that Maven has no plugin for (run at generate-sources):
#  1. unpack each AAR copied by maven-dependency-plugin into target/aars/NAME and
#     unzip its classes.jar (and libs/*.jar) into target/classes (test-only AARs into
#     target/test-classes), since Maven puts no AAR on a class path;
#  2. unpack apklibs (sources + res) into target/apklibs/NAME;
#  3. run Debian's aapt against framework-res.apk: R.java for the app, the library
#     package and every AAR/apklib package with resources (same ids everywhere),
#     R2.java for ButterKnife, and target/resources.apk for Robolectric.
# usage: tools/android-prep.sh <project basedir> <build directory>
set -euo pipefail
base=$1; out=$2
x() { # x ARCHIVE DEST
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
unpack_aars() { # unpack_aars FROM_DIR AARS_DIR CLASSES_DIR
  local f n
  mkdir -p "$2" "$3"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar)
    rm -rf "$2/$n"; x "$f" "$2/$n"
    for j in "$2/$n/classes.jar" "$2/$n"/libs/*.jar; do
      if [ -e "$j" ]; then x "$j" "$3"; fi
    done
    rm -f "$3/META-INF/MANIFEST.MF"
  done
}
unpack_aars "$out/aar-files/main" "$out/aars" "$out/classes"
unpack_aars "$out/aar-files/test" "$out/test-aars" "$out/test-classes"
for f in "$out"/aar-files/main/*.apklib; do
  [ -e "$f" ] || continue
  n=$(basename "$f" .apklib); rm -rf "$out/apklibs/$n"; x "$f" "$out/apklibs/$n"
done
# android-all has LinearLayout's hidden protected hasDividerBeforeChildAt(int), which
# ViewPagerIndicator's private method of that name may not narrow: widen it
vpi=$out/apklibs/com.viewpagerindicator.library/src/com/viewpagerindicator/IcsLinearLayout.java
if [ -f "$vpi" ]; then
  sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' "$vpi"
fi

gen=$out/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
extra=(com.aldadex.general)
res=(-S "$base/src/main/res")
for d in "$out"/aars/*/ "$out"/apklibs/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  res+=(-S "${d%/}/res"); extra+=("$p")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -F "$out/resources.apk"
# ButterKnife's library-module R2: the same constants under another name
lib="$gen/com/aldadex/general"
sed 's/public final class R {/public final class R2 {/' "$lib/R.java" > "$lib/R2.java"
# com/drarerio/sof2018/Manifest.java is checked in with the first commit: keep aapt's copy out
rm -f "$gen/com/drarerio/sof2018/Manifest.java"
