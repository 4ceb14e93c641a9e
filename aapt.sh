#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes into target/classes, links their resources with the app's through Debian's
# aapt2 into target/app.apk, compiles the R classes (the app's and each library's, with the linked
# ids) and tells Robolectric where the manifest and the resources are.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar-x" "$T/flat" "$T/classes" "$T/r-txt" "$T/r-src"

for aar in "$T"/aar/*.aar; do
  n=$(basename "$aar" .aar)
  d=$T/aar-x/$n
  [ -d "$d" ] && continue
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # framework-res.apk is API 29: android:lStar (API 31) is not there to link against.
    { grep -rl 'android:lStar' "$d/res" || true; } | xargs -r sed -i '/android:lStar/d'
    aapt2 compile --dir "$d/res" -o "$T/flat/$n.zip"
  fi
done

rm -rf "$T/app-res.zip" "$T/r-txt"/* "$T/r-src"/*
aapt2 compile --dir src/main/res -o "$T/app-res.zip"
# Numeric ids that the code names keep their values.
cat > "$T/stable-ids.txt" <<'IDS'
com.cytavo.bellalert:drawable/ic_arrow_back_black_24dp = 0x7f0800d1
com.cytavo.bellalert:color/error_text = 0x7f0600a2
IDS
overlays=()
for z in "$T"/flat/*.zip; do overlays+=(-R "$z"); done
# The app's assets and the libraries' (e.g. Iconify's font), together: in the APK, and as the
# folder Robolectric reads them from.
rm -rf "$T/assets" && mkdir -p "$T/assets"
for a in src/main/assets "$T"/aar-x/*/assets; do
  if [ -d "$a" ]; then cp -r "$a"/. "$T/assets/"; fi
done
[ -f "$T/R.txt" ] && mv "$T/R.txt" "$T/R.txt.old"
aapt2 link -o "$T/app.apk" -I "$FW" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  --stable-ids "$T/stable-ids.txt" "${overlays[@]}" -R "$T/app-res.zip" -A "$T/assets" \
  --java "$T/r-src" --output-text-symbols "$T/R.txt"

# javac inlines the ids: when they move, everything is compiled again.
cmp -s "$T/R.txt" "$T/R.txt.old" || rm -rf "$T/maven-status"

# Each library gets an R class of its own symbols, with the ids of the linked app.
for d in "$T"/aar-x/*; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ "$pkg" = com.cytavo.bellalert ] && continue
  cat "$d/R.txt" >> "$T/r-txt/$pkg"
done
for f in "$T"/r-txt/*; do
  pkg=$(basename "$f")
  out=$T/r-src/${pkg//.//}
  mkdir -p "$out"
  # A styleable index of an android: attribute that framework-res lacks (android:lStar) takes the
  # index of the library's own attribute of that name.
  awk 'NR==FNR { line[$2 " " $3] = $0; next }
       { key = $2 " " $3; alt = $2 " " $3; sub(/_android_/, "_", alt) }
       key in line && !(key in done) { print line[key]; done[key] = 1; next }
       $2 == "styleable" && $1 == "int" && alt in line && !(key in done) {
         split(line[alt], f, " "); print "int styleable " $3 " " f[4]; done[key] = 1 }' "$T/R.txt" "$f" | awk -v pkg="$pkg" '
    { kind = $1; t = $2; name = $3; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "");
      if (!(t in body)) order[++n] = t;
      body[t] = body[t] "    public static " kind " " name " = " $0 ";\n" }
    END { print "package " pkg ";"; print "public final class R {";
          for (i = 1; i <= n; i++) { print "  public static final class " order[i] " {"; printf "%s", body[order[i]]; print "  }" }
          print "}" }' > "$out/R.java"
done
javac -nowarn -d "$T/classes" $(find "$T/r-src" -name R.java)

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.apk
android_custom_package=com.cytavo.bellalert
PROPS
echo "android_merged_assets=$PWD/$T/assets" >> "$T/test-classes/com/android/tools/test_config.properties"
