#!/usr/bin/env bash
# Puts the AARs' classes on the class path, compiles the resources with Debian's aapt,
# and copies the sources that are in the build (all but src/build/excluded.txt) to target/src-included.
set -euo pipefail
base=$1; target=$2; pkg=$3
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw missing: apt-get install android-framework-res" >&2; exit 1; }

stamp=$(ls "$target/aar-files" | sort | md5sum | cut -d' ' -f1)
if [ "$(cat "$target/aar.stamp" 2>/dev/null)" != "$stamp" ]; then
  rm -rf "$target/aar" "$target/classes"
  mkdir -p "$target/aar" "$target/classes"
  for f in "$target"/aar-files/*.aar; do
    d="$target/aar/$(basename "$f" .aar)"; mkdir -p "$d"
    (cd "$d" && jar xf "$f")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$target/classes" && jar xf "$j")
    done
    # Debian's aapt (v1, API 29) needs two patches to the libraries' values
    find "$d/res" -name 'values*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr name="android:lStar"/>|<attr name="android:identifier"/>|g' {} + 2>/dev/null || true
  done
  # keep only the .kotlin_module files: without them kotlinc cannot see the libraries' top-level functions (bundleOf, ...)
  find "$target/classes/META-INF" -type f ! -name '*.kotlin_module' -delete
  echo "$stamp" > "$target/aar.stamp"
fi

# packages whose R is hand-written in src/main/java: aapt must not write a second one
own=$(cd "$base/src/main/java" && find . -name R.java | sed 's|^\./||; s|/R.java$||; s|/|.|g')
res=(-S "$base/src/main/res"); extra=()
for d in "$target"/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  res+=(-S "$d/res")
  echo "$own" | grep -qx "$p" || extra+=("$p")
done
gen="$target/generated-sources/r"; rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" "${res[@]}" \
  -A "$base/src/main/assets" --extra-packages "$(IFS=:; echo "${extra[*]}")" -J "$gen" -F "$target/app-res.ap_"
find "$gen" -name R.java -exec sed -i -e 's/ColorStateListItem_android_identifier/ColorStateListItem_android_lStar/' {} +
# the hand-written R classes keep their ids: each must be the one aapt gave
for p in $own; do
  dir=${p//.//}; ours="$base/src/main/java/$dir/R.java"; theirs="$gen/$dir/R.java"
  if [ -f "$theirs" ]; then
    for id in $(grep -oE '0x7f[0-9a-f]{6}|21[0-9]{8}' "$ours" | sort -u); do
      hex=$(printf '0x%08x' "$id" 2>/dev/null || echo "$id")
      grep -q "$hex" "$theirs" || { echo "R id $id of $p is not aapt's" >&2; exit 1; }
    done
    mv "$theirs" "$target/aapt-${p//./-}-R.java.txt"
  fi
done

# sources in the build
src="$target/src-included"; rm -rf "$src"; mkdir -p "$src"
(cd "$base/src/main/java" && find . -name '*.kt' -o -name '*.java') | sed 's|^\./||' \
  | grep -vxF -f <(grep -v '^#' "$base/src/build/excluded.txt" | sed '/^$/d') \
  | (cd "$base/src/main/java" && xargs -r cp --parents -t "$src")
