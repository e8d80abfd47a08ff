#!/usr/bin/env bash
# Unzips the AARs that Maven resolved and runs Debian's aapt over the app's res and theirs:
# one R.java for the app and for each library package, and target/aapt/resources.ap_ for Robolectric.
# Resources made at build time (<target>/generated-res), the stand-ins' (stubs/*/res) and the app's own library packages (colon-separated, third
# argument) join the app's.
# usage: aapt-package.sh <basedir> <target> [own packages]
set -eu
base=$1; target=$2; own=${3:-}
out=$target/generated-sources/r; apdir=$target/aapt
mkdir -p "$out" "$apdir" "$target/aar/main" "$target/aar/test"
res=(-S "$base/src/main/res"); pkgs=()
[ -d "$target/generated-res" ] && res+=(-S "$target/generated-res")
for d in "$base"/stubs/*/res; do [ -d "$d" ] && res+=(-S "$d"); done
[ -n "$own" ] && pkgs+=(${own//:/ })
for scope in main test; do
  list=$target/aar/$scope.path; [ -f "$list" ] || continue
  keep=()
  while IFS= read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar); dir=$target/aar/$scope/$name; keep+=("$name")
    if [ ! -d "$dir" ]; then mkdir -p "$dir"; (cd "$dir" && unzip -qo "$aar" 2>/dev/null || jar xf "$aar"); fi
    [ "$scope" = main ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"); fi
  done < <(tr ':' '\n' < "$list")
  for d in "$target/aar/$scope"/*/; do
    [ -d "$d" ] || continue; n=$(basename "$d")
    [[ " ${keep[*]:-} " == *" $n "* ]] || rm -rf "$d"
  done
done
extra=$(IFS=:; echo "${pkgs[*]:-}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
cmd=(aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml"
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}")
[ -n "$extra" ] && cmd+=(--extra-packages "$extra")
cmd+=(-J "$out" --output-text-symbols "$apdir" -F "$apdir/resources.ap_")
"${cmd[@]}"
