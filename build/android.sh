#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that the dependency plugin copied to target/,
# builds the timetable asset, links all resources with Debian's aapt into target/resources.ap_ and
# writes R.java and Robolectric's test_config.properties. Needs aapt, android-framework-res, sqlite3
# and 7z (.ci/run installs them).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/assets

# Each AAR into its own folder, its jars into the class path folder of its scope.
unpack() { # folder-of-aars classes-folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d=$T/aar/$(basename "$aar" .aar)
        [ -d "$d" ] && continue
        mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
        done
        # aapt v1 rewrites (the copies only)
        if [ -d "$d/res" ]; then
            rm -rf "$d"/res/*-v3[1-9] "$d"/res/*-v3[1-9]-*
            find "$d/res" -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
                -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' \
                -e 's#="@id/#="@+id/#g' {} +
        fi
    done
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes

# The timetable asset: minfile.db from its SQL source, in minfile.7z.
if [ ! -s $T/assets/minfile.7z ] || [ src/main/timetable/minfile.sql -nt $T/assets/minfile.7z ]; then
    rm -f $T/minfile.db $T/assets/minfile.7z
    sqlite3 $T/minfile.db < src/main/timetable/minfile.sql
    7z a -bd -bso0 $T/assets/minfile.7z ./$T/minfile.db
fi

res=(-S src/main/res)
pkgs=()
for d in $T/aar/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A $T/assets \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.alvetix.train
EOF

# The stand-ins' https setting (stubs/): the code's two hosts on this machine, and a certificate for them.
S=$T/stubs
mkdir -p $S
echo "127.0.0.1 localhost enquiry.indianrail.gov.in ap1.unwiredlabs.com" > $S/hosts
if [ ! -s $S/trust.p12 ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
        -ext SAN=dns:enquiry.indianrail.gov.in,dns:ap1.unwiredlabs.com,dns:localhost \
        -keystore $S/server.p12 -storetype PKCS12 -storepass stubpass -keypass stubpass
    keytool -exportcert -alias stub -keystore $S/server.p12 -storepass stubpass -file $S/stub.cer
    keytool -importcert -noprompt -alias stub -file $S/stub.cer -keystore $S/trust.p12 \
        -storetype PKCS12 -storepass stubpass
fi
