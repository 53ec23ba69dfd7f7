#!/bin/sh
# Builds the stand-ins of stubs/ that are not Java, each only when it is missing, into target/stubs:
#   lib/libfscript.so   stand-in for F-Script's JNI library (us.ixtaro.scripting.FScript)
#                       -> java -Djava.library.path=target/stubs/lib
#   R/quantmod          stand-in R package quantmod (us.ixtaro.quartz.OptionChainsR)
#                       -> R_LIBS=target/stubs/R
#   hosts               this machine's name as 127.0.1.1, then /etc/hosts: for tests on machines
#                       whose own name is 127.0.0.1, which the web commands take for "no network"
#                       -> java -Djdk.net.hosts.file=target/stubs/hosts (tests only: it replaces DNS)
# Needs gcc and a JDK (javac) for the library, R (r-base-core) for the package.
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
out=$root/target/stubs
mkdir -p "$out/lib" "$out/R"

if [ ! -f "$out/lib/libfscript.so" ]; then
	jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
	gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" \
		-o "$out/lib/libfscript.so" "$root/stubs/c/fscript.c"
fi

if [ ! -d "$out/R/quantmod" ]; then
	R CMD INSTALL --no-docs --no-html -l "$out/R" "$root/stubs/r/quantmod" >"$out/R/install.log" 2>&1 ||
		{ cat "$out/R/install.log" >&2; exit 1; }
fi

if [ ! -f "$out/hosts" ]; then
	{ echo "127.0.1.1 $(hostname)"; cat /etc/hosts; } > "$out/hosts"
fi
