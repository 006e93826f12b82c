/*
 * Collects unrelated helpers behind one final class. UTF-8 decoders turn two, three and four byte
 * sequences into UTF-16 chars. IPCP handlers parse a frame from an IpcpSession, check its id, move
 * the session's state and queue a reply on the client's outgoing list; sendIpcpConfigureRequest
 * spends the restart counter and sets the id that later Acks and Naks must match. A system
 * property reader parses decimal longs with range checks. The rest covers an Android permission
 * and app-op check, AVC and HEVC codec strings, and the config, binder and listener interfaces.
 */
package net.mitatro.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;

import binder.BinderConverter;
import binder.ServiceStub;

import client.PppClient;

import com.google.android.gms.internal.ads.zzgla;

import common.CheckerFactory;
import common.CounterFactory;
import common.HolderFactory;
import common.Listener;
import common.ListenerAction;
import common.ListenerHandler;
import common.SupplierFactory;
import common.TextUtil;

import compat.AppOpsCompat29;

import config.ConfigProvider;

import errors.MalformedFrameException;

import flags.FlagSource;

import ipcp.ConfigureAck;
import ipcp.ConfigureNak;
import ipcp.ConfigureReject;
import ipcp.ConfigureRequest;
import ipcp.DnsOption;
import ipcp.IpAddressOption;
import ipcp.IpcpFrame;
import ipcp.UnsupportedOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import logging.PppLog;

import negotiation.IpcpSession;
import negotiation.RestartCounter;

import support.Ordinals;

import text.Radix;

public final class IpcpUtils implements ConfigProvider, BinderConverter, ListenerAction, ListenerHandler {

    /**
     * The class declares only static fields, so these shared instances hold no state of their own.
     */
    public static final IpcpUtils PARSER = new IpcpUtils();

    public static final IpcpUtils SERIALIZER = new IpcpUtils();

    public static final CounterFactory COUNTER_FACTORY = new CounterFactory(0);

    public static final CheckerFactory CHECKER_FACTORY = new CheckerFactory(0);

    public static final byte[] NAL_START_CODE = new byte[] {0, 0, 0, 1};
    /**
     * Indexed by profileSpace in hevcCodecString, so profileSpace must be 0..3; space 0 adds no
     * letter.
     */
    public static final String[] PROFILE_SPACES = new String[] {"", "A", "B", "C"};

    public static final IpcpUtils VALIDATOR = new IpcpUtils();

    public static final SupplierFactory SUPPLIER_FACTORY = new SupplierFactory(1);

    public static final HolderFactory HOLDER_FACTORY = new HolderFactory(2);


    // Writes the UTF-16 surrogate pair for a four byte UTF-8 sequence.
    public static void decodeFourByteUtf8(byte lead, byte second, byte third, byte fourth, char[] chars, int offset) throws zzgla {
        // The shift test folds the lead's low nibble into the top bits and adds second+112,
        // rejecting overlong forms and values past U+10FFFF: lead 0xF0 with second 0x8F gives
        // -1>>30 = -1 (rejected), lead 0xF4 with second 0x90 gives 0x40000000>>30 = 1 (rejected),
        // lead 0xF4 with second 0x8F gives 0.
        if (!isMalformedTrailer(second) && ((lead << 28) + (second + 112)) >> 30 == 0 && !isMalformedTrailer(third) && !isMalformedTrailer(fourth)) {
            int codePoint = ((lead & 7) << 18) | ((second & 63) << 12) | ((third & 63) << 6) | (fourth & 63);
            // Example U+1F600: 0x1F600>>>10 = 125, plus 55232 is 0xD83D; the low ten bits 0x200
            // plus 0xDC00 give 0xDE00.
            chars[offset] = (char) ((codePoint >>> 10) + 55232);
            chars[offset + 1] = (char) ((codePoint & 1023) + Character.MIN_LOW_SURROGATE);
            return;
        }
        throw zzgla.d();
    }

    /**
     * Rejects a lead of 0xE0 with second below 0xA0 (an overlong form) and a lead of 0xED with
     * second at or above 0xA0 (a surrogate code point), then packs 4+6+6 bits into one char.
     */
    public static void decodeThreeByteUtf8(byte lead, byte second, byte third, char[] chars, int offset) throws zzgla {
        if (isMalformedTrailer(second)
            || (lead == -32 && second < -96)
            || (lead == -19 && second >= -96)
            || isMalformedTrailer(third)) {
            throw zzgla.d();
        }
        chars[offset] = (char) (((lead & 15) << 12) | ((second & 63) << 6) | (third & 63));
    }

