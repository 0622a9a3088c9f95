#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after copy-dependencies has put the AARs in
# target/aars/main (main scope) and target/aars/all (every scope).
#  - unpacks each AAR's classes.jar and libs/*.jar into target/android-classes/main (test-only
#    AARs into target/android-classes/test); pom.xml puts both on the Kotlin and test classpaths;
#  - runs Debian's aapt once over src/main/res and every AAR's res: R classes for the app and
#    each library (target/generated-sources/r, compiled into target/android-classes/main) and the resources
#    APK Robolectric loads (target/android/resources.apk).
# Its argument names the flavour (main, or installer with src/installer/res over src/main/res).
# Skips all of it when the flavour is that of its last run and nothing it reads changed since.
set -euo pipefail
cd "$(dirname "$0")/.."

T=target
OUT=$T/android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
STAMP=$OUT/.stamp
MANIFEST=src/main/AndroidManifest.xml
FLAVOUR=${1:-main}

CLASSES=$T/android-classes
if [[ -f $STAMP && -d $CLASSES/main && $(cat "$STAMP") == "$FLAVOUR" ]] \
   && [[ -z $(find pom.xml scripts/prepare-android.sh $MANIFEST src/main/res src/$FLAVOUR/res -newer "$STAMP" 2>/dev/null | head -1) ]]; then
  exit 0
fi
command -v aapt >/dev/null && [[ -f $FRAMEWORK ]] || {
  echo "prepare-android: needs Debian's aapt and android-framework-res (apt-get install -y aapt android-framework-res)" >&2
  exit 1
}

rm -rf "$OUT" $T/generated-sources/r "$CLASSES"
mkdir -p "$OUT/aar" "$OUT/res" $T/generated-sources/r "$CLASSES/main" "$CLASSES/test"

res_args=(-S src/main/res)
# the first -S wins: a flavour's values override the main ones
if [[ $FLAVOUR != main ]]; then res_args=(-S src/$FLAVOUR/res "${res_args[@]}"); fi
packages=()
for aar in $T/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$OUT/aar/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir" -x 'jni/*' 2>/dev/null || true
  dest=$CLASSES/main
  [[ -f $T/aars/main/$name.aar ]] || dest=$CLASSES/test
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] || continue
    unzip -qo "$jar" -d "$dest" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' \
      'META-INF/versions/*/module-info.class' 2>/dev/null || true
  done
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    # aapt knows API 29's framework: drop android:lStar (API 31) and rewrite aapt2's <id name=".."/>.
    cp -r "$dir/res" "$OUT/res/$name"
    # resources for API 30 and later may name framework resources API 29 lacks
    find "$OUT/res/$name" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9])(-.*)?$' -exec rm -rf {} +
    find "$OUT/res/$name" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's/android:lStar="[^"]*"//g' \
      -e 's#<item name="android:lStar">[^<]*</item>##g' \
      -e 's#<attr name="android:lStar"[^>]*/>##g' \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    res_args+=(-S "$OUT/res/$name")
  fi
  if [[ -s $dir/R.txt ]]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [[ -n $pkg ]] && packages+=("$pkg")
  fi
done

asset_args=()
[[ -d src/main/assets ]] && asset_args=(-A src/main/assets)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $MANIFEST -I $FRAMEWORK "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$extra" \
  -J $T/generated-sources/r -F $OUT/resources.apk

# androidx.core reads ColorStateListItem_android_lStar; the API-29 framework has no such attr,
# so it gets the index of the library's own lStar.
find $T/generated-sources/r -name R.java -print0 | xargs -0 -r sed -i -E \
  's/^([[:space:]]*public static (final )?int ColorStateListItem_lStar[[:space:]]*=[[:space:]]*([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar = \3;/'

find $T/generated-sources/r -name R.java > $OUT/r-sources.txt
javac -nowarn -encoding UTF-8 --release 17 -d "$CLASSES/main" @$OUT/r-sources.txt
echo "$FLAVOUR" > "$STAMP"
