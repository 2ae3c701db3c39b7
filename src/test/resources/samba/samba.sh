#!/bin/bash
# Starts (or stops) a throwaway Samba server on 127.0.0.1, ports 445 and 139, with SMB1 (NT1)
# allowed and one test account, for the NT and NTLM logon tests. Needs root and Debian's samba
# package. Everything it writes lives in $CT_SAMBA_DIR (default /tmp/ct-samba), apart from the
# system account the Samba user maps to.
#   bash src/test/resources/samba/samba.sh start|stop
set -e
D=${CT_SAMBA_DIR:-/tmp/ct-samba}
USER_NAME=cttest
USER_PASSWORD=Ct-Test-Pw1

case "$1" in
stop)
    [ -f "$D/pid/smbd.pid" ] && kill "$(cat "$D/pid/smbd.pid")" || true
    exit 0 ;;
start) ;;
*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac

command -v smbd >/dev/null || { echo "smbd not installed (apt-get install samba)" >&2; exit 1; }
mkdir -p "$D/private" "$D/lock" "$D/state" "$D/cache" "$D/pid" "$D/ncalrpc" "$D/share"
cat > "$D/smb.conf" <<CONF
[global]
    workgroup = CTTEST
    netbios name = CTDC
    server role = standalone server
    interfaces = 127.0.0.1
    bind interfaces only = yes
    smb ports = 445 139
    server min protocol = NT1
    ntlm auth = yes
    disable netbios = yes
    load printers = no
    printcap name = /dev/null
    disable spoolss = yes
    passdb backend = tdbsam:$D/private/passdb.tdb
    private dir = $D/private
    lock directory = $D/lock
    state directory = $D/state
    cache directory = $D/cache
    pid directory = $D/pid
    ncalrpc dir = $D/ncalrpc
    log file = $D/smbd.log
[share]
    path = $D/share
CONF
id "$USER_NAME" >/dev/null 2>&1 || useradd -r -M -s /usr/sbin/nologin "$USER_NAME"
printf '%s\n%s\n' "$USER_PASSWORD" "$USER_PASSWORD" | smbpasswd -c "$D/smb.conf" -s -a "$USER_NAME" >/dev/null
[ -f "$D/pid/smbd.pid" ] && kill "$(cat "$D/pid/smbd.pid")" 2>/dev/null && sleep 1 || true
smbd -D -s "$D/smb.conf"
i=0
until (exec 3<>/dev/tcp/127.0.0.1/139) 2>/dev/null; do
    i=$((i+1)); [ $i -lt 50 ] || { echo "smbd did not start, see $D/smbd.log" >&2; exit 1; }
    sleep 0.2
done
echo "smbd listening on 127.0.0.1:445,139 (user $USER_NAME)"