    /**
     * A lead below 0xC2 (signed -62) would encode a value under 0x80, an overlong form, so it
     * fails with the trailer check.
     */
    public static void decodeTwoByteUtf8(byte lead, byte second, char[] chars, int offset) throws zzgla {
        if (lead < -62 || isMalformedTrailer(second)) {
            throw zzgla.d();
        }
        chars[offset] = (char) (((lead & 31) << 6) | (second & 63));
    }

    // A continuation byte must lie in 0x80..0xBF.
    public static boolean isMalformedTrailer(byte value) {
        // Bytes are signed, so 0x80..0xBF are -128..-65; an ASCII or lead byte is above -65 and
        // fails.
        return value > -65;
    }

    /**
     * Frames that fail parsing or carry a stale id are dropped here with no state change, since
     * parseFrame has already logged or filtered them.
     */
    public static final void receiveIpcpConfigureAck(IpcpSession session) {
        Intrinsics.checkNotNull(session, "<this>");
        if (!parseFrame(session, new ConfigureAck())) {
            return;
        }
        // Ordinal 1 answers with a fresh request and keeps state 1; ordinals 0 and 2 fall through
        // to the counter reset; ordinal 3 terminates; any other ordinal ignores the Ack.
        int ordinal = Ordinals.ordinal(session.state);
        if (ordinal != 0) {
            if (ordinal == 1) {
                sendIpcpConfigureRequest(session);
                session.state = 1;
                return;
            } else if (ordinal != 2) {
                if (ordinal != 3) {
                    return;
                }
                PppClient client = session.client;
                Intrinsics.checkNotNull(client, "<this>");
                PppLog.error(client, "Received an invalid unit: receiveIpcpConfigureAck", null);
                session.terminate();
                return;
            }
        }
        // A matched Ack restores the full retry budget before the state moves to 2 (from ordinal
        // 0) or 4 (from ordinal 2).
        RestartCounter counter = session.restartCounter;
        counter.remaining = counter.max;
        session.state = ordinal == 0 ? 2 : 4;
    }

    /**
     * A Nak carries the values the peer will accept; in state 4 it is treated as a protocol error
     * and ends the session.
     */
    public static final void receiveIpcpConfigureNak(IpcpSession session) {
        Intrinsics.checkNotNull(session, "<this>");
        ConfigureNak nak = new ConfigureNak();
        if (!parseFrame(session, nak)) {
            return;
        }
        if (session.state == 4) {
            PppClient client = session.client;
            Intrinsics.checkNotNull(client, "<this>");
            PppLog.error(client, "Received an invalid unit: receiveIpcpConfigureNak", null);
            session.terminate();
            return;
        }
        // Only options present in the Nak are copied into the session config; absent options keep
        // their values.
        IpAddressOption ipAddressOption = nak.getIpAddressOption();
        if (ipAddressOption != null) {
            session.config.ipAddress.update(ipAddressOption);
        }
        DnsOption dnsOption = nak.getDnsOption();
        if (dnsOption != null) {
            session.config.dns.update(dnsOption);
        }
        // Resending spends one restart count; state 2 drops back to 1 because the pending request
        // changed.
        sendIpcpConfigureRequest(session);
        if (session.state == 2) {
            session.state = 1;
        }
    }

    /**
     * Unlike Acks and Naks, parseFrame does not check a Reject's id.
     */
    public static final void receiveIpcpConfigureReject(IpcpSession session) {
        Intrinsics.checkNotNull(session, "<this>");
        ConfigureReject reject = new ConfigureReject();
        if (!parseFrame(session, reject)) {
            return;
        }
        // Without the IP address option the link cannot be configured, so its rejection logs the
        // value asked for and ends the session.
        if (reject.getIpAddressOption() != null) {
            PppLog.optionRejected(session.client, session.config.ipAddress.get());
            session.terminate();
            return;
        }
        // Marking DNS rejected makes sendIpcpConfigureRequest leave the DNS option out of every
        // later request.
        if (reject.getDnsOption() != null) {
            session.config.dns.rejected = true;
        }
        int ordinal = Ordinals.ordinal(session.state);
        if (ordinal != 0) {
            if (ordinal == 1) {
                sendIpcpConfigureRequest(session);
                session.state = 1;
                return;
            } else if (ordinal != 2) {
                if (ordinal != 3) {
                    return;
                }
                PppClient client = session.client;
                Intrinsics.checkNotNull(client, "<this>");
                PppLog.error(client, "Received an invalid unit: receiveIpcpConfigureReject", null);
                session.terminate();
                return;
            }
        }
        // Ordinals 0 and 2 reset the retry budget and resend without changing state.
        RestartCounter counter = session.restartCounter;
        counter.remaining = counter.max;
        sendIpcpConfigureRequest(session);
    }

