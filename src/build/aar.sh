#!/usr/bin/env bash
# aar.sh TARGET MANIFEST APPRES FRAMEWORK_RES_APK
# Makes the AARs that maven-dependency-plugin copied to TARGET/aar/{main,test} usable by plain Maven:
#  classes.jar + libs/*.jar -> TARGET/classes (the app's AARs) or TARGET/test-classes (the tests' own)
#  res/ of the app + the AARs -> Debian's aapt -> TARGET/generated-sources/r (R of the app and of each AAR package)
#                                            + TARGET/resources.ap_ (binary resources for Robolectric)
set -euo pipefail
TARGET=$1 MANIFEST=$2 APPRES=$3 FRAMEWORK=$4
BASEDIR=$(cd "$(dirname "$MANIFEST")/../.." && pwd)
GEN=$TARGET/generated-sources/r APK=$TARGET/resources.ap_ STAMP=$TARGET/aar.stamp
if [[ -f $STAMP && -f $APK && -d $TARGET/classes/androidx && -z $(find "$BASEDIR/pom.xml" "$MANIFEST" "$APPRES" "$0" -newer "$STAMP" -print -quit) ]]; then
  echo "aar.sh: up to date"; exit 0
fi

# 1. unzip each AAR beside itself; rewrite the resource syntax of newer build tools that aapt v1 rejects
for a in $(find "$TARGET/aar" -name '*.aar'); do
  d=${a%.aar}.x; [[ -d $d && $d -nt $a ]] && continue
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  [[ -d $d/res ]] || continue
  find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="#<item type="id" name="#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
  find "$d/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
done

# 2. the AARs' classes onto the compile and test class path
mapfile -t AARS < <(find "$TARGET/aar/main" -name AndroidManifest.xml -printf '%h\n' | sort)
mapfile -t TESTS < <(find "$TARGET/aar/test" -name AndroidManifest.xml -printf '%h\n' | sort)
mkdir -p "$TARGET/classes" "$TARGET/test-classes"
for d in "${AARS[@]}"; do for j in "$d"/classes.jar "$d"/libs/*.jar; do [[ -f $j ]] && unzip -q -o "$j" -d "$TARGET/classes"; done; done
for d in "${TESTS[@]}"; do for j in "$d"/classes.jar "$d"/libs/*.jar; do [[ -f $j ]] && unzip -q -o "$j" -d "$TARGET/test-classes"; done; done

# 3. aapt: the app's res first (the first -S wins), the AARs' res as overlays; R for the app and each AAR package
RES=(-S "$APPRES"); PKGS=()
for d in "${AARS[@]}"; do
  [[ -d $d/res && -n $(ls -A "$d/res") ]] && RES+=(-S "$d/res")
  [[ -s $d/R.txt ]] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" "${RES[@]}" \
  --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)" -J "$GEN" -F "$APK" 2> "$TARGET/aapt.log" \
  || { cat "$TARGET/aapt.log" >&2; exit 1; }
grep -v -e 'ResourceType W' -e 'has no default translation' "$TARGET/aapt.log" >&2 || true
# aapt's R.java files are mostly javadoc: strip it, javac is then about twice as fast
find "$GEN" -name R.java -print0 | xargs -0 perl -0pi -e 's{/\*.*?\*/}{}gs; s{\n\s*\n}{\n}g'
touch "$STAMP"
echo "aar.sh: ${#AARS[@]} AARs, R for $(( $(printf '%s\n' "${PKGS[@]}" | sort -u | wc -l) + 1 )) packages"
