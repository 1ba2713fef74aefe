#!/usr/bin/env bash
# Compiles src/main/res, the manifest and src/main/assets into the resource apk that Robolectric
# loads (target/resources.ap_), with every resource pinned to the number that R.java gives it, then
# checks the R that aapt writes against R.java. R.java itself stays as it is.
# Usage: build/resources.sh <framework-res.apk> <build dir>
set -euo pipefail
fw=$1
out=$2
rjava=src/main/java/com/rentavan/meishikuaidian/R.java
work=$out/aapt
rm -rf "$work"
mkdir -p "$work/gen"
cp -r src/main/res "$work/res"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

# "type name value" of every resource in an R.java (styleable indexes and arrays left out)
rlist() {
  awk '/public static final class/ {t = $5}
       /public static final int [A-Za-z0-9_]+=0x/ {sub(/;.*/, "", $5); split($5, a, "="); print t, a[1], a[2]}' "$1"
}
rlist "$rjava" > "$work/r.txt"

# Every id of R.java is declared, so that ids that no layout makes exist too.
{
  echo '<resources>'
  awk '$1 == "id" {print "  <item type=\"id\" name=\"" $2 "\"/>"}' "$work/r.txt"
  echo '</resources>'
} > "$work/res/values/zz_ids.xml"

# What res/ defines, then a public file that pins each of it to R.java's number; what R.java lacks
# goes after the last number of its type.
aapt package -f -M src/main/AndroidManifest.xml -S "$work/res" "${assets[@]}" -I "$fw" -P "$work/all.xml"
awk -v rfile="$work/r.txt" '
  function hex(s,   i, n) {
    n = 0
    for (i = 3; i <= length(s); i++) n = n * 16 + index("0123456789abcdef", tolower(substr(s, i, 1))) - 1
    return n
  }
  BEGIN {
    while ((getline line < rfile) > 0) {
      split(line, f, " "); id[f[1] "/" f[2]] = f[3]
      n = hex(f[3]); if (n > last[f[1]]) last[f[1]] = n
    }
    print "<resources>"
  }
  /<public / {
    match($0, /type="[^"]+"/); type = substr($0, RSTART + 6, RLENGTH - 7)
    match($0, /name="[^"]+"/); name = substr($0, RSTART + 6, RLENGTH - 7)
    key = type "/" name; gsub(/\./, "_", key)
    if (key in id) { v = id[key] }
    else if (type in last) { last[type]++; v = sprintf("0x%08x", last[type]) }
    else { print "resource type " type " (" name ") is not in R.java" > "/dev/stderr"; exit 1 }
    if (type == "id" && !(key in id)) print "  <item type=\"id\" name=\"" name "\"/>"
    print "  <public type=\"" type "\" name=\"" name "\" id=\"" v "\"/>"
  }
  END { print "</resources>" }' "$work/all.xml" > "$work/res/values/zz_public.xml"

aapt package -f -M src/main/AndroidManifest.xml -S "$work/res" "${assets[@]}" -I "$fw" \
  -F "$out/resources.ap_" -J "$work/gen"

# The R that aapt wrote must agree with R.java: the numbers, and the styleable arrays.
gen=$(find "$work/gen" -name R.java)
rlist "$gen" > "$work/gen.txt"
awk 'NR == FNR {id[$1 "/" $2] = $3; next}
     ($1 "/" $2) in id && id[$1 "/" $2] != $3 {print "R mismatch: " $0 " vs " id[$1 "/" $2]; bad = 1}
     END {exit bad}' "$work/r.txt" "$work/gen.txt"
styleables() { grep -E 'public static final int(\[\])? [A-Za-z0-9_]+=' "$1" | sed -n '/int\[\]/p; /=[0-9]\+;/p' | tr -d ' '; }
styleables "$rjava" | sort > "$work/r-styleable.txt"
styleables "$gen" | sort > "$work/gen-styleable.txt"
missing=$(comm -13 "$work/r-styleable.txt" "$work/gen-styleable.txt")
if [ -n "$missing" ]; then echo "styleables that differ from R.java:"; echo "$missing"; exit 1; fi