    /**
     * Either rejects the peer's unsupported options or acks all of them; it never naks.
     */
    public static final void receiveIpcpConfigureRequest(IpcpSession session) {
        Intrinsics.checkNotNull(session, "<this>");
        ConfigureRequest request = new ConfigureRequest();
        if (!parseFrame(session, request)) {
            return;
        }
        if (session.state == 4) {
            PppClient client = session.client;
            Intrinsics.checkNotNull(client, "<this>");
            PppLog.error(client, "Received an invalid unit: receiveIpcpConfigureRequest", null);
            session.terminate();
            return;
        }
        List list = request.options;
        boolean hasUnsupportedOption = false;
        // A List is always a Collection, so this only skips the scan for an empty option list,
        // which goes straight to the Ack path.
        if (!(list instanceof Collection) || !list.isEmpty()) {
            Iterator it = list.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (it.next() instanceof UnsupportedOption) {
                        hasUnsupportedOption = true;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        if (hasUnsupportedOption) {
            // Reject only the options that are not supported.
            ConfigureReject reject = new ConfigureReject();
            // The Reject reuses the request's id so the peer can match it, and lists only the
            // unsupported options in their original order.
            reject.id = request.id;
            List options = request.options;
            ArrayList unsupported = new ArrayList();
            for (Object option : options) {
                if (option instanceof UnsupportedOption) {
                    unsupported.add(option);
                }
            }
            reject.options = unsupported;
            reject.write();
            session.client.outgoing.add(reject);
            // State 3 falls back to 1 because the peer's request was not accepted; other states
            // keep their value.
            if (session.state == 3) {
                session.state = 1;
                return;
            }
            return;
        }
        if (request.getIpAddressOption() != null) {
            session.config.ipAddress.getClass();
        }
        if (request.getDnsOption() != null) {
            session.config.dns.getClass();
        }
        // The Ack echoes every option and the request id unchanged.
        ConfigureAck ack = new ConfigureAck();
        ack.id = request.id;
        ack.setOptions(request.options);
        ack.write();
        session.client.outgoing.add(ack);
        // Ordinal 0 moves to 3 and ordinal 1 to 4; every other ordinal keeps the current state.
        int ordinal = Ordinals.ordinal(session.state);
        int nextState = session.state;
        if (ordinal != 0) {
            if (ordinal == 1) {
                nextState = 4;
            }
        } else {
            nextState = 3;
        }
        session.setState(nextState);
    }

    /**
     * Each call uses one retry; once the counter is exhausted the session ends instead of sending.
     */
    public static final void sendIpcpConfigureRequest(IpcpSession session) {
        Intrinsics.checkNotNull(session, "<this>");
        if (session.restartCounter.isExhausted()) {
            PppClient client = session.client;
            Intrinsics.checkNotNull(client, "<this>");
            PppLog.error(client, "The counter was exhausted: sendIpcpConfigureRequest", null);
            session.terminate();
            return;
        }
        session.restartCounter.decrement();
        // lastId grows by one per request and requestId records it, so parseFrame accepts only
        // Acks and Naks for this newest request.
        int id = session.lastId + 1;
        session.lastId = id;
        session.requestId = id;
        ConfigureRequest request = new ConfigureRequest();
        request.id = session.requestId;
        // Option values come from the client's local config, and an option is sent only while the
        // peer has not rejected it.
        if (!session.config.ipAddress.rejected) {
            request.setIpAddressOption((IpAddressOption) session.client.getLocalConfig().ipAddress.get());
        }
        if (!session.config.dns.rejected) {
            request.setDnsOption((DnsOption) session.client.getLocalConfig().dns.get());
        }
        request.write();
        session.client.outgoing.add(request);
        // The timer restarts after the frame is queued, measuring the wait for this request.
        session.restartTimer.restart();
    }

    /**
     * An absent property (or one hidden by a SecurityException) returns defaultValue with no range
     * check; a set value must parse as a decimal long and lie in minValue..maxValue, or an
     * IllegalStateException names the property.
     */
    public static final long getLongProperty(String name, long defaultValue, long minValue, long maxValue) {
        String value = getSystemProperty(name);
        if (value != null) {
            Radix.check(10);
            int length = value.length();
            Long parsed;
            parse:
            {
                invalid:
                {
                    if (length != 0) {
                        char first = value.charAt(0);
                        // Digits are accumulated as a negative number so that Long.MIN_VALUE fits.
                        long limit = -Long.MAX_VALUE;
                        boolean negative;
                        int index;
                        // A first char below '0' must be a sign followed by at least one more
                        // char; '-' widens the limit to Long.MIN_VALUE, while a first char at or
                        // above '0' that is not a digit fails in the loop.
                        if (first < '0') {
                            if (length == 1) {
                                break invalid;
                            }
                            if (first != '-') {
                                if (first != '+') {
                                    break invalid;
                                }
                                negative = false;
                                index = 1;
                            } else {
                                limit = Long.MIN_VALUE;
                                negative = true;
                                index = 1;
                            }
                        } else {
                            negative = false;
                            index = 0;
                        }
                        long result = 0L;
                        // This starting value is only a cheap first bound: when result first drops
                        // below it, it is replaced by limit/10, and dropping below that means the
                        // next multiply would overflow.
                        long limitBeforeMultiply = -256204778801521550L;
                        while (true) {
                            if (index >= length) {
                                // Example "-12": result goes 0, -1, -12 and, being negative, is
                                // kept; "+7" gives -7, negated to 7.
                                parsed = negative ? result : -result;
                                break parse;
                            }
                            int digit = Character.digit((int) value.charAt(index), 10);
                            if (digit < 0) {
                                break;
                            }
                            if (result < limitBeforeMultiply) {
                                if (limitBeforeMultiply != -256204778801521550L) {
                                    break;
                                }
                                limitBeforeMultiply = limit / 10;
                                if (result < limitBeforeMultiply) {
                                    break;
                                }
                            }
                            long multiplied = result * 10;
                            long digitValue = digit;
                            // Checks result*10 - digit against the limit before subtracting, so
                            // "9223372036854775808" fails while "-9223372036854775808" parses.
                            if (multiplied < limit + digitValue) {
                                break;
                            }
                            result = multiplied - digitValue;
                            index++;
                        }
                    }
                }
                // Reached by an empty string, a lone sign, a non-digit or an overflow.
                parsed = null;
            }
            if (parsed == null) {
                throw new IllegalStateException("System property '" + name + "' has unrecognized value '" + value + "'");
            }
            long parsedValue = parsed;
            if (!(minValue <= parsedValue && parsedValue <= maxValue)) {
                throw new IllegalStateException("System property '" + name + "' should be in range " + minValue + ".." + maxValue + ", but is '" + parsedValue + "'");
            }
            return parsedValue;
        }
        return defaultValue;
    }

    // Mask bit 4 replaces the lower bound by 1, mask bit 8 the upper bound by Integer.MAX_VALUE.
    public static int getIntProperty(String name, int defaultValue, int minValue, int maxValue, int mask) {
        // Both bounds fit in an int, so a parsed value survives the cast; defaultValue is returned
        // unchecked.
        return (int) getLongProperty(name, defaultValue, (mask & 4) != 0 ? 1 : minValue, (mask & 8) != 0 ? Integer.MAX_VALUE : maxValue);
    }

    /**
     * A set value of 0 or less fails the range check.
     */
    public static long getPositiveLongProperty(String name, long defaultValue) {
        return getLongProperty(name, defaultValue, 1, Long.MAX_VALUE);
    }

    /**
     * A SecurityException is treated as an unset property, so callers fall back to their default.
     */
    public static final String getSystemProperty(String name) {
        try {
            return System.getProperty(name);
        } catch (SecurityException e) {
            return null;
        }
    }

    // Acks and Naks must answer the outstanding request.
    public static final boolean parseFrame(IpcpSession session, IpcpFrame frame) {
        Intrinsics.checkNotNull(session, "<this>");
        try {
            frame.read(session.payload);
            // Requests and Rejects pass whatever their id; an Ack or Nak answering an older
            // request returns false and is ignored.
            return !(frame instanceof ConfigureAck) && !(frame instanceof ConfigureNak) || frame.id == session.requestId;
        } catch (MalformedFrameException e) {
            // A malformed frame ends the whole session, not just this frame.
            PppLog.parseFailed(session.client, frame, e);
            session.terminate();
            return false;
        }
    }

    @Override
    public Object getConfig() {
        // Returns the current value from the shared FlagSource instance each call.
        return FlagSource.INSTANCE.get().value();
    }

    /**
     * Returns 0 when allowed, -1 when the runtime permission is denied or no package can be found,
     * and -2 when the permission's app op is not allowed.
     */
    public static int checkAppOpPermission(Context context, String permission) {
        int myPid = Process.myPid();
        int myUid = Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(permission, myPid, myUid) == -1) {
            return -1;
        }
        // A permission with no app op is granted by the runtime check alone.
        String permissionToOp = AppOpsManager.permissionToOp(permission);
        if (permissionToOp == null) {
            return 0;
        }
        // Without a package name the first package registered for this uid is used.
        if (packageName == null) {
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return -1;
            }
            packageName = packagesForUid[0];
        }
        if (Process.myUid() == myUid && Objects.equals(context.getPackageName(), packageName)) {
            // From Android Q both the calling uid and this app's own uid with its op package name
            // must be in mode 0 (allowed).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppOpsManager appOps = AppOpsCompat29.getAppOpsManager(context);
                int mode = AppOpsCompat29.checkOpNoThrow(appOps, permissionToOp, Binder.getCallingUid(), packageName);
                if (mode == 0) {
                    mode = AppOpsCompat29.checkOpNoThrow(appOps, permissionToOp, myUid, AppOpsCompat29.getOpPackageName(context));
                }
                if (mode == 0) {
                    return 0;
                }
                return -2;
            }
            // Before Q a single proxy op note decides the result.
            if (((AppOpsManager) context.getSystemService(AppOpsManager.class)).noteProxyOpNoThrow(permissionToOp, packageName) == 0) {
                return 0;
            }
            return -2;
        } else if (((AppOpsManager) context.getSystemService(AppOpsManager.class)).noteProxyOpNoThrow(permissionToOp, packageName) == 0) {
            return 0;
        } else {
            return -2;
        }
    }

    /**
     * Each value is printed as two uppercase hex digits: profile 100, flags 0, level 40 give
     * "avc1.640028".
     */
    public static String avcCodecString(int profileIdc, int constraintFlags, int levelIdc) {
        return String.format("avc1.%02X%02X%02X", Integer.valueOf(profileIdc), Integer.valueOf(constraintFlags), Integer.valueOf(levelIdc));
    }

    /**
     * constraintBytes must hold at least six entries; their zero tail is dropped, so {0x90, 0, 0,
     * 0, 0, 0} appends only ".90".
     */
    public static String hevcCodecString(int profileSpace, boolean highTier, int profileIdc, int compatibilityFlags, int[] constraintBytes, int levelIdc) {
        StringBuilder builder = new StringBuilder(TextUtil.format("hvc1.%s%d.%X.%c%d", PROFILE_SPACES[profileSpace],
                Integer.valueOf(profileIdc), Integer.valueOf(compatibilityFlags),
                Character.valueOf(highTier ? 'H' : 'L'), Integer.valueOf(levelIdc)));
        // Trailing zero constraint bytes are left out.
        int count = 6;
        // Stops at the first nonzero byte from the end, so all-zero constraints append nothing.
        while (count > 0 && constraintBytes[count - 1] == 0) {
            count--;
        }
        for (int index = 0; index < count; index++) {
            builder.append(String.format(".%02X", Integer.valueOf(constraintBytes[index])));
        }
        return builder.toString();
    }

    @Override
    public Object fromBinder(IBinder binder) {
        // Delegates to ServiceStub.asInterface with the binder as given.
        return ServiceStub.asInterface(binder);
    }

    /**
     * Any object that is not a Listener fails the cast with a ClassCastException.
     */
    @Override
    public void dispatch(Object listener) {
        ((Listener) listener).onEvent();
    }

}
