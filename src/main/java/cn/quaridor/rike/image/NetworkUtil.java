/*
 * Walks every network interface and returns the first non-loopback IPv4 address in enumeration
 * order. With several active interfaces, which address comes back depends on that order.
 */
package cn.quaridor.rike.image;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * 网络工具
 */
public class NetworkUtil {

    /**
     * 本机的 IPv4 地址，取自网络接口；除回环外没有地址时返回 127.0.0.1。
     */
    public static String getIpAddress(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when none are found; the check lets that case
            // reach the fallback.
            while (interfaces != null && interfaces.hasMoreElements()) {
                for (InetAddress address : Collections.list(interfaces.nextElement().getInetAddresses())) {
                    // IPv6 addresses are skipped even if they are the only ones present.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // 读不到接口时退回回环地址
        }
        return "127.0.0.1";
    }
}
