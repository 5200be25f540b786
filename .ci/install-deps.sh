#!/bin/sh
# Debian packages that the Maven build runs: aapt (compiles res/ and the manifest),
# the Android framework resources aapt links against, and unzip (opens the AARs).
set -e
if command -v aapt >/dev/null && command -v unzip >/dev/null \
    && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
apt-get update
DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends aapt android-framework-res unzip
