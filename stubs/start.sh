#!/bin/bash
# Starts the stand-ins for the outside servers and device programs, run as root:
#   bash stubs/start.sh        start (idempotent)
#   bash stubs/start.sh stop   stop them all
# - stubs/run/hosts: JVM hosts file mapping the app's server names to 127.0.0.1
#   (-Djdk.net.hosts.file), plus speedtest.local / pinghost.local for DNS lookups.
# - stubs/run/truststore.jks (password changeit): trusts the self-signed certificate of the server.
# - the server (stubs/server/stub_server.py) on 127.0.0.1:80 and :443, log stubs/run/server.log.
# - /system/bin/ping -> stubs/ping/ping, and the ping test host: network namespace "stubping"
#   (10.213.0.2, joined by veth stubping0 at 10.213.0.1) whose echo replies come from
#   stubs/ping/responder.py after 20 ms.
# Hooks: an empty file stubs/run/down/<name> makes that endpoint fail: servers, checkip, ipapi,
# npoint (HTTP 503), pinghost (no echo replies).
set -e
stubs=$(cd "$(dirname "$0")" && pwd)
run=$stubs/run
ns=stubping

# A process that has ended but is not yet reaped (state Z) counts as gone.
alive() { [ -f "$1" ] && [ -e "/proc/$(cat "$1")" ] && ! grep -qs ') Z' "/proc/$(cat "$1")/stat"; }

if [ "$1" = stop ]; then
    for p in "$run/server.pid" "$run/responder.pid"; do
        alive "$p" && kill "$(cat "$p")"
        for i in $(seq 50); do alive "$p" && sleep 0.1; done
        rm -f "$p"
    done
    ip netns del $ns 2>/dev/null || true
    [ -L /system/bin/ping ] && rm -f /system/bin/ping
    echo "stand-ins stopped"
    exit 0
fi

missing=
for tool in keytool openssl python3 ip; do command -v $tool >/dev/null || missing="$missing $tool"; done
[ -x /bin/ping ] || missing="$missing ping(iputils-ping)"
[ -z "$missing" ] || { echo "stubs/start.sh: missing:$missing (apt-get install iputils-ping iproute2 ...)" >&2; exit 1; }

mkdir -p "$run/down"
cat > "$run/hosts" <<'EOF'
127.0.0.1 localhost www.speedtest.net checkip.amazonaws.com ipapi.co api.npoint.io speedtest.local
10.213.0.2 speedtest.local pinghost.local
EOF

if [ ! -f "$run/server.pem" ] || [ ! -f "$run/truststore.jks" ]; then
    rm -f "$run/server.p12" "$run/server.crt" "$run/server.pem" "$run/truststore.jks"
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=www.speedtest.net \
        -ext SAN=dns:www.speedtest.net,dns:checkip.amazonaws.com,dns:ipapi.co,dns:api.npoint.io,dns:localhost,ip:127.0.0.1 \
        -keystore "$run/server.p12" -storetype PKCS12 -storepass changeit -noprompt 2>/dev/null
    keytool -exportcert -alias stub -keystore "$run/server.p12" -storepass changeit -file "$run/server.crt" 2>/dev/null
    keytool -importcert -alias stub -file "$run/server.crt" -keystore "$run/truststore.jks" -storetype JKS \
        -storepass changeit -noprompt 2>/dev/null
    # The server reads key and certificate as PEM.
    openssl pkcs12 -in "$run/server.p12" -passin pass:changeit -nodes -out "$run/server.pem" 2>/dev/null
fi

if ! alive "$run/server.pid"; then
    python3 "$stubs/server/stub_server.py" "$stubs" > "$run/server.log" 2>&1 &
    echo $! > "$run/server.pid"
    for i in $(seq 60); do
        (echo > /dev/tcp/127.0.0.1/443) 2>/dev/null && break
        alive "$run/server.pid" || { cat "$run/server.log" >&2; exit 1; }
        sleep 0.5
    done
    (echo > /dev/tcp/127.0.0.1/443) 2>/dev/null || { echo "stubs/start.sh: server did not answer" >&2; exit 1; }
fi

mkdir -p /system/bin
ln -sfn "$stubs/ping/ping" /system/bin/ping
chmod +x "$stubs/ping/ping"

if [ ! -e /sys/class/net/stubping0 ]; then
    ip netns del $ns 2>/dev/null || true
    if ip netns add $ns && ip link add stubping0 type veth peer name stubping1 netns $ns; then
        ip addr add 10.213.0.1/30 dev stubping0
        ip link set stubping0 up
        ip -n $ns addr add 10.213.0.2/30 dev stubping1
        ip -n $ns link set stubping1 up
        ip -n $ns link set lo up
        ip netns exec $ns sysctl -q -w net.ipv4.icmp_echo_ignore_all=1
    else
        ip netns del $ns 2>/dev/null || true
        echo "stubs/start.sh: no network namespace here; the ping stand-in uses 127.0.0.1" >&2
    fi
fi
if [ -e /sys/class/net/stubping0 ] && ! alive "$run/responder.pid"; then
    ip netns exec $ns python3 "$stubs/ping/responder.py" "$run/down/pinghost" 20 >> "$run/responder.log" 2>&1 &
    echo $! > "$run/responder.pid"
    for i in $(seq 20); do
        [ -e "$run/down/pinghost" ] || /bin/ping -q -c 1 -W 1 10.213.0.2 >/dev/null && break
    done
fi
echo "stand-ins up: server 127.0.0.1:80/:443, /system/bin/ping, test host 10.213.0.2 (see stubs/run/)"
