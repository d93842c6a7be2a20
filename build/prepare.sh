#!/bin/bash
# Runs in Maven's generate-sources phase (see ../README.md, "How it builds"):
# 1. unpacks the AARs that maven-dependency-plugin copied to target/aars and puts their classes
#    into target/classes;
# 2. makes their res/ readable for Debian's aapt (v1) and builds the resource table
#    (target/resources.ap_) with the R classes of every library package;
# 3. copies src/main/java, less the files on build/leave-out.txt, to target/app-sources, which
#    kotlinc compiles;
# 4. writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=target
if [ ! -f $T/aar/.done ] || [ -n "$(find $T/aars -newer $T/aar/.done -name '*.aar')" ]; then
  rm -rf $T/aar; mkdir -p $T/aar $T/classes
  for f in $T/aars/*.aar; do
    n=$(basename "$f" .aar); mkdir -p $T/aar/$n
    (cd $T/aar/$n && jar xf "../../aars/$n.aar")
    [ -f $T/aar/$n/classes.jar ] && (cd $T/classes && jar xf ../aar/$n/classes.jar)
    for j in $T/aar/$n/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && jar xf "../../$j"); done
  done
  rm -rf $T/classes/META-INF/*.SF $T/classes/META-INF/*.RSA
  # aapt v1 knows <item type="id">, not aapt2's <id>; it knows framework attrs up to API 29 only.
  find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
  find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i '/<attr name="android:lStar"\/>/d' {} +
  find $T/aar -type d -path '*/res/*-v3[0-9]*' -prune -exec rm -rf {} +
  touch $T/aar/.done
fi

rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
RES="-S src/main/res"
for d in $T/aar/*/res; do [ -d "$d" ] && RES="$RES -S $d"; done
PKGS=$(for m in $T/aar/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' $m; done | sort -u | tr '\n' ':' | sed 's/:$//')
# The framework here is API 29: its aapt doesn't know the manifest's later attributes and values
# (Robolectric reads the full manifest itself).
mkdir -p $T/api29; sed -e '/android:dataExtractionRules=/d' -e '/android:foregroundServiceType="microphone"/d' \
  src/main/AndroidManifest.xml > $T/api29/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $T/api29/AndroidManifest.xml $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/resources.ap_ -J $T/generated-sources/r --extra-packages "$PKGS"
# The sources hold their own R.java for these packages; theirs are the ones built.
for r in $(cd src/main/java && find . -name R.java); do rm -f "$T/generated-sources/r/$r"; done

rm -rf $T/app-sources; mkdir -p $T/app-sources
find src/main/java -type f | grep -vxF -f build/leave-out.txt | sed 's#^src/main/java/##' > $T/app-sources.txt
tar -C src/main/java -cf - -T $T/app-sources.txt | tar -C $T/app-sources -xf -

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=nl.wellevik.kampvuur
EOP
