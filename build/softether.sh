#!/usr/bin/env bash
# Starts Debian's softether-vpnserver for the connect tests: SSTP on 127.0.0.1:$SE_PORT, hub
# DEFAULT with SecureNAT's virtual DHCP (pool 192.168.30.10-200, gateway/DNS 192.168.30.1, NAT
# off), user $SE_USER / $SE_PASSWORD. The config is written before the first start with DDNS,
# keep-alive, NAT traversal, VPN Azure, VPN over DNS/ICMP, IPsec and OpenVPN off, so the server
# reaches nothing beyond this machine. The server certificate is exported to $SE_CERT (PEM).
# Needs root (the package keeps its state in /var/lib/softether, /var/log/softether, /run/softether).
set -euo pipefail

SE_PORT="${SE_PORT:-5443}"
SE_USER="${SE_USER:-vpnuser}"
SE_PASSWORD="${SE_PASSWORD:-vpnpass}"
SE_CERT="${SE_CERT:-/tmp/softether-sstp/server.pem}"
SERVER=/usr/libexec/softether/vpnserver/vpnserver
STATE=/var/lib/softether
# Debian's build (5.01.9674, snapshot 8181039) refuses every SSTP call: ProtoHandleConnection()
# looks a named protocol up by a loop the compiler reduced to "return false" (it read a NULL
# container). The server runs from a copy whose loop is rewritten to find the container, when the
# bytes there are exactly the broken ones; any other build runs unchanged. The arm64 build has the
# same loop at another offset (it keeps the socket in x19 and saves x21-x28 as the found path does).
case "$(uname -m)" in
aarch64)
    BROKEN_AT=$((0x36fc8))
    BROKEN=e00640f913008052600100b50d000014000840f9e10314aa005873f8000040f937bc0494e0000034e00640f973060011800000b4030840b97f00136ba8feff54
    FIXED=f55b03a9f96b05a9fb7306a9f30301aae00640f9160840b9150840f9361a0034d6060051a08640f8000040f9e10314aa33bc049440ffff35a0825ff81d000014
    ;;
*)
    BROKEN_AT=$((0x3a00f))
    BROKEN=488b470831db4889c24885c07528eb3190488b521089d84889ee488b04c2488b38e89b1b130085c07417498b570883c3014885d2740b3b5a0872d6660f1f440000
    FIXED=498b57084531e44885d2742f443b62087329488b52104e8b2ce2498b7d004889eee89b1b130085c07409498b570841ffc4ebd94c89e84d89eceb67909090909090
    ;;
esac
COPY=/run/softether/sstp-server

cmd() { vpncmd "127.0.0.1:$SE_PORT" /SERVER /HUB:DEFAULT /CMD "$@" >/dev/null; }
up() { (exec 3<>"/dev/tcp/127.0.0.1/$SE_PORT") 2>/dev/null; }

if ! up; then
    mkdir -p "$STATE" /var/log/softether /run/softether
    # Written before every start, so no earlier config (or default one) can turn anything on.
    cat > "$STATE/vpn_server.config" <<EOF
declare root
{
	uint ConfigRevision 0
	bool IPsecMessageDisplayed true
	string Region $

	declare DDnsClient
	{
		bool Disabled true
	}
	declare IPsec
	{
		bool EtherIP_IPsec false
		string L2TP_DefaultHub DEFAULT
		bool L2TP_IPsec false
		bool L2TP_Raw false
	}
	declare ListenerList
	{
		declare Listener0
		{
			bool DisableDos true
			bool Enabled true
			uint Port $SE_PORT
		}
	}
	declare ServerConfiguration
	{
		bool DisableDosProtection true
		bool DisableIPv6Listener true
		bool DisableJsonRpcWebApi true
		bool DisableNatTraversal true
		bool EnableVpnAzure false
		bool EnableVpnOverDns false
		bool EnableVpnOverIcmp false
		string KeepConnectHost 127.0.0.1
		string ListenIP 127.0.0.1
		bool NoSendSignature true
		string PortsUDP $
		bool UseKeepConnect false
		bool UseWebTimePage false
		bool UseWebUI false

		declare Proto
		{
			declare OpenVPN
			{
				bool Enabled false
			}
			declare SSTP
			{
				bool Enabled true
			}
		}
	}
	declare VirtualHUB
	{
		declare DEFAULT
		{
			bool Online true
			uint Type 0

			declare SecureNAT
			{
				bool Disabled false
				bool SaveLog false

				declare VirtualDhcpServer
				{
					string DhcpDnsServerAddress 192.168.30.1
					string DhcpDnsServerAddress2 0.0.0.0
					string DhcpDomainName $
					bool DhcpEnabled true
					uint DhcpExpireTimeSpan 7200
					string DhcpGatewayAddress 192.168.30.1
					string DhcpLeaseIPEnd 192.168.30.200
					string DhcpLeaseIPStart 192.168.30.10
					string DhcpPushRoutes $
					string DhcpSubnetMask 255.255.255.0
				}
				declare VirtualHost
				{
					string VirtualHostIp 192.168.30.1
					string VirtualHostIpSubnetMask 255.255.255.0
				}
				declare VirtualRouter
				{
					bool NatEnabled false
					uint NatMtu 1500
				}
			}
		}
	}
}
EOF
    if [ "$(od -An -tx1 -v -j "$BROKEN_AT" -N $((${#BROKEN} / 2)) "$SERVER" | tr -d ' \n')" = "$BROKEN" ]; then
        mkdir -p "$COPY"
        cp "$SERVER" "$COPY/vpnserver"
        ln -sf "$(dirname "$SERVER")/hamcore.se2" "$COPY/hamcore.se2"
        printf "$(echo "$FIXED" | sed 's/../\\x&/g')" | dd of="$COPY/vpnserver" bs=1 seek="$BROKEN_AT" conv=notrunc status=none
        SERVER="$COPY/vpnserver"
    fi
    "$SERVER" start >/dev/null
    for _ in $(seq 1 100); do up && break; sleep 0.2; done
    up || { echo "softether did not start on 127.0.0.1:$SE_PORT" >&2; exit 1; }
    cmd UserCreate "$SE_USER" /GROUP:none /REALNAME:none /NOTE:none || true
    cmd UserPasswordSet "$SE_USER" "/PASSWORD:$SE_PASSWORD"
fi

mkdir -p "$(dirname "$SE_CERT")"
# vpncmd takes a path starting with "/" for an option, so the name is given relative.
(cd "$(dirname "$SE_CERT")" && vpncmd "127.0.0.1:$SE_PORT" /SERVER /CMD ServerCertGet "$(basename "$SE_CERT")" >/dev/null)
chmod 644 "$SE_CERT"
echo "softether: SSTP on 127.0.0.1:$SE_PORT, user $SE_USER, certificate $SE_CERT"
