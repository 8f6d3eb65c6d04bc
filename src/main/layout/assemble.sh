#!/bin/bash
# Assembles the installation layout from the build output:
#   assemble.sh <build dir> [<product jar name>]      (e.g. assemble.sh target ellebex-1.0-SNAPSHOT.jar)
# Reads <build dir>/<product jar>, <build dir>/dependency/*.jar and <build dir>/native/libnative.so and writes
# <build dir>/layout/{common,server,agent,ld,cli,webui}: common/lib holds the jars (the product jar as ellebex.jar,
# cr_bs.jar with the BootStrap package) and linux/libnative.so; each home gets shared/ and its own files from
# this directory, data/, and lib/platform/common/ with the SOAP serializer (soap-rpc.jar) and Apache SOAP.
set -eu
SRC=$(cd "$(dirname "$0")" && pwd)
BUILD=$(cd "$1" && pwd)
JAR=$BUILD/${2:-ellebex-1.0-SNAPSHOT.jar}
OUT=$BUILD/layout
SOAP_PKG=com/ellebex/rolloutexpress/net/rpc/soap

[ -f "$JAR" ] || { echo "assemble.sh: $JAR not found" >&2; exit 1; }
[ -f "$BUILD/native/libnative.so" ] || { echo "assemble.sh: $BUILD/native/libnative.so not found" >&2; exit 1; }
TMP=$(mktemp -d); trap 'rm -rf "$TMP"' EXIT
rm -rf "$OUT"; mkdir -p "$OUT/common/lib/linux" "$TMP/jar" "$TMP/soap/${SOAP_PKG%/*}"

# Product jar, split: the SOAP serializer goes to lib/platform/common (Application.getAppImplClassLoader).
(cd "$TMP/jar" && jar xf "$JAR")
rm -f "$TMP/jar/META-INF/MANIFEST.MF"
[ -d "$TMP/jar/$SOAP_PKG" ] && mv "$TMP/jar/$SOAP_PKG" "$TMP/soap/$SOAP_PKG"
jar cf "$OUT/common/lib/ellebex.jar" -C "$TMP/jar" .
jar cf "$OUT/common/lib/cr_bs.jar" -C "$TMP/jar" com/ellebex/rolloutexpress/node/bootstrap
[ -d "$TMP/soap/$SOAP_PKG" ] && jar cf "$TMP/soap-rpc.jar" -C "$TMP/soap" com
for dep in "$BUILD"/dependency/*.jar; do
    case "${dep##*/}" in
        soap-*.jar) cp "$dep" "$TMP/" ;;
        *) cp "$dep" "$OUT/common/lib/" ;;
    esac
done
cp "$BUILD/native/libnative.so" "$OUT/common/lib/linux/"

for app in server agent ld cli webui; do
    home=$OUT/$app
    mkdir -p "$home/data" "$home/lib/platform/common"
    cp -R "$SRC/shared/." "$SRC/$app/." "$home/"
    find "$home" -name .keep -delete
    cp "$TMP"/*.jar "$home/lib/platform/common/"
    chmod +x "$home"/bin/*
done
# The stand-alone web UI serves the server's web application and custom/ on Tomcat ports of its own.
cp -R "$OUT/server/tomcat" "$OUT/server/custom" "$OUT/webui/"
sed -i 's/port="18005"/port="18015"/; s/port="18080"/port="18090"/; s/port="18443"/port="18453"/
    s/of the master server/of the stand-alone web UI/' "$OUT/webui/tomcat/conf/server.xml"
# The Java client API (com.sun.n1.** and its messages) for programs that drive a CLI installation.
jar cfe "$OUT/cli/lib/sps-api.jar" com.sun.n1.sps.client.CommandManagerBuilder -C "$TMP/jar" com/sun/n1 -C "$TMP/jar" api_messages.properties
# The system plug-in, imported at the server's start: <name>_<from>to<to>.jar upgrades the 1.0 seed rows.
# Its src/ (the exporter of the file and directory types, compiled against the product jar, and its
# messages) makes server.jar, packed with the descriptor and its members.
SYS=$SRC/../plugins/system
mkdir -p "$TMP/sys/classes" "$TMP/sys/jar" "$OUT/server/custom/plugins"
javac -nowarn -d "$TMP/sys/classes" -cp "$JAR" $(find "$SYS/src" -name '*.java')
cp -R "$SYS/src/resources" "$TMP/sys/classes/"
(cd "$SYS" && tar cf - --exclude=./src .) | (cd "$TMP/sys/jar" && tar xf -)
jar cf "$TMP/sys/jar/server.jar" -C "$TMP/sys/classes" .
jar cf "$OUT/server/custom/plugins/system_1.0to1.1.jar" -C "$TMP/sys/jar" .
# The SPI's example plug-in, to import with plugindb.p.add: its classes (compiled against the product
# jar) and messages make example.jar, packed with the descriptor, its members and a 1x1 icon.gif
# into cli/examples/example_1.0.jar, signed with a self-signed key made here.
EX=$SRC/../plugins/example
mkdir -p "$TMP/ex/classes" "$TMP/ex/jar" "$OUT/cli/examples"
javac -nowarn -d "$TMP/ex/classes" -cp "$JAR" $(find "$EX/src" -name '*.java')
cp -R "$EX/src/resources" "$TMP/ex/classes/"
(cd "$EX" && tar cf - --exclude=./src .) | (cd "$TMP/ex/jar" && tar xf -)
jar cf "$TMP/ex/jar/example.jar" -C "$TMP/ex/classes" .
printf 'GIF89a\1\0\1\0\200\0\0\0\0\0\377\377\377!\371\4\1\0\0\0\0,\0\0\0\0\1\0\1\0\0\2\2D\1\0;' >"$TMP/ex/jar/icon.gif"
jar cf "$OUT/cli/examples/example_1.0.jar" -C "$TMP/ex/jar" .
keytool -genkeypair -keystore "$TMP/ex/keys" -storepass example -keypass example -alias example \
    -dname "CN=Example plug-in, O=Ellebex" -keyalg RSA -validity 3650 >/dev/null 2>&1
jarsigner -keystore "$TMP/ex/keys" -storepass example "$OUT/cli/examples/example_1.0.jar" example >/dev/null
# The node upgrade bundle node.au.run sends to an agent or distributor of another version, found in the
# server's data/upgrade as upgrade_<from>_<to>.jar (from 5.1, the code's m51to52 node upgrade, to this
# build's 5.2.2): extracted into the node's lib/upgrade, its cr_bs.jar runs
# the Upgrade-App program through UpgradeBootStrap (tmp/ goes to the node's upgrade temp area), under the
# node's jvm/jre (here the JRE this layout is built with).
mkdir -p "$TMP/upg/tmp" "$OUT/server/data/upgrade"
cp "$OUT/common/lib/cr_bs.jar" "$OUT/common/lib/ellebex.jar" "$TMP/upg/"
cp "$SRC/agent/bin/execbkg" "$SRC/agent/bin/execuser" "$TMP/upg/tmp/"
echo "Upgrade-App: com.ellebex.rolloutexpress.migrate.m51to52.NodeUpgrade" >"$TMP/upg.mf"
jar cfm "$OUT/server/data/upgrade/upgrade_5.1_5.2.2.jar" "$TMP/upg.mf" -C "$TMP/upg" .
JRE=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")}
for app in agent ld; do mkdir -p "$OUT/$app/jvm" && ln -s "$JRE" "$OUT/$app/jvm/jre"; done
echo "layout assembled in $OUT"
