#!/bin/bash
# Packages src/main/res with Debian's aapt into target/ko.ap_ for Robolectric, every id pinned to the
# number the committed R.java gives it, and unpacks androidx.test:monitor's classes.jar (argument 1: its aar).
set -e
res=src/main/res
pin=target/pin
mkdir -p $pin/values target/monitor
# type, R.java's name and own name of every resource that res/ defines (R.java writes a style's dots as _)
{
	find $res -type f ! -path "$res/values*" | sed -E 's#^.*/([a-z]+)[^/]*/([^./]+)\..*$#\1 \2 \2#'
	cat $res/values*/*.xml | grep -oE '<(attr|color|dimen|string|style|drawable) name="[^"]+"' \
		| sed -E 's/<([a-z]+) name="([^"]+)"/\1 \2 \2/' | awk '{ gsub(/\./, "_", $2) } 1'
} > target/res-defined
awk 'FNR == NR { defined[$1 "/" $2] = $3; next }
	/public static final class/ { type = $5 }
	/public static final int [A-Za-z0-9_]+ = [0-9]+;/ && type != "styleable" {
		name = $5; sub(/;/, "", $7); id = sprintf("0x%08x", $7)
		if (type == "id") printf "\t<item type=\"id\" name=\"%s\"/>\n", name
		else if ((type "/" name) in defined) name = defined[type "/" name]
		else next
		printf "\t<public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, name, id
	}
	BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" }
	END { print "</resources>" }' target/res-defined src/main/java/com/mibenia/ko/R.java > $pin/values/public.xml
aapt package -f -M src/main/AndroidManifest.xml -S $res -S $pin --auto-add-overlay \
	-I /usr/share/android-framework-res/framework-res.apk -F target/ko.ap_
(cd target/monitor && jar xf "$1" classes.jar)
