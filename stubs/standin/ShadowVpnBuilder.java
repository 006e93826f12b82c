/*
 * Stand-in for the device's VPN interface, which Robolectric lacks; not the real VpnService.Builder.
 * A Robolectric shadow of VpnService.Builder that records the addresses, DNS servers, routes, MTU
 * and disallowed apps, and whose establish() returns a ParcelFileDescriptor on one end of a local
 * Unix socket pair; a test reads and writes the other end (peer). The host side installs it with
 * @Config(shadows = ShadowVpnBuilder.class).
 */
package standin;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /** The builder that established the latest interface, or null. */
    public static volatile ShadowVpnBuilder latest;

    public final List<String> addresses = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> disallowedApps = new ArrayList<>();
    public int mtu;
    /** The test's end of the interface: IP packets the app writes arrive here, and back. */
    public SocketChannel peer;

    @RealObject
    private VpnService.Builder builder;

    @Resetter
    public static void reset() {
        latest = null;
    }

    @Implementation
    protected VpnService.Builder addAddress(InetAddress address, int prefixLength) {
        // The address is recorded without the checks the real builder makes, which throw
        // IllegalArgumentException on a bad address or prefix length.
        addresses.add(address.getHostAddress() + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(InetAddress address) {
        dnsServers.add(address.getHostAddress());
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        // Any value is kept, where the real builder rejects an MTU of zero or less with
        // IllegalArgumentException.
        this.mtu = mtu;
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        // The package is not looked up, so an unknown name does not raise NameNotFoundException as
        // it does on a device.
        disallowedApps.add(packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        Path dir = Files.createTempDirectory("vpn-standin");
        UnixDomainSocketAddress address = UnixDomainSocketAddress.of(dir.resolve("tun"));
        SocketChannel app;
        // This is a stream socket pair, so a read need not return exactly one IP packet as a
        // device's TUN interface does, and establish() here never returns null.
        try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
            server.bind(address);
            peer = SocketChannel.open(address);
            app = server.accept();
        }
        Files.delete(address.getPath());
        Files.delete(dir);
        latest = this;
        return new Tunnel(app);
    }

    /** The app's end: the socket's descriptor, closed by shutting the socket down. */
    static final class Tunnel extends ParcelFileDescriptor {
        private final SocketChannel channel;
        private final FileDescriptor fd;

        Tunnel(SocketChannel channel) throws IOException {
            super((ParcelFileDescriptor) null);
            this.channel = channel;
            this.fd = descriptorOf(channel);
        }

        @Override
        public FileDescriptor getFileDescriptor() {
            return fd;
        }

        @Override
        public void close() throws IOException {
            if (channel.isOpen()) {
                channel.shutdownInput();
                channel.shutdownOutput();
                channel.close();
            }
        }

        // The JDK keeps a channel's descriptor private; sun.misc.Unsafe (jdk.unsupported) reads it.
        private static FileDescriptor descriptorOf(SocketChannel channel) throws IOException {
            try {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                Object unsafe = theUnsafe.get(null);
                Method offset = unsafeClass.getMethod("objectFieldOffset", Field.class);
                Method get = unsafeClass.getMethod("getObject", Object.class, long.class);
                for (Class<?> c = channel.getClass(); c != null; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        if (field.getType() == FileDescriptor.class && !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                            return (FileDescriptor) get.invoke(unsafe, channel, offset.invoke(unsafe, field));
                        }
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
            throw new IOException("No descriptor in " + channel.getClass());
        }
    }
}
